/*
 * After a failed send, saves the same MailInfo as a draft by running EmailSaveRunnable directly on
 * the current thread.
 */
package com.elnoren.email.activity;

class EmailSaveRetryRunnable implements Runnable {

    final EmailSendResultRunnable resultRunnable;

    EmailSaveRetryRunnable(EmailSendResultRunnable resultRunnable) {
        this.resultRunnable = resultRunnable;
    }

    @Override
    public void run() {
        new EmailSaveRunnable(resultRunnable.sendRunnable.activity, resultRunnable.sendRunnable.mailInfo).run();
    }
}
