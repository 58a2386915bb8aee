/*
 * Tests AlbumActivity on three clips: sea.mp4 alone in Holiday with the latest date, and b.mp4 and
 * c.mp4 in Camera. The tests cover the album list and its counts, the panel of an album's videos,
 * picking videos, the intent that opens EditorActivity, back and drag gestures, and the dialog
 * shown when ffmpeg cannot be found. The dates 6,000,000, 5,000,000 and 4,000,000 ms set the
 * newest-first order the assertions expect.
 */
package com.elmevan.videocollage.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elmevan.videocollage.PhoneTest;
import com.elmevan.videocollage.R;
import com.minetra.admob.SharePreAdmobManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import phone.StandInPhone;

public class AlbumActivityTest extends PhoneTest {
    private File holiday;
    private File newer;
    private File older;
    private AlbumActivity activity;

    @Before
    public void clips() throws Exception {
        // The lengths 2, 3 and 5 seconds show as 00:02, 00:03 and 00:05; the older clip is
        // portrait, at 240x320.
        holiday = clip("Holiday", "sea.mp4", "320x240", 2, 6_000_000L);
        newer = clip("Camera", "b.mp4", "320x240", 3, 5_000_000L);
        older = clip("Camera", "c.mp4", "240x320", 5, 4_000_000L);
    }

