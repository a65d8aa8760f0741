package com.elnoren.email.config;

import com.elnoren.email.bean.ServerInfo;

import org.json.JSONObject;

import javax.mail.Session;

/**
 * Shared mail settings and state of the signed-in account, and the handler message codes.
 */
public class AppConfig {

    /** SMTP server of the signed-in account. */
    public static ServerInfo smtpServer;
    /** IMAP/POP3 server of the signed-in account (host and port in serverName and port). */
    public static ServerInfo storeServer;
    public static Session session;
    public static ServerInfo currentAccount;
    public static JSONObject loginResult;
    public static String draftFolder = "Drafts";

    public static final String TRASH_FOLDER = "Trash";
    public static final String FOLDER_SENT = "Sent";
    public static final String FOLDER_ALL = "ALL";
    public static final int PAGE_SIZE = 20;
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";

    // mail list (EmailPullFragment.listHandler)
    public static final int MSG_UIDS_LOADED = 1001;
    public static final int MSG_FETCH_PAGE = 1002;
    public static final int MSG_MAILS_RECEIVED = 1003;
    public static final int MSG_REFRESH_DONE = 1004;
    public static final int MSG_LOCAL_LOADED = 1005;
    public static final int MSG_ERROR = 1006;
    // mail operations (EmailPullFragment.opHandler)
    public static final int MSG_REFRESH_MESSAGE = 1011;
    public static final int MSG_DELETE_SUCCESS = 1012;
    public static final int MSG_DELETE_FAILED = 1013;
    public static final int MSG_MOVE_SUCCESS = 1014;
    public static final int MSG_MOVE_FAILED = 1015;
    public static final int MSG_SEEN_SUCCESS = 1016;
    public static final int MSG_SEEN_FAILED = 1017;
    public static final int MSG_UNSEEN_SUCCESS = 1018;
    public static final int MSG_UNSEEN_FAILED = 1019;
    public static final int MSG_MARK_ALL_READ = 1020;
    // detail and editor
    public static final int MSG_DELETE_QUEUED = 1021;
    public static final int MSG_MARK_READ = 1022;
    public static final int MSG_ATTACHMENTS_LOADED = 1023;
    public static final int MSG_ATTACHMENTS_LOAD = 1024;
}
