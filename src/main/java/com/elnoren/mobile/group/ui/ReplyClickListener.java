/*
 * Click handler held by the fragment's ReplyHolder. Every click calls the fragment's onReplyClick,
 * the same method ReplyPanelClickListener calls.
 */
package com.elnoren.mobile.group.ui;

import android.view.View;

class ReplyClickListener implements View.OnClickListener {
    final TopicDetailFragment.ReplyHolder owner;

    ReplyClickListener(TopicDetailFragment.ReplyHolder replyHolder) {
        this.owner = replyHolder;
    }

    @Override
    public void onClick(View view) {
        this.owner.fragment.onReplyClick();
    }
}
