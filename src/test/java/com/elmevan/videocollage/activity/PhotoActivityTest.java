/*
 * Tests the screen that pages through the videos of one album: two clips go into the Video album
 * and one into Camera before each test, and only the two in Video become pages. The tests play a
 * page's video, delete through the confirm dialog, share the page shown and close the screen by
 * dragging it down; deletes are checked against both the files and the MediaStore content
 * provider.
 */
package com.elmevan.videocollage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.elmevan.videocollage.PhoneTest;
import com.elmevan.videocollage.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import phone.StandInPhone;

public class PhotoActivityTest extends PhoneTest {
    private File older;
    private File newer;
    private PhotoActivity activity;
    private ViewPager pager;

    @Before
    public void clips() throws Exception {
        older = clip("Video", "old.mp4", "320x240", 2, 1_000_000L);
        newer = clip("Video", "new.mp4", "320x240", 1, 2_000_000L);
        clip("Camera", "other.mp4", "320x240", 1, 3_000_000L);
        activity = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        idle();
        pager = activity.findViewById(R.id.vp_picture);
    }

    /**
     * The play overlay of the page shown.
     */
    private View overlay() {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A ViewPager lays its pages side by side and scrolls to show one, so the page whose
            // left edge equals the scroll offset is the one in view; the other children are
            // neighbouring pages kept ready for swiping.
            if (page.getLeft() == pager.getScrollX()) {
                return page.findViewById(R.id.ll_play);
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void showsOnePagePerVideoOfTheVideoAlbum() {
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, overlay().getVisibility());
    }

    @Test
    public void theOverlayPlaysTheVideoAndComesBackAtItsEnd() throws Exception {
        View overlay = overlay();
        tap(overlay);
        assertEquals(View.GONE, overlay.getVisibility());
        // The first page holds new.mp4, the other page being old.mp4, and letTimePass(1500) must
        // carry its playback past the end so the overlay returns.
        letTimePass(1500);
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test
    public void deleteAsksThenRemovesTheVideoAndItsPage() throws Exception {
        tap(activity.findViewById(R.id.iv_delete));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(newer.exists());
        assertEquals(2, pager.getAdapter().getCount());

        tap(activity.findViewById(R.id.iv_delete));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You want delete this video?", ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, pager.getAdapter().getCount());
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // The query has no selection, so it counts every video: old.mp4 and the Camera album's
        // other.mp4 remain, and the deleted file's row is gone too.
        assertEquals(2, activity.getContentResolver().query(videos, null, null, null, null).getCount());
    }

    @Test
    public void withNoVideosLeftShareAndDeleteDoNothing() throws Exception {
        // Three rounds for two videos: the first two empty the album, and the third taps delete
        // with no page left and confirms whichever dialog is the latest.
        for (int i = 0; i < 3; i++) {
            tap(activity.findViewById(R.id.iv_delete));
            tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        }
        assertFalse(older.exists());
        assertEquals(0, pager.getAdapter().getCount());
        tap(activity.findViewById(R.id.iv_share));
        // With no video there is no share intent at all, so Robolectric's queue of started
        // activities stays empty.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheVideoOfThePageShown() throws Exception {
        // Page 1 is the second page; it holds old.mp4, so the pager lists the newer clip first.
        pager.setCurrentItem(1);
        idle();
        tap(activity.findViewById(R.id.iv_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share \"old.mp4\" with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.parse("file://" + older.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void draggingTheScreenDownClosesIt() throws Exception {
        // touch takes a horizontal move, a vertical move and a last argument: a move of 100 down
        // with 300 leaves the screen open, while 300 down with the same last argument closes it.
        StandInPhone.touch(pager, 0, 100, 300);
        idle();
        assertFalse(activity.isFinishing());
        StandInPhone.touch(pager, 0, 300, 300);
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFastFlingDownClosesItToo() throws Exception {
        // The same 100 down as the first drag above, but with 20 instead of 300 as the last
        // argument, so it counts as a fast fling and closes the screen.
        StandInPhone.touch(pager, 0, 100, 20);
        idle();
        assertTrue(activity.isFinishing());
    }
}
