/*
 * Applies the answer of a collection-status query to the fragment, reading only the first entry of
 * the returned list.
 */
package com.elnoren.mobile.group.ui;

import com.elnoren.mobile.collection.bean.CollectionInfo;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TDataList;
import com.gartetor.util.ActivityUtil;

class CollectionQueryTask extends TaskCallback {
    final TopicDetailFragment fragment;

    CollectionQueryTask(TopicDetailFragment topicDetailFragment) {
        this.fragment = topicDetailFragment;
    }

    @Override
    public void onPostExecute(Object obj) {
        boolean collected = false;
        if (!ActivityUtil.isFinishing(this.fragment.activity)) {
            TDataList tDataList = (TDataList) obj;
            if (tDataList.getResult() == 1) {
                // Only entry 0 is read. With result 1 the list must hold at least one item, or
                // get(0) throws.
                CollectionInfo collectionInfo = (CollectionInfo) tDataList.getData().getList().get(0);
                // A collected value of 1 gives true and any other value gives false. The entry's
                // id is passed to the fragment in both cases.
                if (collectionInfo.getCollected() == 1) {
                    collected = true;
                }
                this.fragment.updateCollectState(collected, collectionInfo.getId());
            }
        }
    }
}
