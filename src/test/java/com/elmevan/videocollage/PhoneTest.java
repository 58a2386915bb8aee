/*
 * Base class for Robolectric tests. Before each test it takes the application and calls
 * StandInPhone.setUp, keeping the returned MediaStoreProvider. clip makes real video files with
 * the ffmpeg command through run, dates them and scans them into that store. tap, idle and
 * letTimePass drive touches and the main looper, so work the screen posts has run before a test
 * asserts. JUnit runs this class's @Before before a subclass's own @Before, so mediaStore is ready
 * when a subclass builds its clips.
 */
package com.elmevan.videocollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import phone.MediaStoreProvider;
import phone.StandInPhone;

/**
 * Runs each test on the stand-in phone, whose videos are clips made with ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
    /**
     * Each test gets a fresh root folder that is deleted afterwards, so clips never carry over
     * from one test to the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected Application app;
    protected MediaStoreProvider mediaStore;

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        mediaStore = StandInPhone.setUp(app, null);
    }

    /**
     * A test-pattern clip of this size and length in the album's folder, dated at modified (ms).
     */
    protected File clip(String album, String name, String size, double seconds, long modified) throws Exception {
        // The album name becomes the clip's parent folder, and AlbumActivityTest's album titles
        // match these folder names.
        File file = new File(folder.getRoot(), album + "/" + name);
        file.getParentFile().mkdirs();
        // size is given as width x height, such as "320x240", at 10 frames a second; -t sets the
        // length, so 2 seconds gives 20 frames; -y overwrites an existing file.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=10",
                "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p", file.getPath());
        // The date is set after ffmpeg has written the file and before the scan, so the store sees
        // the chosen time and not the time of writing.
        file.setLastModified(modified);
        mediaStore.scan(file);
        return file;
    }

    /**
     * Runs a command of this machine and returns what it wrote; it must succeed.
     */
    protected static byte[] run(String... command) throws Exception {
        // Errors go straight to the test's output; standard output is read to the end before
        // waitFor, so a full output pipe cannot stall the process.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            in.transferTo(out);
        }
        // The message is the command line, so a failure names the command that exited with a code
        // other than 0.
        assertEquals(String.join(" ", command), 0, process.waitFor());
        return out.toByteArray();
    }

    protected static void idle() throws InterruptedException {
        StandInPhone.idle();
    }

    protected static void letTimePass(int millis) {
        // Moves the main looper's clock forward by millis and runs the delayed tasks that fall
        // due, such as the 500 ms slides the tests wait for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void tap(View view) throws InterruptedException {
        // Idling before the touch lets pending layout finish, and idling after it runs the work
        // the click posts.
        idle();
        StandInPhone.touch(view, 0, 0, 0);
        idle();
    }

    protected static void tapItem(RecyclerView list, int position) throws InterruptedException {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
        // position must be on screen.
        tap(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /**
     * The text of the view with this id in each item of the list, in order.
     */
    protected static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Every adapter item needs a bound holder here, so this works only while the whole list is
        // laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }
}
