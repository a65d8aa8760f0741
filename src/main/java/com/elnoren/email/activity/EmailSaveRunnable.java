package com.elnoren.email.activity;

import com.elnoren.email.R;
import com.elnoren.email.bean.MailInfo;
import com.elnoren.email.utils.MailClient;
import com.elnoren.email.utils.ToastUtils;

/**
 * Blocking draft save, run from a worker thread; a failed save is shown as a toast.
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
        if (!new MailClient().saveDraft(info)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showRes(activity, R.string.save_draft_failed);
                }
            });
        }
    }
}
