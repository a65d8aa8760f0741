/*
 * Loads one folder's stored mails once, then filters them in memory as the search text changes.
 * The filter matches the subject or the sender's display text, ignoring case. A tap opens the
 * detail view and passes it the message numbers of the current results, so the detail can step
 * through just these hits.
 */
package com.elnoren.email.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.email.R;
import com.elnoren.email.adapter.MailListAdapter;
import com.elnoren.email.bean.Email;
import com.elnoren.email.dao.AttachmentUploader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches the stored mails of one folder ("emailType") by subject and sender; a tap opens the
 * mail.
 */
public class SearchActivity extends BaseActivity {

    private String folder;
    private List<Email> folderEmails;
    private final List<Email> results = new ArrayList<Email>();
    private MailListAdapter adapter;

    @Override
    protected void init(Bundle savedInstanceState) {
        folder = getIntent().getStringExtra("emailType");
        // The folder's mails are read once here, so mails stored later do not show up until the
        // activity is started again.
        folderEmails = new AttachmentUploader(this).getEmails(folder);
        adapter = new MailListAdapter(this, results, folder);
        ListView listView = (ListView) findViewById(R.id.lv_search);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The message-number list is rebuilt from results at tap time, so it matches what
                // the list shows right now; position indexes both results and this list.
                ArrayList<String> messageNums = new ArrayList<String>();
                for (Email email : results) {
                    messageNums.add(String.valueOf(email.getMessageNum()));
                }
                Intent intent = new Intent(SearchActivity.this, EmailDetailActivity.class);
                intent.putExtra(EmailDetailActivity.EXTRA_EMAIL_TYPE, folder);
                intent.putExtra(EmailDetailActivity.EXTRA_EMAIL_ID, results.get(position).getMessageNum());
                intent.putExtra(EmailDetailActivity.EXTRA_POSITION, position);
                intent.putStringArrayListExtra(EmailDetailActivity.EXTRA_MESSAGE_NUM_LIST, messageNums);
                startActivity(intent);
            }
        });
        ((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is trimmed and lower-cased with Locale.ROOT, matching the case folding
                // filter applies to the subject and sender.
                filter(s.toString().trim().toLowerCase(Locale.ROOT));
            }
        });
        findViewById(R.id.tv_search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_email_search;
    }

    @Override
    protected void initData() {
    }

    /**
     * results is the adapter's own list, so it is cleared and refilled in place and never
     * replaced. Empty text leaves it empty rather than showing every mail. For example, typing "
     * Rep " searches for "rep" and matches a subject "Re: Report".
     */
    private void filter(String text) {
        results.clear();
        if (text.length() > 0) {
            for (Email email : folderEmails) {
                // A null subject or sender becomes "", so such a mail can still match on its other
                // field.
                String subject = email.getSubject() == null ? "" : email.getSubject();
                String from = email.getFrom() == null ? "" : email.getFrom().toUnicodeString();
                if (subject.toLowerCase(Locale.ROOT).contains(text) || from.toLowerCase(Locale.ROOT).contains(text)) {
                    results.add(email);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
