package com.elnoren.email.activity;

import android.view.View;

/**
 * Scrolls the detail to its end, where the attachment rows are.
 */
class ScrollToAttachments implements Runnable {

    final EmailDetailActivity activity;

    ScrollToAttachments(EmailDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.detailScroll.fullScroll(View.FOCUS_DOWN);
    }
}
