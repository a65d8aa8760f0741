/*
 * Keeps one row per login name in the account table and maps it to and from ServerInfo. save
 * writes every field, turning the validate flag into 1 or 0. getServerInfo reads the fields back
 * and takes the login name from its argument, not from the row.
 */
package com.elnoren.email.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.email.bean.ServerInfo;

/**
 * Server settings and password of each mail account, by login name.
 */
public class AccountStore {

    private final SQLiteDatabase db;

    public AccountStore(Context context) {
        db = MailDbHelper.open(context);
    }

    public void save(ServerInfo info) {
        ContentValues values = new ContentValues();
        values.put("login_name", info.getLoginName());
        values.put("server_name", info.getServerName());
        values.put("port", info.getPort());
        values.put("store_server_name", info.getStoreServerName());
        values.put("imap_port", info.getImapPort());
        values.put("pop3_port", info.getPop3Port());
        values.put("password", info.getPassword());
        values.put("validate", info.isValidate() ? 1 : 0);
        // login_name is the table's primary key, so saving an account that already exists replaces
        // its whole row instead of adding a second one.
        db.insertWithOnConflict("account", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Null when the account has no stored settings.
     */
    public ServerInfo getServerInfo(String loginName) {
        // Every column is selected; the primary key lets at most one row match.
        Cursor c = db.query("account", null, "login_name=?", new String[]{loginName}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            ServerInfo info = new ServerInfo();
            info.setLoginName(loginName);
            info.setServerName(c.getString(c.getColumnIndexOrThrow("server_name")));
            info.setPort(c.getInt(c.getColumnIndexOrThrow("port")));
            info.setStoreServerName(c.getString(c.getColumnIndexOrThrow("store_server_name")));
            info.setImapPort(c.getInt(c.getColumnIndexOrThrow("imap_port")));
            info.setPop3Port(c.getInt(c.getColumnIndexOrThrow("pop3_port")));
            info.setPassword(c.getString(c.getColumnIndexOrThrow("password")));
            // Only a stored 1 counts as true, which matches what save writes.
            info.setValidate(c.getInt(c.getColumnIndexOrThrow("validate")) == 1);
            return info;
        } finally {
            c.close();
        }
    }
}
