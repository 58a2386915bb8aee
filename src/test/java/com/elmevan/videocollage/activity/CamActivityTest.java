/*
 * Tests CamActivity against Robolectric's ShadowCamera. It checks that the camera opens on resume
 * and is released on pause, that the flash mode cycles and is kept, that the screen copes with a
 * camera that cannot be opened, the switch to the mirrored front camera, the filter strip that
 * puts the chosen filter into a GPUImageFilterGroup ahead of the GPUImageMovieWriter, and the
 * start and stop of recording. The private fields mCamera, mGPUImage, mRenderer, mFilter,
 * mMovieWriter and mIsRecording are read by reflection, so renaming any of them breaks these
 * tests.
 */
package com.elmevan.videocollage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevan.videocollage.PhoneTest;
import com.elmevan.videocollage.R;
import com.elmevan.videocollage.util.GPUImageMovieWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

public class CamActivityTest extends PhoneTest {
    /**
     * The controller is kept so tests can later drive pause, resume, stop and destroy on the same
     * activity.
     */
    private ActivityController<CamActivity> controller;
    private CamActivity activity;

    private CamActivity open() throws InterruptedException {
        controller = Robolectric.buildActivity(CamActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    private Camera camera() {
        // The inner mCameraInstance is null when opening the camera failed, as the HeldCamera test
        // relies on.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mCamera"), "mCameraInstance");
    }

    private GPUImage gpuImage() {
        return ReflectionHelpers.getField(activity, "mGPUImage");
    }

    private GPUImageRenderer renderer() {
        return ReflectionHelpers.getField(gpuImage(), "mRenderer");
    }

    private int image(int id) {
        // getCreatedFromResId gives the drawable resource the icon was loaded from, so it can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensTheBackCameraWhileShownAndReleasesItWhenLeft() throws Exception {
        open();
        Camera camera = camera();
        // Camera 0 is the back camera. With a mounting of 90 and a display rotation of 0,
        // getCameraDisplayOrientation gives (90 - 0 + 360) % 360 = 90, the rotation the renderer
        // must hold.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(90, renderer().getRotation().asInt());
        // Pause releases the camera, and resume opens a new Camera object rather than reusing the
        // released one.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        controller.resume();
        assertNotSame(camera, camera());
        assertFalse(shadowOf(camera()).isReleased());
    }

    @Test
    public void flashCyclesAutoOnOffAndIsKeptForNextTime() throws Exception {
        open();
        // The taps move the flash from its starting mode to on, off and then auto, and each tap
        // changes the icon and the camera parameter together.
        String[] modes = {"on", "off", "auto"};
        int[] icons = {R.drawable.ic_flash_on, R.drawable.ic_flash_off, R.drawable.ic_flash_auto};
        for (int i = 0; i < modes.length; i++) {
            tap(activity.findViewById(R.id.iv_flash));
            assertEquals(icons[i], image(R.id.iv_flash));
            assertEquals(modes[i], camera().getParameters().getFlashMode());
        }
        // A fourth tap leaves the flash on before the activity is destroyed, so the reopened
        // screen shows that this choice was kept.
        tap(activity.findViewById(R.id.iv_flash));
        controller.pause().stop().destroy();

        open();
        assertEquals(R.drawable.ic_flash_on, image(R.id.iv_flash));
        assertEquals("on", camera().getParameters().getFlashMode());
    }

    /**
     * Cameras that, while held, another app holds, or that the app may not use: opening one fails.
     */
    @Implements(Camera.class)
    public static class HeldCamera extends ShadowCamera {
        /**
         * Static, so it outlives a single test; the test resets it in a finally block so later
         * tests can open cameras again.
         */
        static boolean held;

        @Implementation
        protected static Camera open(int cameraId) {
            // While held, open fails with a RuntimeException like the one the system throws;
            // otherwise it defers to ShadowCamera.open.
            if (held) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }
    }

    @Test
    @Config(shadows = HeldCamera.class)
    public void aCameraThatCannotBeOpenedLeavesTheScreenWithoutPreview() throws Exception {
        HeldCamera.held = true;
        try {
            open();
            // Without a camera, the flash and switch buttons and the whole lifecycle down to
            // destroy must run without throwing.
            assertNull(camera());
            tap(activity.findViewById(R.id.iv_flash));
            tap(activity.findViewById(R.id.iv_switch));
            controller.pause().stop().destroy();
        } finally {
            HeldCamera.held = false;
        }
    }

    @Test
    public void switchGoesToTheMirroredFrontCameraAndBack() throws Exception {
        open();
        // The back camera is not flipped. The front camera is flipped on one axis, and either axis
        // is accepted.
        assertFalse(renderer().isFlippedHorizontally() || renderer().isFlippedVertically());
        tap(activity.findViewById(R.id.iv_switch));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(renderer().isFlippedHorizontally() || renderer().isFlippedVertically());
        // The front camera has no flash: the flash button leaves its settings alone.
        tap(activity.findViewById(R.id.iv_flash));
        // The front camera has no flash mode, and the tap must not set one.
        assertNull(camera().getParameters().getFlashMode());
        tap(activity.findViewById(R.id.iv_switch));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertFalse(renderer().isFlippedHorizontally() || renderer().isFlippedVertically());
    }

    @Test
    public void theFilterStripSlidesAndItsItemsInstallFilters() throws Exception {
        open();
        RecyclerView strip = activity.findViewById(R.id.rv_filter);
        // The strip stays hidden until the filter button is tapped, and the button then shows its
        // pressed icon.
        assertEquals(View.GONE, strip.getVisibility());
        tap(activity.findViewById(R.id.iv_filter));
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(R.drawable.btn_filter_dn, image(R.id.iv_filter));

        // Item 3 is BABYFACE. Its tone-curve filter is placed first and the movie writer second,
        // so recorded frames carry the filter.
        tapItem(strip, 3);
        TextView style = activity.findViewById(R.id.tv_style);
        assertEquals("BABYFACE", style.getText().toString());
        List<GPUImageFilter> filters = ((GPUImageFilterGroup) ReflectionHelpers.getField(gpuImage(), "mFilter")).getFilters();
        assertTrue(filters.get(0) instanceof GPUImageToneCurveFilter);
        assertSame(ReflectionHelpers.getField(activity, "mMovieWriter"), filters.get(1));
        // The style name hides itself after 2000 ms.
        letTimePass(2000);
        assertEquals(View.GONE, style.getVisibility());

        // Scrolling to 0 first makes sure item 0 has a laid-out holder before it is tapped.
        strip.scrollToPosition(0);
        tapItem(strip, 0);
        filters = ((GPUImageFilterGroup) ReflectionHelpers.getField(gpuImage(), "mFilter")).getFilters();
        // The plain filter is exactly GPUImageFilter and not a subclass, and the writer stays last
        // in the group.
        assertEquals(GPUImageFilter.class, filters.get(0).getClass());
        assertSame(ReflectionHelpers.getField(activity, "mMovieWriter"), filters.get(1));

        // The first back hides the strip after its 500 ms slide and restores the icon; only the
        // second back finishes the screen.
        activity.onBackPressed();
        letTimePass(500);
        assertEquals(View.GONE, strip.getVisibility());
        assertEquals(R.drawable.btn_filter, image(R.id.iv_filter));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void captureRecordsIntoTheCamFolderAndScansTheFile() throws Exception {
        open();
        tap(activity.findViewById(R.id.iv_capture));
        // The first tap starts recording and the second stops it, each with a toast.
        assertEquals("start", ShadowToast.getTextOfLatestToast());
        tap(activity.findViewById(R.id.iv_capture));
        assertEquals("stop", ShadowToast.getTextOfLatestToast());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The newest broadcast carries the recorded file's URI. Its name must be VID_, eight
        // digits, an underscore, six digits and .mp4, inside VideoCollage/CAM.
        String path = broadcasts.get(broadcasts.size() - 1).getData().getPath();
        String folder = Environment.getExternalStorageDirectory() + "/VideoCollage/CAM/";
        assertTrue(path, path.matches(folder + "VID_\\d{8}_\\d{6}\\.mp4"));

        int sent = broadcasts.size();
        tap(activity.findViewById(R.id.iv_capture));
        // Pausing while recording stops the recording, sends exactly one more broadcast and clears
        // the flag.
        controller.pause();
        assertEquals(sent + 1, shadowOf(app).getBroadcastIntents().size());
        assertFalse(ReflectionHelpers.<Boolean>getField(activity, "mIsRecording"));
    }

    @Test
    public void withoutItsFolderCaptureDoesNotRecord() throws Exception {
        // A plain file named VideoCollage takes the folder's place, so the recording folder cannot
        // be created and capture fails with a toast.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "VideoCollage").createNewFile());
        open();
        tap(activity.findViewById(R.id.iv_capture));
        assertEquals("Failed to create directory", ShadowToast.getTextOfLatestToast());
        assertFalse(ReflectionHelpers.<Boolean>getField(activity, "mIsRecording"));
    }
}
