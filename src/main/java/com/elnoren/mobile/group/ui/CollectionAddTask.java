/*
 * Handles the reply to an add-to-collection request for a topic detail fragment. While the hosting
 * activity is alive, it hides the progress view. On result code 1 it marks the item collected and
 * reports the new entry back through the fragment's result intent.
 */
package com.elnoren.mobile.group.ui;

import android.view.View;

import com.elnoren.mobile.collection.bean.CollectionInfo;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ActivityUtil;

class CollectionAddTask extends TaskCallback {
    final TopicDetailFragment fragment;
    final CollectionInfo info;

    CollectionAddTask(TopicDetailFragment topicDetailFragment, CollectionInfo collectionInfo) {
        this.fragment = topicDetailFragment;
        this.info = collectionInfo;
    }

    @Override
    public void onPostExecute(Object obj) {
        // Nothing is done while the activity is finishing, so the views of a closing screen are
        // never touched.
        if (!ActivityUtil.isFinishing(fragment.activity)) {
            TData tData = (TData) obj;
            fragment.progressView.setVisibility(View.GONE);
            if (tData.getResult() == 1) {
                fragment.updateCollectState(true, ((CollectionInfo) tData.getData()).getId());
                // The returned data's id and insert time are copied onto the caller's info object,
                // which then goes into the result intent under "add".
                this.info.setId(((CollectionInfo) tData.getData()).getId());
                this.info.setInsertTime(((CollectionInfo) tData.getData()).getInsertTime());
                fragment.resultIntent.putExtra("add", this.info);
            }
        }
    }
}
