/*
 * Handles the reply to a cancel-collection request. On result 1 it stores the id under "remove" in
 * the owner's result intent and sets RESULT_OK, then reports to the page.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ActivityUtil;

class RemoveCollectionCallback extends TaskCallback {
    final CollectionJsProtocol outer;
    final String itemId;

    RemoveCollectionCallback(CollectionJsProtocol outer, String itemId) {
        this.outer = outer;
        this.itemId = itemId;
    }

    @Override
    public void onPostExecute(Object o) {
        TData result = (TData) o;
        // When the activity is finishing, nothing runs, including the reply to the page.
        if (ActivityUtil.isFinishing(outer.activity)) {
            return;
        }
        if (result.getResult() == 1) {
            outer.resultIntent.putExtra("remove", itemId);
            outer.activity.setResult(Activity.RESULT_OK, outer.resultIntent);
        }

        // The collected state is the opposite of success: result 1 sends (0, 1, id) and result 0
        // sends (1, 0, id).
        outer.sendCollectionResult(
                result.getResult() == 1 ? 0 : 1,
                result.getResult(),
                itemId);
    }
}
