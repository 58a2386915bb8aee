/*
 * The start: runs the app on the stand-in phone (see StandInPhone) as a user would, and prints each
 * screen. Not a test; surefire runs it only when asked with -Dtest=Phone.
 *   -Dvideos=DIR   the phone's videos (each folder is an album)
 *   -Dtaps=a,b,c   the steps: a view id name; id:N for the N-th item of a list or pager; back;
 *                  text:Word for a button or dialog button by its text; drag:id:dx:dy for a drag;
 *                  wait:S to let S seconds pass (a video play to its end)
 *   -Dshots=DIR    saves a PNG of the screen after each step
 */

package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevan.videocollage.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Application app;
    private int toasts;
    private int broadcasts;

    @Test
    public void run() {
        app = RuntimeEnvironment.getApplication();
        String videos = System.getProperty("videos");
        StandInPhone.setUp(app, videos == null ? null : new File(videos));
        String[] taps = System.getProperty("taps", "").split(",");
        try {
            System.out.println("== step 0: start");
            open(Robolectric.buildActivity(MainActivity.class));
            settle();
            show(0);
            for (int step = 1; step <= taps.length && !stack.isEmpty(); step++) {
                if (!taps[step - 1].isEmpty()) {
                    System.out.println("== step " + step + ": " + taps[step - 1]);
                    tap(taps[step - 1].trim());
                    settle();
                    show(step);
                }
            }
        } catch (Throwable crash) {
            System.out.println("CRASH: " + crash);
            for (Throwable cause = crash; cause != null; cause = cause.getCause()) {
                StackTraceElement[] trace = cause.getStackTrace();
                for (int i = 0; i < Math.min(8, trace.length); i++) {
                    System.out.println("    at " + trace[i]);
                }
                if (cause.getCause() != null) {
                    System.out.println("  caused by " + cause.getCause());
                }
            }
        }
    }

    private Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    private void open(ActivityController<? extends Activity> controller) {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        controller.setup();
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).stop();
        }
        stack.add(controller);
    }

    // ---- steps

    private void tap(String tap) throws InterruptedException {
        String[] parts = tap.split(":");
        Dialog dialog = showingDialog();
        if (tap.equals("back")) {
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                current().onBackPressed();
            }
        } else if (parts[0].equals("text")) {
            View view = dialog != null ? findText(dialog.getWindow().getDecorView(), parts[1]) : null;
            if (view == null) {
                view = findText(current().getWindow().getDecorView(), parts[1]);
            }
            StandInPhone.touch(require(view, tap), 0, 0, 0);
        } else if (parts[0].equals("wait")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(parts[1])));
        } else if (parts[0].equals("drag")) {
            StandInPhone.touch(find(parts[1], tap), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), 300);
        } else if (parts.length == 2) {
            View list = find(parts[0], tap);
            int position = Integer.parseInt(parts[1]);
            if (list instanceof ViewPager) {
                ((ViewPager) list).setCurrentItem(position);
            } else {
                RecyclerView recyclerView = (RecyclerView) list;
                recyclerView.scrollToPosition(position);
                settle();
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                StandInPhone.touch(require(holder == null ? null : holder.itemView, tap), 0, 0, 0);
            }
        } else {
            StandInPhone.touch(find(tap, tap), 0, 0, 0);
        }
    }

    private View find(String idName, String tap) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog dialog = showingDialog();
        View view = dialog != null && id != 0 ? dialog.findViewById(id) : null;
        return require(view != null ? view : id == 0 ? null : current().findViewById(id), tap);
    }

    private static View require(View view, String tap) {
        if (view == null || !view.isShown()) {
            throw new IllegalArgumentException("nothing to tap on the screen for " + tap);
        }
        return view;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the app until it is idle: the main looper (with time going on for animations),
     * background tasks and a running ffmpeg; and the activities started or finished meanwhile.
     */
    private void settle() throws InterruptedException {
        do {
            StandInPhone.idle();
        } while (followActivities());
    }

    /**
     * Opens the activities the app started and closes the finished ones; true when there were any.
     */
    private boolean followActivities() {
        int size = stack.size();
        Activity top = stack.isEmpty() ? null : current();
        Intent next;
        while (!stack.isEmpty() && (next = shadowOf(current()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("starts " + next.getComponent().getShortClassName() + extras(next));
                try {
                    open(Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                // Intents for other apps are only printed here; on a phone the system would start
                // the matching app, so a browser or share chooser would open.
                System.out.println("sent outside the app: " + describe(next));
            }
        }
        while (!stack.isEmpty() && current().isFinishing()) {
            System.out.println("finished " + current().getLocalClassName());
            // Here the finished activity is paused, stopped and destroyed before the one below is
            // restarted and resumed; on a phone the one below resumes first, and the finished one
            // is stopped and destroyed after that.
            stack.remove(stack.size() - 1).pause().stop().destroy();
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().start().resume().visible();
            }
        }
        if (stack.isEmpty()) {
            System.out.println("the app has closed");
            return false;
        }
        return stack.size() != size || current() != top;
    }

    // ---- the screen

    private void show(int step) {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (; broadcasts < sent.size(); broadcasts++) {
            System.out.println("broadcast: " + describe(sent.get(broadcasts)));
        }
        if (stack.isEmpty()) {
            return;
        }
        Activity activity = current();
        System.out.println("screen: " + activity.getLocalClassName());
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = showingDialog();
        if (dialog != null) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        String shots = System.getProperty("shots");
        if (shots != null) {
            screenshot(activity, dialog, new File(shots, String.format("%02d.png", step)));
        }
    }

    private Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : idName(view.getId()) + " ";
        String state = view.isEnabled() ? "" : " (disabled)";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + id + "\"" + ((TextView) view).getText() + "\"" + state);
        } else if (view instanceof ImageView && !id.isEmpty()) {
            int image = ((ImageView) view).getDrawable() == null ? 0
                    : shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            System.out.println(indent + id + "image" + (image > 0 ? " " + app.getResources().getResourceEntryName(image) : "") + state);
        } else if (view instanceof RecyclerView) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) view).getAdapter();
            System.out.println(indent + id + "list of " + (adapter == null ? 0 : adapter.getItemCount()) + " items" + state);
        } else if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            System.out.println(indent + id + "pager on page " + (((ViewPager) view).getCurrentItem() + 1)
                    + " of " + ((ViewPager) view).getAdapter().getCount());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // A pager shows only its current page.
                if (!(view instanceof ViewPager) || group.getChildAt(i).getLeft() == view.getScrollX()) {
                    print(group.getChildAt(i), indent);
                }
            }
        }
    }

    private String idName(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "#" + id;
        }
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getType() != null) {
            text.append(" type ").append(intent.getType());
        }
        if (intent.getData() != null) {
            text.append(" data ").append(intent.getData());
        }
        text.append(extras(intent));
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (inner != null) {
            text.append("\n    chooser for: ").append(describe(inner));
        }
        return text.toString();
    }

    private static String extras(Intent intent) {
        Bundle extras = intent.getExtras();
        StringBuilder text = new StringBuilder();
        if (extras != null) {
            for (String key : extras.keySet()) {
                if (!key.equals(Intent.EXTRA_INTENT)) {
                    text.append(" ").append(key).append("=").append(extras.get(key));
                }
            }
        }
        return text.toString();
    }

    private static void screenshot(Activity activity, Dialog dialog, File file) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            System.out.println("screenshot " + file + ": " + e);
        }
    }
}
