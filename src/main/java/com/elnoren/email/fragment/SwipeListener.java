/*
 * Sets the fragment's isLoading flag for the whole span of a row swipe, so code that checks it
 * leaves rows alone while the user drags one.
 */
package com.elnoren.email.fragment;

import com.elnoren.email.pulltorefrsh.library.PullToRefreshSwipeMenuListView;

/**
 * Holds back single-row refreshes while a row is being swiped.
 */
class SwipeListener implements PullToRefreshSwipeMenuListView.OnSwipeListener {

    final EmailPullFragment fragment;

    SwipeListener(EmailPullFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSwipeStart(int position) {
        // The list reports the adapter position, with headers already subtracted.
        fragment.isLoading = true;
    }

    @Override
    public void onSwipeEnd(int position) {
        fragment.isLoading = false;
    }
}
