package com.elnoren.email.activity;

import com.elnoren.email.bean.MailInfo;
import com.elnoren.email.utils.MailClient;

/**
 * Blocking draft save, run from a worker thread.
 */
class EmailSaveRunnable implements Runnable {

    final EditEmailActivity activity;
    final MailInfo info;

    EmailSaveRunnable(EditEmailActivity activity, MailInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void run() {
        new MailClient().saveDraft(info);
    }
}
