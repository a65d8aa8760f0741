/*
 * Singleton that starts a background mail login when no session exists and also fronts recipient
 * storage and file opening. tryAutoLogin looks up the login name for an account, loads the cached
 * server settings for it and hands both to an AutoLoginTask through ThreadUtils; that task's
 * callback later fills AppConfig.session. Saving and loading recipients go through an optional
 * RecipientSource, while clearing goes to RecipientManager.
 */
package com.elnoren.email.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.AccountApi;
import com.elnoren.email.dao.AccountStore;
import com.elnoren.email.utils.LogUtils;
import com.elnoren.email.utils.MailSyncHelper;
import com.elnoren.email.utils.ThreadUtils;

import java.io.File;

/**
 * 自动登录工具类
 */
public class AutoLoginHelper {
    private static final String LOG_TAG = "StudyAccountHelper.class";

    private RecipientSource source;

    private AutoLoginHelper() {
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches Holder, and class
     * initialization runs that once.
     */
    private static class Holder {
        private static AutoLoginHelper instance = new AutoLoginHelper();
    }

    public static AutoLoginHelper getInstance() {
        return Holder.instance;
    }


    public void autoLogin(Context context, String account) {
        tryAutoLogin(context, account);
    }

    public void clearRecipients(Context context) {
        RecipientManager.getInstance().clearRecipients(context);
    }

    public void saveRecipients(Context context, String recipients) {
        // With no source set, saving does nothing and getRecipients returns null.
        if (source != null) {
            source.saveRecipients(context, recipients);
        }
    }

    public String getRecipients(Context context) {
        return source != null ? source.loadRecipients(context) : null;
    }

    public void setSource(RecipientSource source) {
        this.source = source;
    }

    /**
     * Opens the file in an app that views its type.
     */
    public void openFile(Context context, String path) {
        File file = new File(path);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        // NEW_TASK lets this start an activity from a context that is not itself an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 刷新账号状态
     */
    private void refreshAccountState(Context context) {
        new MailSyncHelper(context).sync();
    }


    /**
     * 执行自动登录
     */
    public void tryAutoLogin(final Context context, String account) {
        try {
            // A login starts only when there is no session and a non-empty login name is found;
            // the account sync below runs either way unless an exception comes first.
            if (AppConfig.session == null) {
                LogUtils.log(LOG_TAG, "执行邮箱自动登录");

                AccountApi api = new AccountApi(context);
                String loginName = api.getLoginName(account);

                if (!TextUtils.isEmpty(loginName)) {
                    ServerInfo serverInfo = loadServerInfo(context, loginName);
                    ThreadUtils.execute(new AutoLoginTask(this, context, serverInfo, loginName));
                }
            }

            refreshAccountState(context);
        } catch (Exception e) {
            // Failures are only logged; the caller gets no signal.
            LogUtils.log(LOG_TAG, "Email Auto Login Failed" + Log.getStackTraceString(e));
        }
    }

    /**
     * 加载本地缓存的邮箱配置
     */
    private ServerInfo loadServerInfo(Context context, String loginName) {
        return new AccountStore(context).getServerInfo(loginName);
    }
}
