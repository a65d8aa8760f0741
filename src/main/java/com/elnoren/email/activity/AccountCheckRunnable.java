/*
 * Removes the named account through the mail store and reports the outcome to the activity's
 * handler as a message.
 */
package com.elnoren.email.activity;

import android.os.Message;

import com.elnoren.email.dao.AccountApi;
import com.elnoren.email.helper.AutoLoginHelper;

class AccountCheckRunnable implements Runnable {

    final DeleteAccountActivity activity;
    final AccountApi mailStore;
    final String accountName;

    AccountCheckRunnable(DeleteAccountActivity activity, AccountApi mailStore, String accountName) {
        this.activity = activity;
        this.mailStore = mailStore;
        this.accountName = accountName;
    }

    @Override
    public void run() {
        int code = mailStore.removeAccount(AutoLoginHelper.getInstance().getRecipients(activity), accountName);
        Message msg = activity.handler.obtainMessage();
        msg.arg1 = code;
        msg.obj = accountName;
        // arg2 is 1 when the removed account is the one saved under the sp_userName preference,
        // else 0, so the handler can tell the current login apart from other accounts.
        msg.arg2 = accountName.equals(activity.preferences.getString("sp_userName")) ? 1 : 0;
        msg.sendToTarget();
    }
}
