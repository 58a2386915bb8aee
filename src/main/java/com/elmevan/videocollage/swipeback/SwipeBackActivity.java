package com.elmevan.videocollage.swipeback;

import android.support.v7.app.AppCompatActivity;

/**
 * An activity whose content lies in a SwipeBackLayout: dragging the whole screen off closes it,
 * whatever listener the activity sets on the layout.
 */
public class SwipeBackActivity extends AppCompatActivity {

    private SwipeBackLayout swipeBackLayout;

    @Override
    public void setContentView(int layoutResID) {
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.addView(getLayoutInflater().inflate(layoutResID, swipeBackLayout, false));
        swipeBackLayout.setOnSwipedAway(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        super.setContentView(swipeBackLayout);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public void setDragEdge(SwipeBackLayout.DragEdge dragEdge) {
        swipeBackLayout.setDragEdge(dragEdge);
    }

    public void setEnableSwipe(boolean enableSwipe) {
        swipeBackLayout.setEnablePullToBack(enableSwipe);
    }
}
