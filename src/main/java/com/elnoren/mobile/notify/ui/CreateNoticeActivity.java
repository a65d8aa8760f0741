/*
 * Shows the people from the "selPersonInfo" extra and the subjects from the "selSubjectItems"
 * extra as comma-joined name labels, and keeps their uids for sending. The send button posts the
 * receivers, subjects, title and content as one form. On result 1 the server's message is toasted
 * and the screen closes. On any other result the error message is toasted and the screen stays
 * open, so the user can send again.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.core.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.gartetor.task.TDataTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes a notice to the chosen people ("selPersonInfo") and subjects ("selSubjectItems") and sends it.
 */
public class CreateNoticeActivity extends BaseActivity {
    /**
     * Filled only in onCreate and read by send(), which joins them with plain commas: uids "7" and
     * "9" go out as "7,9".
     */
    private final List<String> uids = new ArrayList<>();
    private final List<String> subjectIds = new ArrayList<>();
    private EditText etTitle;
    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_notice);
        // Either extra may be absent. A null leaves its id list empty and its label blank, and the
        // notice is still sendable.
        SelPersonInfo persons = getIntent().getParcelableExtra("selPersonInfo");
        ArrayList<ContactPersonInfo> subjects = getIntent().getParcelableArrayListExtra("selSubjectItems");
        List<String> names = new ArrayList<>();
        if (persons != null) {
            for (ContactPersonInfo person : persons.getItems()) {
                uids.add(person.getUid());
                names.add(person.getName());
            }
        }
        ((TextView) findViewById(R.id.tvReceivers)).setText(TextUtils.join(", ", names));
        // The same names list is reused for the subjects label; without this clear, the receiver
        // names would show again among the subjects.
        names.clear();
        if (subjects != null) {
            for (ContactPersonInfo subject : subjects) {
                subjectIds.add(subject.getUid());
                names.add(subject.getName());
            }
        }
        ((TextView) findViewById(R.id.tvSubjects)).setText(TextUtils.join(", ", names));
        etTitle = findViewById(R.id.etTitle);
        etContent = findViewById(R.id.etContent);
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // Title and content are read when the button is tapped, so empty fields go out as empty
        // strings. The reply is parsed as TData of Map.
        new TDataTask<>(this, ApiUrls.getSendNoticeUrl(this), ApiUrls.buildParams(
                new String[]{"toUids", "subjects", "title", "content"},
                new Object[]{TextUtils.join(",", uids), TextUtils.join(",", subjectIds),
                        etTitle.getText().toString(), etContent.getText().toString()}),
                Map.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                TData data = (TData) result;
                // Only result 1 counts as success; any failure inside TDataTask arrives here as
                // result 0 with its error message.
                if (data.getResult() == 1) {
                    ToastUtil.showToast(CreateNoticeActivity.this, data.getMsg());
                    finish();
                } else {
                    ToastUtil.showToast(CreateNoticeActivity.this, data.getErrorMsg());
                }
            }
        }).execute();
    }
}
