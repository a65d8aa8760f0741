/*
 * Handles the reply to an add-to-collection request started by CollectionJsProtocol. On success it
 * copies the server's id and insert time onto the local info, stores it under "add" in the owner's
 * result intent and sets RESULT_OK, then reports to the page.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.collection.bean.CollectionInfo;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ActivityUtil;

class AddCollectionCallback extends TaskCallback {
    final CollectionJsProtocol outer;
    final CollectionInfo info;

    AddCollectionCallback(CollectionJsProtocol outer, CollectionInfo info) {
        this.outer = outer;
        this.info = info;
    }

    @Override
    public void onPostExecute(Object o) {
        TData result = (TData) o;
        // When the activity is finishing, nothing runs, including the reply to the page.
        if (ActivityUtil.isFinishing(outer.activity)) {
            return;
        }
        // Result code 1 counts as success, and the data is then cast to CollectionInfo.
        if (result.getResult() == 1) {
            info.setId(((CollectionInfo) result.getData()).getId());
            info.setInsertTime(((CollectionInfo) result.getData()).getInsertTime());
            outer.resultIntent.putExtra("add", info);
            outer.activity.setResult(Activity.RESULT_OK, outer.resultIntent);
        }
        // The result code is sent as both the collected state and the result. The id is the
        // server's only on success; otherwise it is whatever info already held.
        outer.sendCollectionResult(result.getResult(),
                result.getResult(),
                info.getId());
    }
}
