/*
 * initData turns the folder extra into the folder that really holds the mails, loads them through
 * AttachmentUploader and shows one checkable row per mail. The emails list and the rows share
 * indices, and onClick relies on that when it maps checked positions back to mails. onClick runs
 * apply on a worker thread, then on the UI thread sends the broadcast with the message numbers and
 * closes the screen.
 */
package com.elnoren.email.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.email.R;
import com.elnoren.email.bean.Email;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.AttachmentUploader;
import com.elnoren.email.utils.LogUtils;
import com.elnoren.email.utils.MailClient;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Flags;

/**
 * Checks mails of one folder ("fromEmailType") and marks them read, stars or deletes them on the
 * server and locally, then tells EmailPullFragment through "action_batch_refrsh_list". The star
 * and unread views work on the inbox's mails.
 */
public class BatchEditingEmailActivity extends BaseActivity implements View.OnClickListener {

    private String folder;
    private List<Email> emails;
    private ListView listView;
    private AttachmentUploader mailDao;

    @Override
    protected void init(Bundle savedInstanceState) {
        initActionBar();
        setActionBarTitle(ResourceUtils.getString(this, R.string.batch_edit));
        listView = (ListView) findViewById(R.id.lv_batch);
        findViewById(R.id.tv_batch_read).setOnClickListener(this);
        findViewById(R.id.tv_batch_star).setOnClickListener(this);
        findViewById(R.id.tv_batch_delete).setOnClickListener(this);
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_batch_edit;
    }

    @Override
    protected void initData() {
        mailDao = new AttachmentUploader(this);
        // The intent must carry this extra, because it is dereferenced by equals just below.
        folder = getIntent().getStringExtra("fromEmailType");
        String inbox = preferences.getString("sp_inbox_folder_name");
        // The star and unread views are compared by their configured names. folder is then
        // switched to the inbox, so the server calls in apply reach the folder that really holds
        // those mails.
        if (folder.equals(preferences.getString("sp_star_folder_name"))) {
            folder = inbox;
            emails = mailDao.getStarEmails(inbox);
        } else if (folder.equals(preferences.getString("sp_no_read_folder_name"))) {
            folder = inbox;
            emails = mailDao.getUnreadEmails(inbox);
        } else {
            emails = mailDao.getEmails(folder);
        }
        List<String> rows = new ArrayList<String>();
        for (Email email : emails) {
            // A missing subject or sender becomes an empty string, so there is still one row per
            // mail. For example, no subject and a sender of a@b gives the row "\na@b".
            rows.add((email.getSubject() == null ? "" : email.getSubject()) + "\n"
                    + (email.getFrom() == null ? "" : email.getFrom().toUnicodeString()));
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, rows));
    }

    @Override
    public void onClick(View v) {
        final List<Email> checked = new ArrayList<Email>();
        // Declared as ArrayList, because putIntegerArrayListExtra accepts only that type.
        final ArrayList<Integer> messageNums = new ArrayList<Integer>();
        SparseBooleanArray positions = listView.getCheckedItemPositions();
        for (int i = 0; i < emails.size(); i++) {
            // SparseBooleanArray.get returns false for positions that were never checked.
            if (positions.get(i)) {
                checked.add(emails.get(i));
                messageNums.add(emails.get(i).getMessageNum());
            }
        }
        // With nothing checked there is no worker and no broadcast, and the screen stays open.
        if (checked.isEmpty()) {
            return;
        }
        // Only the view id is captured for the worker; the View itself is not touched off the UI
        // thread.
        final int id = v.getId();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                final String type = apply(id, checked);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("action_batch_refrsh_list");
                        intent.putExtra("refreshTypeBatchCall", type);
                        intent.putIntegerArrayListExtra("messageNumList", messageNums);
                        // This is a global broadcast through Context.sendBroadcast, not the
                        // LocalBroadcastManager.
                        sendBroadcast(intent);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Does the action locally and on the server; returns the batch type EmailPullFragment reads. A
     * failed server call is only logged, the local change stays. Marking read locally is left to
     * EmailPullFragment, which writes it when the broadcast arrives.
     */
    final String apply(int id, List<Email> checked) {
        // UIDs are held as strings and parsed here, outside the try, so a UID that is not numeric
        // stops the worker before any broadcast is sent.
        long[] uids = new long[checked.size()];
        for (int i = 0; i < checked.size(); i++) {
            uids[i] = Long.valueOf(checked.get(i).getMsgUID());
        }
        // An id that is neither read nor star counts as delete. For example, tv_batch_delete gives
        // "action_batch_deleted".
        String type = id == R.id.tv_batch_read ? "action_batch_read"
                : id == R.id.tv_batch_star ? "action_batch_marked" : "action_batch_deleted";
        MailClient client = MailClient.getInstance(this);
        try {
            if (id == R.id.tv_batch_read) {
                client.setFlags(folder, uids, Flags.Flag.SEEN);
            } else if (id == R.id.tv_batch_star) {
                for (Email email : checked) {
                    // The star is written locally before the server call, so it stays even if the
                    // server flag fails.
                    mailDao.updateStar(email, 1);
                }
                client.setFlags(folder, uids, Flags.Flag.FLAGGED);
            } else {
                for (Email email : checked) {
                    // Local rows are removed before any server call.
                    mailDao.deleteByMailId(email.getMailID());
                }
                // Inside the folder configured as the trash, the mails are only flagged DELETED.
                // Anywhere else, each UID is moved on its own call, so a failure partway through
                // leaves the later UIDs unmoved.
                if (folder.equals(preferences.getString("sp_delete_folder_name"))) {
                    client.setFlags(folder, uids, Flags.Flag.DELETED);
                } else {
                    for (long uid : uids) {
                        client.moveTo(folder, uid, AppConfig.TRASH_FOLDER);
                    }
                }
            }
        } catch (Exception e) {
            // After a failure the type is still returned, so the UI broadcast and finish still
            // happen.
            LogUtils.error("BatchEditingEmailActivity", Log.getStackTraceString(e));
        }
        return type;
    }
}
