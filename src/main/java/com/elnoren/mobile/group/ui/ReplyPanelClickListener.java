/*
 * Click handler held by the fragment's ReplyPanelHolder. Every click calls the fragment's
 * onReplyClick, the same method ReplyClickListener calls.
 */
package com.elnoren.mobile.group.ui;

import android.view.View;

class ReplyPanelClickListener implements View.OnClickListener {
    final TopicDetailFragment.ReplyPanelHolder owner;

    ReplyPanelClickListener(TopicDetailFragment.ReplyPanelHolder replyPanelHolder) {
        this.owner = replyPanelHolder;
    }

    @Override
    public void onClick(View view) {
        this.owner.fragment.onReplyClick();
    }
}
