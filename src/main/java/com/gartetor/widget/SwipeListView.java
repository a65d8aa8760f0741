package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.gartetor.core.R;

/**
 * A list whose rows, in SWIPE_MODE_ITEM, show their menu view (id swipe_menu) when swiped left
 * and hide it when swiped right. A swipe is not taken as a tap on the row.
 */
public class SwipeListView extends ListView {
    public static final int SWIPE_MODE_ITEM = 1;

    private int swipeMode;
    private float downX;
    private float downY;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeMode == SWIPE_MODE_ITEM) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downY = ev.getY();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                float dx = ev.getX() - downX;
                View row = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                if (row != null && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    row.findViewById(R.id.swipe_menu).setVisibility(dx < 0 ? View.VISIBLE : View.GONE);
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
            }
        }
        return super.onTouchEvent(ev);
    }
}
