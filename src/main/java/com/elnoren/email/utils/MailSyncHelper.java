/*
 * start hands sync to a ThreadUtils pool thread and returns at once. sync asks AccountApi for the
 * login name that matches AutoLoginHelper's recipients, then looks up that login's stored server
 * settings in AccountStore. Only when both are found does it write the user name and password into
 * the spConfigInfo preferences, under the same keys MailConfig.init writes. Otherwise the
 * preferences keep their earlier values.
 */
package com.elnoren.email.utils;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.dao.AccountApi;
import com.elnoren.email.dao.AccountStore;
import com.elnoren.email.helper.AutoLoginHelper;

/**
 * Refreshes the account state: the study account's current mail account becomes the login the
 * mail screens use.
 */
public class MailSyncHelper {

    private final Context context;

    public MailSyncHelper(Context context) {
        this.context = context;
    }

    /**
     * Reports no result or failure; callers that need to know when the work is finished must call
     * sync on their own thread.
     */
    public void start() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                sync();
            }
        });
    }

    /**
     * Does all its work on the calling thread.
     */
    public void sync() {
        String loginName = new AccountApi(context).getLoginName(AutoLoginHelper.getInstance().getRecipients(context));
        // A null or empty login name skips the store lookup and is treated like a missing account.
        ServerInfo info = TextUtils.isEmpty(loginName) ? null : new AccountStore(context).getServerInfo(loginName);
        if (info != null) {
            PreferenceHelper prefs = new PreferenceHelper(context, "spConfigInfo");
            prefs.putString("sp_userName", loginName);
            prefs.putString("sp_password", info.getPassword());
        }
    }
}
