/*
 * Handles the reply to a remove-from-collection request. It hides the progress view, and on result
 * code 1 it clears the collected state and records the removed item id.
 */
package com.elnoren.mobile.group.ui;

import android.view.View;

import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ActivityUtil;

class CollectionRemoveTask extends TaskCallback {
    final TopicDetailFragment fragment;
    final String itemId;

    CollectionRemoveTask(TopicDetailFragment topicDetailFragment, String itemId) {
        this.fragment = topicDetailFragment;
        this.itemId = itemId;
    }

    @Override
    public void onPostExecute(Object obj) {
        if (!ActivityUtil.isFinishing(fragment.activity)) {
            fragment.progressView.setVisibility(View.GONE);
            if (((TData) obj).getResult() == 1) {
                // The id passed is null, and the "remove" extra carries this task's item id for
                // whoever reads the result intent.
                fragment.updateCollectState(false, null);
                fragment.resultIntent.putExtra("remove", this.itemId);
            }
        }
    }
}
