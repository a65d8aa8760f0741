/*
 * Stores ContactPersonInfo rows in a SQLite database reached through a single static instance. The
 * table's schema and upgrades are handed to ContactPersonInfoTable and DbUtils. saveContacts
 * writes rows with toValues, while getAllContacts and queryContact read them through query and
 * fromCursor. The public data methods are synchronized on the instance, so a save and a read from
 * two threads run one after the other.
 */
package com.elnoren.mobile.contacts.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.core.db.DbUtils;
import com.elnoren.mobile.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts database: one ContactPersonInfoTable, one row per puid.
 */
public class ContactDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "contacts.db";
    /**
     * Passed to SQLiteOpenHelper: a database stored with a lower version goes through onUpgrade
     * when it is first opened.
     */
    private static final int DB_VERSION = 30;
    private static ContactDbHelper instance;
    private final ContactPersonInfoTable table = new ContactPersonInfoTable();

    private ContactDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized ContactDbHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so the long-lived instance
            // holds no activity.
            instance = new ContactDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Called only when the database file does not exist yet.
        DbUtils.createTable(db, table, table.getTableName());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        table.onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Each contact replaces the row with its puid.
     */
    public synchronized void saveContacts(List<ContactPersonInfo> contacts) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction covers the whole list: if any delete or insert throws, endTransaction
        // runs without setTransactionSuccessful and none of the rows change.
        db.beginTransaction();
        try {
            for (ContactPersonInfo c : contacts) {
                // Delete then insert replaces the row by puid; when two contacts in the list share
                // a puid, the later one is the row kept. An empty list commits nothing.
                db.delete(ContactPersonInfoTable.TABLE_NAME, ContactPersonInfoTable.PUID + "=?", new String[]{c.getPuid()});
                db.insert(ContactPersonInfoTable.TABLE_NAME, null, toValues(c));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized List<ContactPersonInfo> getAllContacts() {
        // A null selection with null arguments matches every row.
        return query(null, null);
    }

    public synchronized ContactPersonInfo queryContact(String puid) {
        List<ContactPersonInfo> list = query(ContactPersonInfoTable.PUID + "=?", new String[]{puid});
        // The first matching row, or null when the puid is not stored.
        return list.isEmpty() ? null : list.get(0);
    }

    private List<ContactPersonInfo> query(String selection, String[] args) {
        List<ContactPersonInfo> list = new ArrayList<>();
        // COLUMNS fixes the column order the cursor returns, which fromCursor relies on.
        Cursor cursor = getReadableDatabase().query(ContactPersonInfoTable.TABLE_NAME, ContactPersonInfoTable.COLUMNS,
                selection, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            // Closed in finally, so a failing fromCursor does not leave the cursor open.
            cursor.close();
        }
        return list;
    }

    /**
     * Keyed by column name, so unlike fromCursor the order here does not matter.
     */
    private static ContentValues toValues(ContactPersonInfo c) {
        ContentValues v = new ContentValues();
        v.put(ContactPersonInfoTable.ID, c.getId());
        v.put(ContactPersonInfoTable.UID, c.getUid());
        v.put(ContactPersonInfoTable.PUID, c.getPuid());
        v.put(ContactPersonInfoTable.FID, c.getFid());
        v.put(ContactPersonInfoTable.DXFID, c.getDxfid());
        v.put(ContactPersonInfoTable.PPFID, c.getPpfid());
        v.put(ContactPersonInfoTable.NAME, c.getName());
        v.put(ContactPersonInfoTable.NICK, c.getNick());
        v.put(ContactPersonInfoTable.CATA, c.getCata());
        v.put(ContactPersonInfoTable.PHONE, c.getPhone());
        v.put(ContactPersonInfoTable.EMAIL, c.getEmail());
        v.put(ContactPersonInfoTable.FULL_PINYIN, c.getFullpinyin());
        v.put(ContactPersonInfoTable.SIMPLE_PINYIN, c.getSimplepinyin());
        v.put(ContactPersonInfoTable.DEPT, c.getDept());
        v.put(ContactPersonInfoTable.RIGHTS, c.getRights());
        v.put(ContactPersonInfoTable.PIC, c.getPic());
        v.put(ContactPersonInfoTable.TYPE, c.getType());
        v.put(ContactPersonInfoTable.SEX, c.getSex());
        v.put(ContactPersonInfoTable.STATUS, c.getStatus());
        v.put(ContactPersonInfoTable.SCHOOL_NAME, c.getSchoolname());
        v.put(ContactPersonInfoTable.TOP_SIGN, c.getTopsign());
        v.put(ContactPersonInfoTable.INSERT_TIME, c.getInsertTime());
        v.put(ContactPersonInfoTable.ATTENTION_TIME, c.getAttentionTime());
        v.put(ContactPersonInfoTable.ALIAS, c.getAlias());
        return v;
    }

    /**
     * Reads by position: index 0 must be the ID column and 23 the ALIAS column in
     * ContactPersonInfoTable.COLUMNS; reordering COLUMNS without these indexes mixes the fields
     * up.
     */
    private static ContactPersonInfo fromCursor(Cursor cur) {
        ContactPersonInfo c = new ContactPersonInfo();
        c.setId(cur.getInt(0));
        c.setUid(cur.getString(1));
        c.setPuid(cur.getString(2));
        c.setFid(cur.getString(3));
        c.setDxfid(cur.getString(4));
        c.setPpfid(cur.getString(5));
        c.setName(cur.getString(6));
        c.setNick(cur.getString(7));
        c.setCata(cur.getInt(8));
        c.setPhone(cur.getString(9));
        c.setEmail(cur.getString(10));
        c.setFullpinyin(cur.getString(11));
        c.setSimplepinyin(cur.getString(12));
        c.setDept(cur.getString(13));
        c.setRights(cur.getString(14));
        c.setPic(cur.getString(15));
        c.setType(cur.getInt(16));
        c.setSex(cur.getInt(17));
        c.setStatus(cur.getInt(18));
        c.setSchoolname(cur.getString(19));
        c.setTopsign(cur.getInt(20));
        c.setInsertTime(cur.getLong(21));
        c.setAttentionTime(cur.getLong(22));
        c.setAlias(cur.getString(23));
        return c;
    }
}
