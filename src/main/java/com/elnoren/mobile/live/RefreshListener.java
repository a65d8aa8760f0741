/*
 * Pulling down from the top loads the messages before the oldest shown one, starting from
 * lastMessageId. loadingMore stops a second pull from starting another load until
 * ScrollToBottomTask clears it. Pull-up does nothing, since the list only pulls from the start.
 */
package com.elnoren.mobile.live;

import android.widget.ListView;

import com.gartetor.refresh.PullToRefreshBase;

class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final LiveChatFragment fragment;

    RefreshListener(LiveChatFragment liveChatFragment) {
        fragment = liveChatFragment;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
        if (!fragment.loadingMore) {
            fragment.loadingMore = true;
            fragment.loadMessages(fragment.lastMessageId);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {

    }
}
