/*
 * Reads the folder name from the text field, trimmed, and refuses an empty one with a toast.
 * Otherwise it posts the group id, name and current folderType to the create-folder URL and parses
 * the answer as a TopicFolder. On result 1 the screen ends with RESULT_OK carrying that folder.
 * Otherwise the server error is shown and the screen stays open.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.elnoren.core.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.gartetor.task.TDataTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ToastUtil;

/**
 * Creates a topic folder in the group of the "groupInfo" extra: a name and public (1) or
 * private (2). The new folder comes back under "folder".
 */
public class TopicCreateFolderActivity extends BaseActivity {
    /**
     * Package-private and starting at 1. FolderTypeListener, given this activity, is set on the
     * radio group, and whatever value this holds when create runs is what gets sent.
     */
    int folderType = 1;
    private Group group;
    private EditText etName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_create_folder);
        // Unlike the other screens, groupInfo is a direct Parcelable extra here, not inside an
        // "args" bundle. create dereferences it, so the caller must supply it.
        group = getIntent().getParcelableExtra("groupInfo");
        etName = findViewById(R.id.etFolderName);
        ((RadioGroup) findViewById(R.id.rgFolderType)).setOnCheckedChangeListener(new FolderTypeListener(this));
        findViewById(R.id.btnCreate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create();
            }
        });
    }

    private void create() {
        String name = etName.getText().toString().trim();
        if (name.isEmpty()) {
            ToastUtil.showToast(this, R.string.topic_folder_name_empty);
            return;
        }
        new TDataTask<>(this, ApiUrls.getCreateTopicFolderUrl(), ApiUrls.buildParams(
                new String[]{"groupId", "name", "type"}, new Object[]{group.getId(), name, folderType}),
                TopicFolder.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object obj) {
                TData<TopicFolder> data = (TData<TopicFolder>) obj;
                if (data.getResult() == 1) {
                    setResult(RESULT_OK, new Intent().putExtra("folder", data.getData()));
                    finish();
                } else {
                    ToastUtil.showToast(TopicCreateFolderActivity.this, data.getErrorMsg());
                }
            }
        }).execute();
    }
}
