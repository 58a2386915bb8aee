/*
 * Builds a collage video with FFmpeg from the selected clips, placing each one where its
 * TextureVideoView sits on screen. The constructor loads the FFmpeg binary and prepares a progress
 * dialog. setColor, setColorRGB, setImageBG and setMax set the background and the length, and
 * makeVideo turns that state plus the view layouts into one command line. execFFmpegBinary runs
 * the command and turns FFmpeg's progress lines into a percentage on the dialog. On success it
 * rescans the gallery and calls the OnMakeCompleted listener, so that listener must be set before
 * makeVideo.
 */
package com.elmevan.videocollage.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.elmevan.videocollage.R;
import com.elmevan.videocollage.custom.TextureVideoView;
import com.elmevan.videocollage.dialog.ProgressDialog;
import com.elmevan.videocollage.iother.IConstant;
import com.elmevan.videocollage.iother.IOther;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class Maker {

    /**
     * Shared instance from FFmpeg.getInstance, loaded once in the constructor and reused for every
     * export.
     */
    private FFmpeg ffmpeg;
    public Context context;
    private ProgressDialog progressDialog;
    /**
     * Path of the last export, kept so the success callback can pass it to the gallery refresh.
     */
    private String output;
    private String imageBG;
    /**
     * Output length in milliseconds; it drives both the -t option and the divisor of the progress
     * percentage.
     */
    private int max = 5000;
    private OnMakeCompleted onMakeCompleted;
    /**
     * When true the background is a solid colour taken from colorRGB; when false the image at
     * imageBG is laid under the clips.
     */
    private boolean isColor;
    private String colorRGB;

    public Maker(Context context) {
        this.context = context;
        loadFFMpegBinary();
        progressDialog = new ProgressDialog(context);
        // The background defaults to white, so colorRGB starts as 255:255:255.
        setColorRGB(Color.WHITE);
    }

    /**
     * Load binary FFmpeg
     */
    private void loadFFMpegBinary() {
        ffmpeg = FFmpeg.getInstance(context);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedExceptionDialog();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
    }

    /**
     * Show Dialog error
     */
    private void showUnsupportedExceptionDialog() {
        // Because context is cast to Activity, this dialog only works when Maker was built with an
        // Activity. It cannot be cancelled, and OK closes that Activity.
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(context.getString(R.string.device_not_supported))
                .setMessage(context.getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) context).finish();
                    }
                })
                .create()
                .show();

    }

    public void setColorRGB(String color) {
        // Accepts strings such as "#FF0000" through Color.parseColor, which throws
        // IllegalArgumentException for a format it does not know.
        setColorRGB(Color.parseColor(color));
    }

    // Color RGB
    private void setColorRGB(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // Stored as r:g:b for the lutrgb filter, so red gives 255:0:0; the alpha channel is
        // dropped.
        this.colorRGB = r + ":" + g + ":" + b;
    }

    // Image Background
    public void setImageBG(String imageBG) {
        this.imageBG = imageBG;
    }

    // Maximum output duration in milliseconds
    public void setMax(int max) {
        this.max = max;
    }

    public void makeVideo(ArrayList<String> pictureSelects, ArrayList<TextureVideoView> videoViews) {

        int widthOut = IConstant.WIDTH_SCREEN;
        // Both sides use the screen width, so the output is a square whose side equals the screen
        // width in pixels.
        int heightOut = IConstant.WIDTH_SCREEN;

        // Output Path
        String folder = "/storage/emulated/0/" + context.getString(R.string.app_name).replace(" ", "") + "/Video/";
        File f = new File(folder);
        if (!f.exists()) {
            // If the folder cannot be made, nothing is exported and no callback fires.
            if (!f.mkdirs()) {
                Toast.makeText(context, "Failed to create directory", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        SimpleDateFormat sdf = new SimpleDateFormat("_yyyyMMdd_HHmmss");
        // The name is VID plus the formatted timestamp, so two exports in the same second share a
        // path, and the -y option lets FFmpeg overwrite the earlier file.
        String outName = "VID" + sdf.format(new Date());
        String output = folder + outName + ".mp4";
        this.output = output;

        ArrayList<String> input = new ArrayList<>();
        input.add("-y");
        StringBuilder filter = new StringBuilder();
        String bgColor = "";
        String overlayImage = "";
        // In colour mode lutrgb recolours the nullsrc base. In image mode the background input is
        // overlaid on base at 0:0; its index equals the clip count because it is added after all
        // the clips.
        if (isColor) {
            bgColor = ",lutrgb=" + colorRGB;
        } else {
            overlayImage = "[" + pictureSelects.size() + ":v]overlay=0:0[background];[background]";
        }

        StringBuilder overlay = new StringBuilder("[base]" + overlayImage);

        // Requires at least as many entries in videoViews as in pictureSelects, and at least one
        // clip, since only the last iteration emits the [out] label that -map needs.
        for (int i = 0; i < pictureSelects.size(); i++) {

            // Input String
            input.add("-i");
            input.add(pictureSelects.get(i));

            TextureVideoView videoView = videoViews.get(i);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();

            // Each value is divided by a size and then multiplied by the same size, so x, y, width
            // and height come back equal to the margins and the layout size, up to float rounding.
            // For example, leftMargin 100 on width 1080 gives rX about 0.0926, and x returns to
            // 100.
            float rX = (float) layoutParams.leftMargin / widthOut;
            float rY = (float) layoutParams.topMargin / heightOut;
            float fX = (float) layoutParams.width / widthOut;
            float fY = (float) layoutParams.height / heightOut;

            int x = (int) (widthOut * rX);
            int y = (int) (heightOut * rY);
            int width = (int) (widthOut * fX);
            int height = (int) (heightOut * fY);

            // Each clip is scaled to the view's video size, then cropped to its cell size starting
            // at the view's video offset, and labelled p followed by its index.
            String scale = "scale=" + videoView.getmVideoWidth() + ":" + videoView.getmVideoHeight();
            String crop = "crop=" + width + ":" + height + ":" + videoView.getVideoX() + ":" + videoView.getVideoY();

            filter.append("[").append(i).append(":v]").append(scale).append("[sc").append(i).append("];")
                    .append("[sc").append(i).append("]").append(crop).append("[p").append(i).append("];");

            // The overlays chain through q labels. With two clips in colour mode the result is
            // [base][p0]overlay=x0:y0[q0];[q0][p1]overlay=x1:y1[out].
            if (i == pictureSelects.size() - 1) {
                overlay.append("[p").append(i).append("]overlay=").append(x).append(":").append(y).append("[out]");
            } else {
                overlay.append("[p").append(i).append("]overlay=").append(x).append(":").append(y).append("[q").append(i).append("];[q").append(i).append("]");
            }

        }

        String pixel = "size=" + widthOut + "x" + heightOut;

        String time = " -t " + IOther.getIOther(context).getTimeFormatMili(max);

        // Each path is one whole argument, so a space in it does not split it. Only the options,
        // which hold no path, are split on single spaces.
        if (!isColor) {
            // Must be added after the clip inputs so that its input index matches the [n:v] label
            // built before the loop.
            input.add("-i");
            input.add(imageBG);
        }
        // nullsrc gives a blank canvas of the output size labelled base; libx264 with the
        // ultrafast preset encodes [out] for the length given by -t.
        String text = "-filter_complex nullsrc=" + pixel + bgColor + "[base];" + filter + overlay + " -map [out] -c:v libx264" + time + " -threads 14 -preset ultrafast";
        input.addAll(Arrays.asList(text.split(" ")));
        input.add(output);

        String[] cmd = input.toArray(new String[0]);

        execFFmpegBinary(cmd);
    }

    public void setColor(boolean isColor) {
        this.isColor = isColor;
    }

    public boolean isColor() {
        return isColor;
    }

    /**
     * Exec command FFMpeg
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            // onStart shows the dialog, onProgress updates it and onFinish dismisses it; only
            // onSuccess notifies the listener.
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onSuccess(String s) {
                    Toast.makeText(context, "Done! Video save in folder " + context.getString(R.string.app_name), Toast.LENGTH_SHORT).show();
                    IOther.getIOther(context).refreshGallery(output);
                    // Throws a NullPointerException if no listener was set with
                    // setOnMakeVideoListener.
                    onMakeCompleted.onCompleted();
                }

                @Override
                public void onProgress(String s) {
                    StringBuilder size = new StringBuilder("\nSize: ");
                    StringBuilder time = new StringBuilder("\nTime: ");
                    float process = 0;
                    float total = max;
                    // Finds the token that holds time and converts it to seconds. For example,
                    // "time=00:01:23.45" becomes "01:23.45" after the replaces, splits into two
                    // parts and gives 23.45 + 1*60 = 83.45 seconds. An hour other than 00 keeps
                    // three parts and takes the hour branch.
                    if (s.contains("frame=")) {
                        String[] p = s.split(" ");

                        for (int i = 0; i < p.length; i++) {
                            if (p[i].contains("time")) {
                                time.append(p[i].replace("=00:", "=").replace("time=", ""));
                                String[] pp = p[i].replace("=00:", "=").replace("time=", "").split(":");
                                float pr = 0;
                                if (pp.length == 2) {
                                    pr = Float.parseFloat(pp[1]) + (Float.parseFloat(pp[0]) * 60);
                                    process += pr;
                                } else if (pp.length == 3) {
                                    pr = Float.parseFloat(pp[2]) + (Float.parseFloat(pp[1]) * 60) + ((Float.parseFloat(pp[0]) * 60) * 60);
                                    process += pr;
                                }
                                if (i - 1 > 0) {
                                    size.append(p[i - 1]);
                                }
                            }
                        }
                    }
                    if (s.contains("time=")) {
                        // process is in seconds and total in milliseconds, so the factor 100000 is
                        // 1000 for the unit change times 100 for the percentage. For example, 2.5
                        // s of 5000 ms gives 50, and a single digit such as 5 is padded to 05. A
                        // line with time= but no frame= leaves process at 0.
                        String percent = "" + (int) ((process * 100000) / total);
                        if (percent.length() < 2) {
                            percent = "0" + percent;
                        }
                        progressDialog.setMessage(percent + "%");
                    }

                }

                @Override
                public void onFailure(String s) {
                    // A failure shows only a toast; the listener is not called.
                    Toast.makeText(context, "Fail", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onStart() {
                    progressDialog.setMessage("Exporting");
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    progressDialog.dismiss();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Ignored when a command is already running
        }
    }

    public interface OnMakeCompleted {
        void onCompleted();
    }

    public void setOnMakeVideoListener(OnMakeCompleted onMakeCompleted) {
        this.onMakeCompleted = onMakeCompleted;
    }
}
