/*
 * Dialog button handler that has the fragment delete the item whose id was captured at
 * construction. Which button was pressed is not checked.
 */
package com.elnoren.mobile.group.ui;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final TopicDetailFragment fragment;
    final String itemId;

    DeleteConfirmListener(TopicDetailFragment topicDetailFragment, String itemId) {
        this.fragment = topicDetailFragment;
        this.itemId = itemId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.deleteItem(this.itemId);
    }
}
