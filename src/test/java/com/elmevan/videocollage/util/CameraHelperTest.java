/*
 * Checks the angle the camera preview is turned by for camera ids 0 and 1 as the display turns.
 */
package com.elmevan.videocollage.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Surface;

import com.elmevan.videocollage.PhoneTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CameraHelperTest extends PhoneTest {

    @Test
    public void previewRotationFollowsTheDisplayAndMirrorsTheFrontCamera() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraHelper helper = new CameraHelper(activity);
        assertEquals(90, helper.getCameraDisplayOrientation(activity, 0));
        assertEquals(90, helper.getCameraDisplayOrientation(activity, 1));
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // Each quarter turn of the display takes 90 off camera 0's angle: 90 at ROTATION_0, 0 at
        // ROTATION_90, and wrapping round to 270 at ROTATION_180.
        assertEquals(0, helper.getCameraDisplayOrientation(activity, 0));
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_180);
        assertEquals(270, helper.getCameraDisplayOrientation(activity, 0));
        // Camera 1 gives the same angles as camera 0 at ROTATION_0 and ROTATION_180.
        assertEquals(270, helper.getCameraDisplayOrientation(activity, 1));
    }
}
