/*
 * Maps Email beans to rows of the email table and back. save flattens addresses, flags and
 * attachment lists into columns, and toEmail rebuilds them, so the two must stay in step column by
 * column. Every read goes through query, which adds the account condition via withAccount and
 * sorts by UID descending, so page limits count from the newest mail. getLastUid, hasUid,
 * deleteByIds and updateMessageNums compare the stored folder with a UID list. update and
 * deleteByMailId match on the row id alone.
 */
package com.elnoren.email.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.elnoren.email.bean.Attachment;
import com.elnoren.email.bean.Email;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.service.MailReceiver;
import com.elnoren.email.utils.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * The local mail store: mails per account and folder, newest UID first. A mail is one row per
 * account, folder and UID; saving it again replaces the row. Only the signed-in account's rows are
 * read and written.
 */
public class AttachmentUploader {

    /**
     * SQLite sorts msg_uid as a number because the column is INTEGER and save stores a parsed
     * long, so UID 10 comes before 9.
     */
    private static final String ORDER = "msg_uid DESC";

    private final SQLiteDatabase db;

    public AttachmentUploader(Context context) {
        db = MailDbHelper.open(context);
    }

    /**
     * Saves the mails fetched for the message numbers msgIds, in the same order.
     */
    public void saveMails(List mails, String folder, int[] msgIds) {
        // msgIds is read at the same index, so it needs at least mails.size() entries. Each
        // element is cast to Email, so any other element type throws ClassCastException.
        for (int i = 0; i < mails.size(); i++) {
            save((Email) mails.get(i), folder, msgIds[i]);
        }
    }

    public void saveMail(MailReceiver receiver, String folder, int messageNum) {
        save(receiver.getEmail(), folder, messageNum);
    }

    /**
     * Stores the mail and gives the bean its new row id.
     */
    private void save(Email email, String folder, int messageNum) {
        ContentValues values = new ContentValues();
        values.put("account", MailDbHelper.account());
        values.put("folder", folder);
        values.put("message_id", email.getMessageId());
        // parseLong throws on a null or non-numeric UID before anything is written, so such a mail
        // is not stored. Mails saved earlier in the same saveMails call stay saved.
        values.put("msg_uid", Long.parseLong(email.getMsgUID()));
        values.put("message_num", messageNum);
        values.put("subject", email.getSubject());
        values.put("from_addr", email.getFrom() == null ? null : email.getFrom().toString());
        values.put("to_addr", addresses(email.getTo()));
        values.put("cc_addr", addresses(email.getCc()));
        values.put("bcc_addr", addresses(email.getBcc()));
        // A missing sent date is stored as 0, which toEmail reads back as new Date(0), the epoch,
        // not as null.
        values.put("sent_date", email.getSentdate() == null ? 0 : email.getSentdate().getTime());
        values.put("content", email.getContent());
        values.put("html", email.isHtml() ? 1 : 0);
        values.put("seen", email.isSeen() ? 1 : 0);
        values.put("star", email.isStar() ? 1 : 0);
        values.put("replysign", email.isReplysign() ? 1 : 0);
        values.put("has_attachment", email.isHasAttachment() ? 1 : 0);
        values.put("envelope", email.isEnvelope() ? 1 : 0);
        // File names cannot hold "/", so it separates them.
        values.put("attachments", TextUtils.join("/", email.getAttachments()));
        ArrayList<String> paths = new ArrayList<String>();
        for (Attachment attachment : email.getAttachmentList()) {
            paths.add(attachment.getFilePath());
        }
        // Each path gets its own line. toEmail builds one Attachment per line and takes the file
        // name from the path.
        values.put("attachment_paths", TextUtils.join("\n", paths));
        // Deleting first keeps one row per account, folder and UID; the row inserted next gets a
        // new id.
        db.delete("email", "account=? AND folder=? AND msg_uid=?", withAccount(folder, email.getMsgUID()));
        // insert returns the new row id, or -1 on failure, and that value becomes the bean's mail
        // id.
        email.setMailID((int) db.insert("email", null, values));
    }

    /**
     * The mail with that message number in the folder; an empty Email (mail id 0) when none.
     */
    public Email getEmail(int messageNum, String folder) {
        // If several rows share the number, the one with the highest UID wins, because of the
        // query order.
        List<Email> list = query("folder=? AND message_num=?", new String[]{folder, String.valueOf(messageNum)}, null);
        // Unlike getEmailByMessageId, a miss gives an empty bean rather than null.
        return list.isEmpty() ? new Email() : list.get(0);
    }

