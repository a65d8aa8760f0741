/*
 * Scrolls the detail activity's scroll view to its top by a full scroll in the up direction.
 */
package com.elnoren.email.activity;

import android.view.View;

/**
 * Scrolls the detail back to the subject.
 */
class ScrollToTitle implements Runnable {

    final EmailDetailActivity activity;

    ScrollToTitle(EmailDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.detailScroll.fullScroll(View.FOCUS_UP);
    }
}
