/*
 * Stand-in for FFmpegAndroid (com.writingminds:FFmpegAndroid), whose ffmpeg is an Android device
 * binary that cannot run here. It keeps the classes and members the app calls and hands each
 * command to the ffmpeg of this machine (Debian's package; the system property ffmpeg.path names
 * another).
 */

package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    /**
     * One line that ffmpeg printed.
     */
    public void onProgress(String message) {
    }

    /**
     * All that ffmpeg printed, after it exited with 0.
     */
    public void onSuccess(String message) {
    }

    /**
     * All that ffmpeg printed, after it exited with another code or could not start.
     */
    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
