/*
 * Wraps one scrolling child created by the subclass. A downward drag is stolen from the child once
 * it passes the touch slop while the child is at its start. Letting go at least PULL_DISTANCE dp
 * below the touch-down point marks the view refreshing and calls onPullDownToRefresh. Further
 * pulls are ignored until onRefreshComplete.
 */
package com.gartetor.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A layout around one scrolling view: pulling it down past its start by PULL_DISTANCE dp and
 * letting go calls the listener, once until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * In dp: at density 2.0 the finger must travel 120 px.
     */
    private static final int PULL_DISTANCE = 60;

    public enum Mode {
        PULL_FROM_START
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    /**
     * The system's scaled slop, in pixels; smaller moves stay with the child, such as taps and
     * small jitters.
     */
    private final int touchSlop;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Called from this constructor, before the subclass's own fields are set, so overrides
        // must not rely on them.
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return refreshableView;
    }

    /** Only pulling from the start is supported. */
    public void setMode(Mode mode) {
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /**
     * Clears the flag so the next pull can fire again.
     */
    public void onRefreshComplete() {
        refreshing = false;
    }

    private boolean canPull(float dy) {
        // dy is positive for downward moves only; a pull up never counts.
        return !refreshing && dy > 0 && isReadyForPullStart();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Every gesture starts here, so later moves are measured from this touch-down.
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = event.getY() - downY;
            // Returning true takes the rest of the gesture from the child; this happens only when
            // the move exceeds the slop and the child is at its start.
            return dy > touchSlop && canPull(dy);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Also set here for a touch-down that no child consumed.
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dy = event.getY() - downY;
            // At density 3.0 a release 200 px below touch-down passes (200 ≥ 180), provided the
            // child is still at its start.
            if (dy >= PULL_DISTANCE * getResources().getDisplayMetrics().density && canPull(dy)) {
                refreshing = true;
                // The flag is set first, so a second release cannot fire until onRefreshComplete.
                // A listener must have been set, or this throws.
                listener.onPullDownToRefresh(this);
            }
        }
        // Returning true keeps the move and release events of the gesture coming here.
        return true;
    }
}
