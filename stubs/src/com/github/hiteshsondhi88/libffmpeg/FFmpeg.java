/*
 * Stand-in for FFmpegAndroid (com.writingminds:FFmpegAndroid), whose ffmpeg is an Android device
 * binary that cannot run here. It keeps the classes and members the app calls and hands each
 * command to the ffmpeg of this machine (Debian's package; the system property ffmpeg.path names
 * another).
 */

package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean running;

    private FFmpeg() {
    }

    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    private static String binary() {
        return System.getProperty("ffmpeg.path", "ffmpeg");
    }

    /**
     * Checks that ffmpeg runs here: onSuccess when "ffmpeg -version" exits with 0, onFailure
     * otherwise; the answers come on the main thread.
     */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        boolean runs;
        try {
            Process process = new ProcessBuilder(binary(), "-version").redirectErrorStream(true).start();
            while (process.getInputStream().read() != -1) {
                // the version text is not needed
            }
            runs = process.waitFor() == 0;
        } catch (IOException e) {
            runs = false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            runs = false;
        }
        final boolean success = runs;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
                if (success) {
                    handler.onSuccess();
                } else {
                    handler.onFailure();
                }
                handler.onFinish();
            }
        });
    }

    /**
     * Runs ffmpeg with these arguments on a background thread. The handler hears onStart, each
     * line ffmpeg prints, onSuccess or onFailure by the exit code, then onFinish, all on the main
     * thread. Only one command runs at a time.
     */
    public void execute(String[] cmd, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, you are only allowed to run single command at a time");
        }
        running = true;
        final List<String> command = new ArrayList<>();
        command.add(binary());
        command.addAll(Arrays.asList(cmd));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                boolean success;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    // ffmpeg ends its progress lines with a carriage return.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        final String message = line;
                        output.append(line).append('\n');
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(message);
                            }
                        });
                    }
                    success = process.waitFor() == 0;
                } catch (IOException e) {
                    output.append(e.getMessage());
                    success = false;
                } catch (InterruptedException e) {
                    success = false;
                }
                final boolean done = success;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                        handler.onFinish();
                        running = false;
                    }
                });
            }
        }).start();
    }

    public boolean isFFmpegCommandRunning() {
        return running;
    }
}
