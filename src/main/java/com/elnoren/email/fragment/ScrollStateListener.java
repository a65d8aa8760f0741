/*
 * Sets the fragment's isLoading flag from the list's scroll state, so other code can check it
 * before updating rows.
 */
package com.elnoren.email.fragment;

import android.widget.AbsListView;

/**
 * Holds back single-row refreshes while the list scrolls.
 */
class ScrollStateListener implements AbsListView.OnScrollListener {

    final EmailPullFragment fragment;

    ScrollStateListener(EmailPullFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // True during both touch scrolling and flinging; false only once the list is idle.
        fragment.isLoading = scrollState != SCROLL_STATE_IDLE;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
