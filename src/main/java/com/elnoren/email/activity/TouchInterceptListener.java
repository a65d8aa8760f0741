/*
 * Stops the detail screen's scroll view from taking horizontal drags on the view this listener is
 * attached to, while leaving vertical drags to the scroll view.
 */
package com.elnoren.email.activity;

import android.view.MotionEvent;
import android.view.View;

class TouchInterceptListener implements View.OnTouchListener {

    final EmailDetailActivity activity;
    private float deltaX;
    private float deltaY;
    private float downX;
    private float downY;

    TouchInterceptListener(EmailDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // The parent is blocked from the start of each touch, before the drag direction is
            // known.
            activity.detailScroll.requestDisallowInterceptTouchEvent(true);
            downX = event.getX();
            downY = event.getY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Keep horizontal drags for this view, let the parent handle vertical ones
            deltaX = Math.abs(event.getX() - downX);
            deltaY = Math.abs(event.getY() - downY);
            // Moving 30 px right and 10 px down keeps the parent out, while equal distances let it
            // scroll.
            if (deltaX > deltaY) {
                activity.detailScroll.requestDisallowInterceptTouchEvent(true);
            } else {
                activity.detailScroll.requestDisallowInterceptTouchEvent(false);
            }
        }
        // Returning false leaves the event to the view's own handling.
        return false;
    }
}
