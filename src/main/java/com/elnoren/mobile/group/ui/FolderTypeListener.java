/*
 * Keeps the folder-creation activity's folderType field in step with the radio group's checked
 * button.
 */
package com.elnoren.mobile.group.ui;

import android.widget.RadioGroup;

import com.elnoren.mobile.R;

class FolderTypeListener implements RadioGroup.OnCheckedChangeListener {
    final TopicCreateFolderActivity activity;

    FolderTypeListener(TopicCreateFolderActivity topicCreateFolderActivity) {
        this.activity = topicCreateFolderActivity;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Only rbPublic gives 1. Every other checked id, including -1 when the group's selection
        // is cleared, gives 2.
        if (checkedId == R.id.rbPublic) {
            this.activity.folderType = 1;
        } else {
            this.activity.folderType = 2;
        }
    }
}
