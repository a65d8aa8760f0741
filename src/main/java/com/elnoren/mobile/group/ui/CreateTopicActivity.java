/*
 * Shows the target group and, if given, the folder, takes a title and body, and posts them to the
 * create-topic URL together with the group id, folder id and source code. On result 1 the server's
 * message is shown and the screen closes. Otherwise the error is shown and the typed text stays
 * for another try.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.core.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.gartetor.task.TDataTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ToastUtil;

/**
 * Writes a topic in the group (and folder) of the "args" extra and posts it.
 */
public class CreateTopicActivity extends BaseActivity {
    private Group group;
    private TopicFolder folder;
    private int source;
    private EditText etTitle;
    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_topic);
        // args and its "groupInfo" entry must be present, because both are dereferenced without
        // checks here and in send. "folder" may be missing.
        Bundle args = getIntent().getBundleExtra("args");
        group = args.getParcelable("groupInfo");
        folder = args.getParcelable("folder");
        // getInt yields 0 when "source" is absent.
        source = args.getInt("source");
        ((TextView) findViewById(R.id.tvGroup)).setText(group.getName());
        if (folder != null) {
            ((TextView) findViewById(R.id.tvFolder)).setText(getString(R.string.webapp_topic_folder, folder.getId()));
        }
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
        String url = ApiUrls.getCreateTopicUrl();
        // Without a folder, folderId is sent as 0. The response is parsed as a Topic, but only its
        // result code and messages are used.
        new TDataTask<>(this, url, ApiUrls.buildParams(
                new String[]{"groupId", "folderId", "source", "title", "content"},
                new Object[]{group.getId(), folder == null ? 0 : folder.getId(), source,
                        etTitle.getText().toString(), etContent.getText().toString()}),
                Topic.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                TData data = (TData) result;
                if (data.getResult() == 1) {
                    ToastUtil.showToast(CreateTopicActivity.this, data.getMsg());
                    finish();
                } else {
                    ToastUtil.showToast(CreateTopicActivity.this, data.getErrorMsg());
                }
            }
        }).execute();
    }
}