    public Email getEmailByMessageId(String messageId) {
        // Searches every folder of the account; when rows share the message id, the highest UID
        // wins.
        List<Email> list = query("message_id=?", new String[]{messageId}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * One page of the folder, or with upToPage the first page * PAGE_SIZE mails.
     */
    public List<Email> getEmails(String folder, int page, boolean upToPage) {
        // page counts from 0. With page 2, the limit "40,20" skips 40 rows and takes 20 (mails 41
        // to 60), while upToPage gives "40", the first 40 mails. Page 0 with upToPage gives no
        // mails.
        String limit = upToPage ? String.valueOf(page * AppConfig.PAGE_SIZE)
                : page * AppConfig.PAGE_SIZE + "," + AppConfig.PAGE_SIZE;
        return query("folder=?", new String[]{folder}, limit);
    }

    /**
     * All stored mails of the folder.
     */
    public List<Email> getEmails(String folder) {
        return query("folder=?", new String[]{folder}, null);
    }

    /**
     * The page that follows the first offset mails.
     */
    public List<Email> getEmailsFrom(String folder, int offset) {
        // Offset 25 gives "25,20": mails 26 to 45 in descending UID order.
        return query("folder=?", new String[]{folder}, offset + "," + AppConfig.PAGE_SIZE);
    }

    public List<Email> getNoDetailEmails(String folder) {
        return query("folder=? AND envelope=1", new String[]{folder}, null);
    }

    public List<Email> getStarEmails(String folder) {
        return query("folder=? AND star=1", new String[]{folder}, null);
    }

    public List<Email> getUnreadEmails(String folder) {
        return query("folder=? AND seen=0", new String[]{folder}, null);
    }

    /**
     * The highest stored UID of the folder, or null when it holds no mail.
     */
    public String getLastUid(String folder) {
        // MAX over no rows still yields one row holding NULL, so moveToFirst succeeds and
        // getString returns null. Otherwise the integer comes back as decimal text, such as "57".
        Cursor c = db.rawQuery("SELECT MAX(msg_uid) FROM email WHERE account=? AND folder=?", withAccount(folder));
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public boolean hasUid(String uid, String folder) {
        Cursor c = db.query("email", new String[]{"id"}, "account=? AND folder=? AND msg_uid=?",
                withAccount(folder, uid), null, null, null);
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    /**
     * Deletes the folder's mails whose UIDs are not listed (the server's UIDs, quoted and
     * comma-separated: "'5','9'").
     */
    public void deleteByIds(String uids, String folder) {
        // "'5','9'" becomes ["5","9"], and args becomes [folder, "5", "9"]; withAccount then puts
        // the login name in front.
        String[] list = uids.replace("'", "").split(",");
        String[] args = new String[list.length + 1];
        args[0] = folder;
        System.arraycopy(list, 0, args, 1, list.length);
        // One placeholder per UID, each cast to INTEGER so the text compares as a number with the
        // integer msg_uid. An empty uids string yields one empty argument, which casts to 0.
        String marks = TextUtils.join(",", Collections.nCopies(list.length, "CAST(? AS INTEGER)"));
        db.delete("email", "account=? AND folder=? AND msg_uid NOT IN (" + marks + ")", withAccount(args));
    }

    /**
     * Gives the folder's stored mails the message numbers they have now on the server, whose
     * UIDs are listed in message number order (an expunged mail shifts the numbers after it).
     */
    public void updateMessageNums(List<Long> uids, String folder) {
        // One ContentValues is reused; each put replaces message_num before its update.
        ContentValues values = new ContentValues();
        // The transaction makes the renumbering all or nothing: an exception before
        // setTransactionSuccessful rolls back every update.
        db.beginTransaction();
        try {
            for (int i = 0; i < uids.size(); i++) {
                // Position i gets number i + 1, so UIDs [12, 15, 20] get message numbers 1, 2 and
                // 3. A UID with no stored row updates nothing.
                values.put("message_num", i + 1);
                db.update("email", values, "account=? AND folder=? AND msg_uid=?",
                        withAccount(folder, String.valueOf(uids.get(i))));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteByMailId(int mailId) {
        db.delete("email", "id=?", new String[]{String.valueOf(mailId)});
    }

    public void updateReadFlag(Email email, int seen) {
        update(email, "seen", seen);
    }

    public void updateStar(Email email, int star) {
        update(email, "star", star);
    }

    /**
     * Sets the answered (reply) mark.
     */
    public void updateEmail(Email email, int replysign) {
        update(email, "replysign", replysign);
    }

    private void update(Email email, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // Matches the row id only, with no account or folder condition, so the bean must carry the
        // id given by save or toEmail.
        db.update("email", values, "id=?", new String[]{String.valueOf(email.getMailID())});
    }

    private List<Email> query(String selection, String[] args, String limit) {
        List<Email> list = new ArrayList<Email>();
        // Every selection is prefixed with account=?, and withAccount puts the login name first so
        // the placeholders line up.
        Cursor c = db.query("email", null, "account=? AND " + selection, withAccount(args), null, null, ORDER, limit);
        try {
            while (c.moveToNext()) {
                list.add(toEmail(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * The signed-in account's login name followed by args, for a selection that begins with
     * "account=?".
     */
    private static String[] withAccount(String... args) {
        String[] all = new String[args.length + 1];
        // For example, withAccount("Inbox", "7") gives [login name, "Inbox", "7"].
        all[0] = MailDbHelper.account();
        System.arraycopy(args, 0, all, 1, args.length);
        return all;
    }

    private Email toEmail(Cursor c) {
        Email email = new Email();
        email.setMailID(c.getInt(c.getColumnIndexOrThrow("id")));
        email.setFolder(c.getString(c.getColumnIndexOrThrow("folder")));
        email.setMessageId(c.getString(c.getColumnIndexOrThrow("message_id")));
        email.setMsgUID(c.getString(c.getColumnIndexOrThrow("msg_uid")));
        email.setMessageNum(c.getInt(c.getColumnIndexOrThrow("message_num")));
        email.setSubject(c.getString(c.getColumnIndexOrThrow("subject")));
        InternetAddress[] from = parse(c.getString(c.getColumnIndexOrThrow("from_addr")));
        // Only the first parsed address is kept as the sender; an empty or unparseable value gives
        // null.
        email.setFrom(from == null || from.length == 0 ? null : from[0]);
        email.setTo(parse(c.getString(c.getColumnIndexOrThrow("to_addr"))));
        email.setCc(parse(c.getString(c.getColumnIndexOrThrow("cc_addr"))));
        email.setBcc(parse(c.getString(c.getColumnIndexOrThrow("bcc_addr"))));
        email.setSentdate(new Date(c.getLong(c.getColumnIndexOrThrow("sent_date"))));
        email.setContent(c.getString(c.getColumnIndexOrThrow("content")));
        email.setHtml(c.getInt(c.getColumnIndexOrThrow("html")) == 1);
        email.setSeen(c.getInt(c.getColumnIndexOrThrow("seen")) == 1);
        email.setStar(c.getInt(c.getColumnIndexOrThrow("star")) == 1);
        email.setReplysign(c.getInt(c.getColumnIndexOrThrow("replysign")) == 1);
        email.setHasAttachment(c.getInt(c.getColumnIndexOrThrow("has_attachment")) == 1);
        email.setEnvelope(c.getInt(c.getColumnIndexOrThrow("envelope")) == 1);
        String names = c.getString(c.getColumnIndexOrThrow("attachments"));
        // A null or empty column leaves the bean's own attachment names as they were.
        if (!TextUtils.isEmpty(names)) {
            // Splitting on "/" reverses the join in save. Copying into an ArrayList makes the list
            // resizable, which the list from Arrays.asList is not.
            email.setAttachments(new ArrayList<String>(Arrays.asList(names.split("/"))));
        }
        String paths = c.getString(c.getColumnIndexOrThrow("attachment_paths"));
        if (!TextUtils.isEmpty(paths)) {
            // Each line becomes an Attachment added to the list returned by getAttachmentList.
            for (String path : paths.split("\n")) {
                Attachment attachment = new Attachment();
                attachment.setFileName(FileUtils.getFileName(path));
                attachment.setFilePath(path);
                email.getAttachmentList().add(attachment);
            }
        }
        return email;
    }

    private static String addresses(InternetAddress[] addresses) {
        // InternetAddress.toString joins the addresses with commas, and InternetAddress.parse
        // splits them again in toEmail.
        return addresses == null ? null : InternetAddress.toString(addresses);
    }

    private static InternetAddress[] parse(String text) {
        try {
            // An unparseable value gives null instead of an exception, so one bad stored address
            // does not stop the row from being read.
            return text == null ? null : InternetAddress.parse(text);
        } catch (AddressException e) {
            return null;
        }
    }
}
