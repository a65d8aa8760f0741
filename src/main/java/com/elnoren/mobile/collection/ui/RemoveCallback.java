/*
 * Finishes a cancel request on the list screen. A result code of 1 removes the entry from the
 * fragment's data and redraws the list, and any other code leaves the list unchanged.
 */
package com.elnoren.mobile.collection.ui;

import com.elnoren.mobile.collection.bean.CollectionInfo;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TData;

class RemoveCallback extends TaskCallbackAdapter {

    final CollectionListFragment fragment;
    final CollectionInfo info;

    RemoveCallback(CollectionListFragment fragment, CollectionInfo info) {
        this.fragment = fragment;
        this.info = info;
    }

    @Override
    public void onPostExecute(Object result) {
        TData data = (TData) result;
        if (data.getResult() == 1) {
            // Removal relies on CollectionInfo.equals, so the first entry with the same id is
            // removed even when it is a different instance.
            fragment.dataList.remove(info);
            fragment.listAdapter.notifyDataSetChanged();
        }
    }
}
