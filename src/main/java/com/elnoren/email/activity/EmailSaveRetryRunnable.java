package com.elnoren.email.activity;

import com.elnoren.email.utils.MailClient;

/**
 * Saves the unsent mail as a draft off the UI thread.
 */
class EmailSaveRetryRunnable implements Runnable {

    final EmailSendResultRunnable resultRunnable;

    EmailSaveRetryRunnable(EmailSendResultRunnable resultRunnable) {
        this.resultRunnable = resultRunnable;
    }

    @Override
    public void run() {
        new MailClient().saveDraft(resultRunnable.sendRunnable.mailInfo);
    }
}
