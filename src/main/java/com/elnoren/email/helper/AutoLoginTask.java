/*
 * Background login step: refreshes the cached recipient list, then tests SMTP with the stored
 * login name and password, handing the result to a LoginCallback that holds this task for its
 * context and account.
 */
package com.elnoren.email.helper;

import android.content.Context;

import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.utils.MailClient;

class AutoLoginTask implements Runnable {

    final AutoLoginHelper helper;
    final Context context;
    final ServerInfo serverInfo;
    final String account;

    AutoLoginTask(AutoLoginHelper helper, Context context, ServerInfo serverInfo, String account) {
        this.helper = helper;
        this.context = context;
        this.serverInfo = serverInfo;
        this.account = account;
    }

    @Override
    public void run() {
        RecipientManager.getInstance().syncRecipients(context);

        MailClient client = new MailClient();
        client.testSmtp(serverInfo.getLoginName(), serverInfo.getPassword(), new LoginCallback(this));
    }
}
