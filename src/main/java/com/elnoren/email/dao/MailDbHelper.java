/*
 * Opens the single SQLite file email.db and defines its four tables. The DAOs call open from their
 * constructors and call account() to tag and filter rows. onCreate runs when getWritableDatabase
 * first finds no database, so the whole schema is created in one step at version 1.
 */
package com.elnoren.email.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.email.config.AppConfig;

/**
 * The local mail database: stored mails, failed operations, accounts and their bindings.
 */
class MailDbHelper extends SQLiteOpenHelper {

    /**
     * One cached helper is shared by all DAOs; open is synchronized so that two threads cannot
     * create it at the same time.
     */
    private static MailDbHelper instance;

    private final Context appContext;

    private MailDbHelper(Context appContext) {
        super(appContext, "email.db", null, 1);
        this.appContext = appContext;
    }

    /**
     * One open database per application.
     */
    static synchronized SQLiteDatabase open(Context context) {
        // A new helper is built only when the application context differs from the cached one;
        // otherwise each caller gets the database of the same helper.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new MailDbHelper(context.getApplicationContext());
        }
        return instance.getWritableDatabase();
    }

    /**
     * The signed-in account ("" before a login): the mail store and the failed operations keep
     * and read only its rows.
     */
    static String account() {
        return AppConfig.currentAccount == null ? "" : AppConfig.currentAccount.getLoginName();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // msg_uid is INTEGER, so ORDER BY and MAX compare UIDs as numbers. Rows have no unique key
        // besides id, so AttachmentUploader.save deletes before it inserts to keep one row per
        // account, folder and UID.
        db.execSQL("CREATE TABLE email (id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, folder TEXT, message_id TEXT,"
                + " msg_uid INTEGER, message_num INTEGER, subject TEXT, from_addr TEXT, to_addr TEXT, cc_addr TEXT,"
                + " bcc_addr TEXT, sent_date INTEGER, content TEXT, html INTEGER, seen INTEGER, star INTEGER,"
                + " replysign INTEGER, has_attachment INTEGER, envelope INTEGER, attachments TEXT,"
                + " attachment_paths TEXT)");
        // msg_uid is TEXT here, unlike in the email table, so it is stored as given.
        db.execSQL("CREATE TABLE mail_operation (id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, folder TEXT, type INTEGER,"
                + " mail_id TEXT, message_id TEXT, msg_uid TEXT, has_attachment INTEGER, status INTEGER, time INTEGER)");
        // login_name is the primary key, which lets AccountStore.save replace an account's row
        // through CONFLICT_REPLACE.
        db.execSQL("CREATE TABLE account (login_name TEXT PRIMARY KEY, server_name TEXT, port INTEGER,"
                + " store_server_name TEXT, imap_port INTEGER, pop3_port INTEGER, password TEXT, validate INTEGER)");
        // There is no unique key on study_uid and login_name, so AccountApi.save deletes the pair
        // before it inserts it.
        db.execSQL("CREATE TABLE account_bind (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, study_uid TEXT,"
                + " login_name TEXT, current INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
