package com.elmevan.videocollage.util;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Opens cameras and works out how their preview must be turned to show upright.
 */
public class CameraHelper {

    public CameraHelper(Activity activity) {
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public Camera openCamera(int id) {
        return Camera.open(id);
    }

    public void getCameraInfo(int cameraId, CameraInfo2 cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }

    /**
     * The preview's rotation from the display's rotation and the camera's mounting; a front camera's
     * preview is mirrored, so its rotation runs the other way. A back camera mounted at 90 on an
     * upright display gives 90.
     */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        CameraInfo2 info = new CameraInfo2();
        getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }
}
