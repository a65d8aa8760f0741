package com.elnoren.email.utils;

import android.content.Context;

import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.AccountStore;
import com.elnoren.email.enums.MailboxType;

/**
 * Builds the signed-in account's server settings in AppConfig.
 */
public class MailConfig {

    /**
     * Setting that points every mail host derived from an address's domain at one machine (runs
     * and tests set it to this machine).
     */
    public static final String MAIL_HOST_PROPERTY = "elnoren.mail.host";

    /**
     * The account's stored server settings, or settings derived from its domain.
     */
    public static void initSmtpServer(String loginName, String password) {
        ServerInfo info = new AccountStore(AppContext.getContext()).getServerInfo(loginName);
        if (info == null) {
            String domain = loginName.substring(loginName.indexOf('@') + 1);
            info = new ServerInfo();
            info.setServerName(deriveHost(smtpHost(domain)));
            info.setPort(25);
            info.setStoreServerName(deriveHost("imap." + domain));
            info.setImapPort(143);
            info.setPop3Port(110);
            info.setLoginName(loginName);
        }
        info.setPassword(password);
        AppConfig.smtpServer = info;
    }

    /**
     * The store (IMAP) server of AppConfig.smtpServer's account.
     */
    public static void initStoreServer() {
        ServerInfo smtp = AppConfig.smtpServer;
        ServerInfo store = new ServerInfo();
        store.setServerName(smtp.getStoreServerName());
        store.setPort(smtp.getImapPort());
        store.setLoginName(smtp.getLoginName());
        store.setPassword(smtp.getPassword());
        store.setValidate(smtp.isValidate());
        AppConfig.storeServer = store;
    }

    public static void setSmtpServer(ServerInfo serverInfo) {
        AppConfig.smtpServer = serverInfo;
    }

    public static void reset() {
        AppConfig.currentAccount = null;
        AppConfig.storeServer = null;
    }

    /**
     * Makes AppConfig.smtpServer's account the current one and stores its login and folder
     * names in the preferences the screens read.
     */
    public static void init(Context context) {
        AppConfig.currentAccount = AppConfig.smtpServer;
        initStoreServer();
        PreferenceHelper prefs = new PreferenceHelper(context, "spConfigInfo");
        prefs.putString("sp_userName", AppConfig.smtpServer.getLoginName());
        prefs.putString("sp_password", AppConfig.smtpServer.getPassword());
        prefs.putString("sp_inbox_folder_name", "INBOX");
        prefs.putString("sp_draft_folder_name", AppConfig.draftFolder);
        prefs.putString("sp_sent_folder_name", AppConfig.FOLDER_SENT);
        prefs.putString("sp_delete_folder_name", AppConfig.TRASH_FOLDER);
        prefs.putString("sp_junk_folder_name", "Junk");
        prefs.putString("sp_star_folder_name", "Starred");
        prefs.putString("sp_no_read_folder_name", "Unread");
    }

    private static String smtpHost(String domain) {
        for (MailboxType type : MailboxType.values()) {
            if (type.toString().equals(domain) && type.getValue().contains(".")) {
                return type.getValue().endsWith(".") ? type.getValue() + domain : type.getValue();
            }
        }
        return MailboxType.NORMAL.getValue() + domain;
    }

    private static String deriveHost(String host) {
        return System.getProperty(MAIL_HOST_PROPERTY, host);
    }
}
