package com.elmevan.videocollage.swipeback;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds one content child that a finger drags away from the drag edge: from LEFT towards the right,
 * from TOP downwards, and so on. Released past half way, the child slides the rest of the way off;
 * released short of that, it slides back. A fast fling carries it off too unless fling back is
 * turned off. While the child moves, the listener hears how far it is: fractionAnchor against the
 * half-way mark, fractionScreen against the whole size (1.0 when fully off).
 */
public class SwipeBackLayout extends FrameLayout {

    public enum DragEdge {
        LEFT,
        TOP,
        RIGHT,
        BOTTOM
    }

    /**
     * Speed in pixels per second from which a release counts as a fling.
     */
    private static final float FLING_VELOCITY = 2000f;

    private final ViewDragHelper dragHelper;
    private DragEdge dragEdge = DragEdge.TOP;
    private boolean enablePullToBack = true;
    private boolean enableFlingBack = true;
    private SwipeBackListener swipeBackListener;
    /**
     * Run when the child has been dragged fully off and stopped there.
     */
    private Runnable onSwipedAway;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragHelperCallback());
    }

    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
    }

    public void setEnablePullToBack(boolean enablePullToBack) {
        this.enablePullToBack = enablePullToBack;
    }

    public void setEnableFlingBack(boolean enableFlingBack) {
        this.enableFlingBack = enableFlingBack;
    }

    public void setOnSwipeBackListener(SwipeBackListener listener) {
        this.swipeBackListener = listener;
    }

    void setOnSwipedAway(Runnable onSwipedAway) {
        this.onSwipedAway = onSwipedAway;
    }

    private boolean isHorizontal() {
        return dragEdge == DragEdge.LEFT || dragEdge == DragEdge.RIGHT;
    }

    /**
     * 1 when the child moves towards larger coordinates, -1 otherwise.
     */
    private int direction() {
        return dragEdge == DragEdge.LEFT || dragEdge == DragEdge.TOP ? 1 : -1;
    }

    private int dragRange() {
        return isHorizontal() ? getWidth() : getHeight();
    }

    private int dragOffset(View child) {
        return Math.abs(isHorizontal() ? child.getLeft() : child.getTop());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enablePullToBack || getChildCount() == 0) {
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enablePullToBack || getChildCount() == 0) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    /**
     * Moves a released child on towards its end, one animation frame at a time.
     */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (dragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(SwipeBackLayout.this, this);
            }
        }
    };

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getChildAt(0);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return isHorizontal() ? dragRange() : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return isHorizontal() ? 0 : dragRange();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return isHorizontal() ? clamp(left) : 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return isHorizontal() ? 0 : clamp(top);
        }

        /**
         * Keeps the child between its place and fully off on the side away from the edge.
         */
        private int clamp(int position) {
            int range = dragRange();
            return direction() > 0 ? Math.max(0, Math.min(position, range)) : Math.min(0, Math.max(position, -range));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (swipeBackListener != null) {
                float offset = dragOffset(changedView);
                float range = dragRange();
                swipeBackListener.onViewPositionChanged(Math.min(1f, offset / (range / 2)), offset / range);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            float velocity = (isHorizontal() ? xvel : yvel) * direction();
            boolean away = dragOffset(releasedChild) > dragRange() / 2
                    || (enableFlingBack && velocity > FLING_VELOCITY);
            int end = away ? dragRange() * direction() : 0;
            if (dragHelper.settleCapturedViewAt(isHorizontal() ? end : 0, isHorizontal() ? 0 : end)) {
                ViewCompat.postOnAnimation(SwipeBackLayout.this, settle);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE && onSwipedAway != null && getChildCount() > 0
                    && dragOffset(getChildAt(0)) >= dragRange()) {
                onSwipedAway.run();
            }
        }
    }

    public interface SwipeBackListener {
        void onViewPositionChanged(float fractionAnchor, float fractionScreen);
    }
}
