/*
 * Stand-in for the librate rating dialog, which is not served here: a small working dialog with
 * five stars. Sending a rating records it in preferences, so isRate() stays true from then on, also
 * after a restart; "Later" closes it and records nothing.
 */

package company.librate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;

public class FiveStarsDialog {
    private static final String PREFS = "librate";
    private static final String KEY_RATING = "rating";

    private final Context context;

    /**
     * supportEmail is where the real dialog sends low ratings; the stand-in keeps every rating.
     */
    public FiveStarsDialog(Context context, String supportEmail) {
        this.context = context;
    }

    public boolean isRate() {
        return prefs().contains(KEY_RATING);
    }

    public void showDialogRate() {
        final RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setRating(5);
        // Wrapped so the bar keeps its own width and shows exactly five stars.
        LinearLayout frame = new LinearLayout(context);
        frame.setGravity(Gravity.CENTER);
        frame.addView(ratingBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("How many stars do you give it?")
                .setView(frame)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs().edit().putInt(KEY_RATING, (int) ratingBar.getRating()).apply();
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
