/*
 * Stand-in for the phone the app runs on, set up inside Robolectric: OpenGL ES 2, a back camera
 * (id 0) and a front camera with no flash (id 1), and a MediaStore holding the videos of a folder
 * of this machine. The tests and the start command use the same phone.
 */

package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

public class StandInPhone {

    /**
     * Sets up the phone with the videos below the folder (none when it is null) and returns its
     * MediaStore.
     */
    public static MediaStoreProvider setUp(Application app, File videos) {
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);

        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // The front camera has no flash.
        Camera front = Camera.open(1);
        front.getParameters().remove("flash-mode");
        front.getParameters().remove("flash-mode-values");
        front.release();

        MediaStoreProvider mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        if (videos != null) {
            mediaStore.scanFolder(videos);
        }
        return mediaStore;
    }

    /**
     * Runs the app until it is idle: the main looper, with time going on for animations and
     * players, background tasks and a running ffmpeg.
     */
    public static void idle() throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, round = 0; quiet < 4 && round < 3000; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
            boolean busy = FFmpeg.getInstance(null).isFFmpegCommandRunning()
                    || tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /**
     * A finger down on the view's centre, moved by dx, dy in steps of at least 10 ms (up to ten)
     * over the given time, then lifted: a tap when it does not move.
     */
    public static void touch(View view, int dx, int dy, long millis) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        float x = location[0] + view.getWidth() / 2f;
        float y = location[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        int steps = dx == 0 && dy == 0 ? 0 : (int) Math.max(1, Math.min(10, millis / 10));
        for (int i = 1; i <= steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis / steps));
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * i / (float) steps, y + dy * i / (float) steps, 0));
        }
        if (steps == 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x + dx, y + dy, 0));
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }
}
