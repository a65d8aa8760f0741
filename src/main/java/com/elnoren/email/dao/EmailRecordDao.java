/*
 * Writes each failed operation as a new row tagged with the signed-in account, and reads that
 * account's rows back in the order they were saved. Nothing here updates or removes rows, so
 * saving the same operation twice stores two rows.
 */
package com.elnoren.email.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.email.bean.MailOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * Mail operations that failed on the server, kept per account and folder.
 */
public class EmailRecordDao {

    private final SQLiteDatabase db;

    public EmailRecordDao(Context context) {
        db = MailDbHelper.open(context);
    }

    /**
     * Stores the record under its own folder, or under folder when it names none.
     */
    public void saveOperation(MailOperation operation, String folder) {
        ContentValues values = new ContentValues();
        values.put("account", MailDbHelper.account());
        // The record's own folder wins over the argument. A record with no folder, saved with
        // "Inbox", is stored under "Inbox".
        values.put("folder", operation.getFolder() != null ? operation.getFolder() : folder);
        values.put("type", operation.getType());
        // mail_id is TEXT, so it holds a UID, a marker or a folder name alike.
        values.put("mail_id", operation.getMailId());
        values.put("message_id", operation.getMessageId());
        values.put("msg_uid", operation.getMsgUid());
        values.put("has_attachment", operation.getHasAttachment());
        values.put("status", operation.getStatus());
        values.put("time", operation.getTime());
        db.insert("mail_operation", null, values);
    }

    public List<MailOperation> getOperations() {
        List<MailOperation> list = new ArrayList<MailOperation>();
        // Only the signed-in account's rows are read, ordered by id, which is their insertion
        // order. Folder is not filtered, so records of every folder come back.
        Cursor c = db.query("mail_operation", null, "account=?", new String[]{MailDbHelper.account()}, null, null, "id");
        while (c.moveToNext()) {
            MailOperation op = new MailOperation();
            op.setFolder(c.getString(c.getColumnIndexOrThrow("folder")));
            op.setType(c.getInt(c.getColumnIndexOrThrow("type")));
            op.setMailId(c.getString(c.getColumnIndexOrThrow("mail_id")));
            op.setMessageId(c.getString(c.getColumnIndexOrThrow("message_id")));
            op.setMsgUid(c.getString(c.getColumnIndexOrThrow("msg_uid")));
            op.setHasAttachment(c.getInt(c.getColumnIndexOrThrow("has_attachment")));
            op.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
            op.setTime(c.getLong(c.getColumnIndexOrThrow("time")));
            list.add(op);
        }
        c.close();
        return list;
    }
}
