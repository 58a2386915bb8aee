/*
 * Exports a collage of two clips through the app's Maker and checks the resulting file with
 * ffprobe and ffmpeg, which must be installed on the machine running the tests. Before each test
 * two clips are placed side by side in a strip 160 pixels high that starts 80 pixels down, so the
 * rows above and below it show only the background colour or image. export() finds the single new
 * file by comparing the output folder with its content from before the test, and the @After step
 * deletes only such new files.
 */
package com.elmevan.videocollage.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.RelativeLayout;

import com.elmevan.videocollage.PhoneTest;
import com.elmevan.videocollage.custom.TextureVideoView;
import com.elmevan.videocollage.iother.IOther;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MakerTest extends PhoneTest {
    /**
     * An absolute path on the machine running the tests; Maker writes its output here, and files
     * already present are left alone.
     */
    private static final File OUT = new File("/storage/emulated/0/VideoCollage/Video");

    private Activity activity;
    private List<File> before;
    private ArrayList<String> paths = new ArrayList<>();
    private ArrayList<TextureVideoView> views = new ArrayList<>();
    private boolean completed;

    @Before
    public void placeTwoClips() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        before = outputs();
        RelativeLayout grid = new RelativeLayout(activity);
        // Two 160x160 views at left 0 and 160, top 80, cover x 0..320 and y 80..240, which leaves
        // the sampled pixels (160,20) and (160,300) outside every clip.
        for (int i = 0; i < 2; i++) {
            // An album whose folder name has a space, as many have.
            File clip = clip("My Camera", i + ".mp4", "320x240", 2, 1_000_000L);
            TextureVideoView view = new TextureVideoView(activity);
            view.setDataSource(clip.getPath());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(160, 160);
            params.leftMargin = 160 * i;
            params.topMargin = 80;
            view.updateView(160, 160);
            grid.addView(view, params);
            paths.add(clip.getPath());
            views.add(view);
        }
    }

    @After
    public void removeOutputs() {
        for (File file : outputs()) {
            if (!before.contains(file)) {
                file.delete();
            }
        }
    }

    private static List<File> outputs() {
        File[] files = OUT.listFiles();
        // listFiles gives null when the folder does not exist yet, which here counts as no
        // outputs.
        return files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
    }

    /**
     * Exports through the app's Maker and returns the new file.
     */
    private File export(Maker maker) throws Exception {
        maker.setMax(1000);
        maker.setOnMakeVideoListener(new Maker.OnMakeCompleted() {
            @Override
            public void onCompleted() {
                completed = true;
            }
        });
        maker.makeVideo(paths, views);
        idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        List<File> made = outputs();
        // Removing the files seen before the test leaves only what this export wrote, and exactly
        // one is expected.
        made.removeAll(before);
        assertEquals(1, made.size());
        assertTrue(made.get(0).getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
        assertTrue(shadowOf(progress).getMessage().toString().endsWith("%"));
        assertFalse(progress.isShowing());
        assertEquals("Done! Video save in folder Video Collage", ShadowToast.getTextOfLatestToast());
        assertTrue(completed);
        return made.get(0);
    }

    /**
     * The colour of one pixel of the video's first frame.
     */
    private static int pixel(File video, int x, int y) throws Exception {
        byte[] rgb = run("ffmpeg", "-v", "error", "-i", video.getPath(), "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        // ffmpeg writes the frame as rgb24, three bytes per pixel row after row, with the row
        // width taken as 320, so the video must be 320 wide; for (160,20) the red byte is at
        // (20*320+160)*3 = 19680. Masking with 0xff turns Java's signed bytes into 0..255.
        int at = (y * 320 + x) * 3;
        return Color.rgb(rgb[at] & 0xff, rgb[at + 1] & 0xff, rgb[at + 2] & 0xff);
    }

    private static void assertNear(int expected, int actual) {
        // Sums the differences of the three channels and allows under 40 in all, because encoding
        // shifts colours slightly; the failure message shows the actual colour in hex.
        int off = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(actual), off < 40);
    }

    @Test
    public void exportsASquareCollageOverTheColour() throws Exception {
        Maker maker = new Maker(activity);
        maker.setColor(true);
        maker.setColorRGB("#FF0000");
        File video = export(maker);

        String probe = new String(run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "csv=p=0", video.getPath()));
        // With csv=p=0, ffprobe prints width,height on the stream line and the duration on the
        // next line, so this expects 320x320 and a duration starting with 1.0.
        assertTrue(probe, probe.startsWith("320,320\n1.0"));
        assertNear(Color.RED, pixel(video, 160, 20));
        assertNear(Color.RED, pixel(video, 160, 300));

        Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                "_data = ?", new String[]{video.getPath()}, null);
        assertEquals(1, cursor.getCount());
    }

    @Test
    public void exportsOverTheBackgroundImage() throws Exception {
        Bitmap blue = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        File image = IOther.getIOther(activity).saveBitmap(blue, "VideoCollage/background");
        Maker maker = new Maker(activity);
        maker.setColor(false);
        maker.setImageBG(image.getPath());
        assertNear(Color.BLUE, pixel(export(maker), 160, 20));
    }

    @Test
    public void aFailingCommandSaysFail() throws Exception {
        Maker maker = new Maker(activity);
        maker.setColor(true);
        // Replaces the second clip with a path that was never created, so the export command
        // fails.
        paths.set(1, new File(folder.getRoot(), "gone.mp4").getPath());
        maker.makeVideo(paths, views);
        idle();
        assertEquals("Fail", ShadowToast.getTextOfLatestToast());
        assertFalse(completed);
    }
}