    private AlbumActivity open(Intent intent) throws InterruptedException {
        // setup runs create, start and resume, and idle then lets the loading work posted during
        // them finish.
        activity = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void listsAlbumsNewestFirstAndOpensTheFirstOrCamera() throws Exception {
        open(null);
        // Holiday comes first because its only clip, at 6,000,000 ms, is newer than both Camera
        // clips.
        assertEquals(asList("Holiday", "Camera"), texts(view(R.id.rv_album), R.id.tv_title));
        assertEquals(asList("1", "2"), texts(view(R.id.rv_album), R.id.tv_number));
        // With no intent extra, the panel opens the first album of the list.
        assertEquals("Holiday", text(R.id.tv_title_2));
        assertEquals(asList("00:02"), texts(view(R.id.rv_item_album), R.id.tv_time));

        // With the album extra true, the panel opens Camera instead, listing the newer b.mp4 (3 s)
        // before the older c.mp4 (5 s).
        open(new Intent().putExtra("album", true));
        assertEquals("Camera", text(R.id.tv_title_2));
        assertEquals(asList("00:03", "00:05"), texts(view(R.id.rv_item_album), R.id.tv_time));
    }

    @Test
    public void withNoVideosTheScreenOpensEmpty() throws Exception {
        // Deleting every row of the external files table empties the store, even though the clip
        // files stay on disk.
        app.getContentResolver().delete(MediaStore.Files.getContentUri("external"), null, null);
        open(null);
        assertEquals(0, ((RecyclerView) view(R.id.rv_album)).getAdapter().getItemCount());
        assertEquals("", text(R.id.tv_title_2));
    }

    @Test
    public void anAlbumRowOrAllFillsThePanel() throws Exception {
        open(null);
        // Back starts sliding the panel shut, and the 500 ms wait lets it finish, so the album
        // list can take the tap; row 1 is Camera.
        activity.onBackPressed();
        letTimePass(500);
        tapItem(view(R.id.rv_album), 1);
        assertEquals(View.VISIBLE, view(R.id.sbl_item_album).getVisibility());
        assertEquals("Camera", text(R.id.tv_title_2));
        assertEquals(asList("00:03", "00:05"), texts(view(R.id.rv_item_album), R.id.tv_time));

        tap(view(R.id.iv_back_2));
        letTimePass(500);
        tap(view(R.id.tv_all));
        assertEquals("All", text(R.id.tv_title_2));
        // All lists every clip, newest first: 2, 3, then 5 seconds.
        assertEquals(asList("00:02", "00:03", "00:05"), texts(view(R.id.rv_item_album), R.id.tv_time));
    }

    @Test
    public void picksTwoToFourVideos() throws Exception {
        open(new Intent().putExtra("album", true));
        RecyclerView videos = view(R.id.rv_item_album);
        TextView next = view(R.id.tv_next);
        // The same video can be picked more than once. The taps go 0, 1, 0, 1, giving counts 1 to
        // 4, and the fifth tap is refused with a toast while the count stays at 4.
        tapItem(videos, 0);
        assertEquals("Video select 1/4", text(R.id.tv_select));
        assertFalse(next.isEnabled());
        tapItem(videos, 1);
        assertEquals("Video select 2/4", text(R.id.tv_select));
        // Next is enabled and recoloured from two picks on, and disabled again below two.
        assertTrue(next.isEnabled());
        assertEquals(Color.parseColor("#EA1E63"), next.getCurrentTextColor());
        tapItem(videos, 0);
        tapItem(videos, 1);
        tapItem(videos, 0);
        assertEquals("Can not add video. Only maximum 4 video", ShadowToast.getTextOfLatestToast());
        assertEquals("Video select 4/4", text(R.id.tv_select));

        RecyclerView strip = view(R.id.rv_select);
        // Each tap on the first item of the strip removes one pick: 4 to 3 to 2 to 1.
        tapItem(strip, 0);
        tapItem(strip, 0);
        assertEquals("Video select 2/4", text(R.id.tv_select));
        assertTrue(next.isEnabled());
        tapItem(strip, 0);
        assertEquals("Video select 1/4", text(R.id.tv_select));
        assertFalse(next.isEnabled());
    }

    @Test
    public void nextOpensTheEditorWithThePicksInOrder() throws Exception {
        open(new Intent().putExtra("album", true));
        // Item 1 (c.mp4, 5 s) is picked before item 0 (b.mp4, 3 s), and the intent keeps the pick
        // order: paths c then b, and times as millisecond strings, "5000" then "3000".
        tapItem(view(R.id.rv_item_album), 1);
        tapItem(view(R.id.rv_item_album), 0);
        tap(view(R.id.tv_next));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(asList(older.getPath(), newer.getPath()), intent.getStringArrayListExtra("paths"));
        assertEquals(asList("5000", "3000"), intent.getStringArrayListExtra("times"));
        // After this flow the value stored by SharePreAdmobManager reads 2.
        assertEquals(2, SharePreAdmobManager.getInstance().getAdmobFirst(activity));
        // The editor reads its layout config, which ships encrypted and is not decoded here.
        assertThrows(UnsupportedOperationException.class,
                () -> Robolectric.buildActivity(EditorActivity.class, intent).setup());
    }

    @Test
    public void backClosesThePanelThenLeaves() throws Exception {
        open(null);
        // Right after back the panel is still visible because it is sliding; after 500 ms it is
        // gone, the screen is still open, and a second back finishes it.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, view(R.id.sbl_item_album).getVisibility());
        letTimePass(500);
        assertEquals(View.GONE, view(R.id.sbl_item_album).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void draggingThePanelOffHidesItThenTheScreenCanBeDraggedAway() throws Exception {
        open(null);
        // A drag on the video list takes the panel off and hides it; the same drag on the album
        // list then takes the whole screen away.
        StandInPhone.touch(view(R.id.rv_item_album), 200, 0, 300);
        idle();
        assertEquals(View.GONE, view(R.id.sbl_item_album).getVisibility());
        assertFalse(activity.isFinishing());
        StandInPhone.touch(view(R.id.rv_album), 200, 0, 300);
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePanelSlidesBackWhenReleasedShortOrFlung() throws Exception {
        open(null);
        // The panel's first child is the part that slides, and a left of 0 means it is back in
        // place.
        View content = ((android.view.ViewGroup) view(R.id.sbl_item_album)).getChildAt(0);
        // This drag is released short of hiding the panel, so the content slides back to 0.
        StandInPhone.touch(view(R.id.rv_item_album), 120, 0, 300);
        idle();
        assertEquals(0, content.getLeft());
        // Fast, but fling back is off for the panel.
        StandInPhone.touch(view(R.id.rv_item_album), 120, 0, 20);
        idle();
        assertEquals(0, content.getLeft());
        assertEquals(View.VISIBLE, view(R.id.sbl_item_album).getVisibility());
    }

    @Test
    public void withoutFfmpegTheScreenSaysSoAndCloses() throws Exception {
        // ffmpeg.path names a file that does not exist in the temporary folder; the finally block
        // clears the property even if open throws, so later tests see the default.
        System.setProperty("ffmpeg.path", new File(folder.getRoot(), "none").getPath());
        try {
            open(null);
        } finally {
            System.clearProperty("ffmpeg.path");
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Device not supported", shadowOf(dialog).getTitle());
        // Only the positive button is tapped, and it finishes the screen.
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }
}
