/*
 * Drives the start screen through Robolectric and checks what it shows and where its controls
 * lead: the sample pager with one indicator dot per page, the pager's square sizing on a tall
 * screen, the privacy link, the three buttons that open other screens, and the rating dialog that
 * back raises until it is answered. Each test builds a fresh activity with open(), so no state
 * carries over between tests.
 */
package com.elmevan.videocollage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.elmevan.videocollage.PhoneTest;
import com.elmevan.videocollage.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends PhoneTest {

    /**
     * Takes the activity through create, start, resume and visible with setup(), then calls the
     * shared idle() before returning, so every test reads the screen at the same point after
     * start-up.
     */
    private MainActivity open() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void startShowsThreeSamplesWithThreeDots() throws Exception {
        MainActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.vp_main);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(R.drawable.grid_1, shadowOf(((android.widget.ImageView) pager.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.indicator)).getChildCount());
    }

    @Test
    @Config(qualifiers = "w320dp-h800dp")
    public void onATallScreenThePagerIsSquared() throws Exception {
        MainActivity activity = open();
        // At Robolectric's default mdpi density 320dp is 320 pixels, so the expected height is the
        // screen width less padding_16 on each side; each side is truncated to int before it is
        // doubled.
        int padding = 2 * (int) activity.getResources().getDimension(R.dimen.padding_16);
        assertEquals(320 - padding, activity.findViewById(R.id.vp_main).getLayoutParams().height);
    }

    @Test
    public void policyOpensThePrivacyPageInABrowser() throws Exception {
        MainActivity activity = open();
        tap(activity.findViewById(R.id.tv_policy));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://privacy.example/", intent.getDataString());
    }

    @Test
    public void buttonsOpenCameraGalleryAndMyVideos() throws Exception {
        MainActivity activity = open();
        int[] buttons = {R.id.ll_cam, R.id.ll_gallery, R.id.ll_my_photo};
        Class<?>[] screens = {CamActivity.class, AlbumActivity.class, PhotoActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            tap(activity.findViewById(buttons[i]));
            // getNextStartedActivity takes the intent off Robolectric's queue, so each pass checks
            // only the activity started by its own tap.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backAsksForARatingUntilTheUserHasRated() throws Exception {
        MainActivity activity = open();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        tap(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());

        activity.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        tap(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE));
        // The positive answer does not close the app, but after it the next back finishes the
        // activity straight away.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
