/*
 * Ends the pull-to-refresh, clears loadingMore so another pull can load, and selects row 0 of the
 * list.
 */
package com.elnoren.mobile.live;

class ScrollToBottomTask implements Runnable {
    final LiveChatFragment fragment;

    ScrollToBottomTask(LiveChatFragment liveChatFragment) {
        fragment = liveChatFragment;
    }

    @Override
    public void run() {
        fragment.refreshList.onRefreshComplete();
        fragment.loadingMore = false;
        fragment.listView.setSelection(0);
    }
}
