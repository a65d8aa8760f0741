package com.elnoren.email.activity;

import android.content.DialogInterface;

import com.elnoren.email.utils.LogUtils;

/**
 * Cancelling the loading dialog while the mail is fetched leaves the detail.
 */
class DetailDialogListener implements DialogInterface.OnCancelListener {

    final EmailDetailActivity activity;
    final String message;

    DetailDialogListener(EmailDetailActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        LogUtils.info("EmailDetailActivity", "cancelled: " + message);
        activity.finish();
    }
}
