package com.elmevan.videocollage.dialog;

import android.content.Context;

/**
 * The export's progress dialog: a message that the export updates, which back does not close.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
        setCancelable(false);
    }
}
