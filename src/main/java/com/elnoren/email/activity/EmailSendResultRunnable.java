/*
 * Runs on the UI thread with the send result: success shows a toast, while failure starts a
 * background draft save of the unsent mail and shows an error toast.
 */
package com.elnoren.email.activity;

import com.elnoren.email.R;
import com.elnoren.email.utils.ThreadUtils;
import com.elnoren.email.utils.ToastUtils;

class EmailSendResultRunnable implements Runnable {

    final EmailSendRunnable sendRunnable;
    final boolean sendSuccess;

    EmailSendResultRunnable(EmailSendRunnable sendRunnable, boolean sendSuccess) {
        this.sendRunnable = sendRunnable;
        this.sendSuccess = sendSuccess;
    }

    @Override
    public void run() {
        if (sendSuccess) {
            ToastUtils.showRes(sendRunnable.activity, R.string.send_email_success);
            // A successful reply (editType 3) also calls saveDraft on the editor.
            if (sendRunnable.activity.editType == 3) {
                sendRunnable.activity.saveDraft();
            }
        } else {
            ThreadUtils.execute(new EmailSaveRetryRunnable(this));
            ToastUtils.showRes(sendRunnable.activity, R.string.send_email_error);
        }
    }
}
