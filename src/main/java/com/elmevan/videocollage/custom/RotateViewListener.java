package com.elmevan.videocollage.custom;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.View;

import java.util.ArrayList;

/**
 * Follows how the phone is held. When it turns to another quarter, the registered views are turned
 * so that they stay upright and the listeners are told the new angle (0, 90, 180 or 270).
 */
public class RotateViewListener extends OrientationEventListener {

    private ArrayList<View> views = new ArrayList<>();
    private ArrayList<RotateListener> listeners = new ArrayList<>();
    private int degrees;

    public RotateViewListener(Context context) {
        super(context);
    }

    public void setView(View view) {
        views.add(view);
    }

    public void addRotateListener(RotateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        // Nearest quarter: 44 stays at 0, 46 turns to 90, 350 is back at 0.
        int quarter = (orientation + 45) / 90 % 4 * 90;
        if (quarter == degrees) {
            return;
        }
        degrees = quarter;
        for (View view : views) {
            view.setRotation(-quarter);
        }
        for (RotateListener listener : listeners) {
            listener.onRotate(quarter);
        }
    }

    public interface RotateListener {
        void onRotate(int degrees);
    }
}
