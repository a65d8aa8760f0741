/*
 * Dialog button handler that holds the entry chosen for cancellation and passes it to the
 * fragment's removeCollection when clicked, ignoring which button was pressed.
 */
package com.elnoren.mobile.collection.ui;

import android.content.DialogInterface;

import com.elnoren.mobile.collection.bean.CollectionInfo;

class ConfirmRemoveListener implements DialogInterface.OnClickListener {

    final CollectionListFragment fragment;
    final CollectionInfo info;

    ConfirmRemoveListener(CollectionListFragment fragment, CollectionInfo info) {
        this.fragment = fragment;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.removeCollection(info);
    }
}
