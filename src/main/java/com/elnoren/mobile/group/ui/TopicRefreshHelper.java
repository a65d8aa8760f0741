/*
 * Connects a SwipeRefreshLayout to the caller's own listener. The constructor registers itself
 * with the layout, and each pull is passed straight on. The caller must call onRefreshComplete to
 * hide the spinner.
 */
package com.elnoren.mobile.group.ui;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull to refresh on the topic's list.
 */
class TopicRefreshHelper implements SwipeRefreshLayout.OnRefreshListener {

    interface OnRefreshListener {
        void onRefresh();
    }

    private final SwipeRefreshLayout layout;
    private final OnRefreshListener listener;

    TopicRefreshHelper(SwipeRefreshLayout layout, OnRefreshListener listener) {
        this.layout = layout;
        this.listener = listener;
        layout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        listener.onRefresh();
    }

    void onRefreshComplete() {
        layout.setRefreshing(false);
    }
}
