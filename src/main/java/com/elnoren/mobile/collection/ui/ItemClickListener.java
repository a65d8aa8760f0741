/*
 * Click handler for a row's cancel control that hands its entry to the adapter's listener; the
 * listener is read at click time, and a null listener makes the tap do nothing.
 */
package com.elnoren.mobile.collection.ui;

import android.view.View;

import com.elnoren.mobile.collection.bean.CollectionInfo;

class ItemClickListener implements View.OnClickListener {

    final CollectionAdapter adapter;
    final CollectionInfo item;

    ItemClickListener(CollectionAdapter adapter, CollectionInfo item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onCollectionAction(item);
        }
    }
}
