package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

/*
 * Stand-in for the phone the app runs on, set up inside Robolectric: OpenGL ES 2, a back camera
 * (id 0) and a front camera (id 1), and a MediaStore holding the videos of a folder of this
 * machine. The tests and the start command use the same phone.
 */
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

        MediaStoreProvider mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        if (videos != null) {
            mediaStore.scanFolder(videos);
        }
        return mediaStore;
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }
}
