package com.elmevan.videocollage.iother;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Small helpers that need a context: browser, toasts, time formats, media scan and bitmap files.
 */
public class IOther {
    private Context context;

    private IOther(Context context) {
        this.context = context;
    }

    public static IOther getIOther(Context context) {
        return new IOther(context);
    }

    /**
     * Opens the url in a browser.
     */
    public void privacyPolicy(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    public void toast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * mm:ss, e.g. 75500 ms gives "01:15".
     */
    public String getTimeFormat(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * HH:mm:ss.SSS as ffmpeg's -t takes it, e.g. 3723004 ms gives "01:02:03.004".
     */
    public String getTimeFormatMili(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d.%03d",
                seconds / 3600, seconds / 60 % 60, seconds % 60, millis % 1000);
    }

    /**
     * Asks the media scanner to index the file so gallery apps list it.
     */
    public void refreshGallery(String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    /**
     * Writes the bitmap as a PNG into the folder under external storage and returns its file.
     */
    public File saveBitmap(Bitmap bitmap, String folder) {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        if (!dir.exists() && !dir.mkdirs()) {
            ILog.getILog().e("Failed to create " + dir);
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            ILog.getILog().e("saveBitmap " + e);
        }
        return file;
    }
}
