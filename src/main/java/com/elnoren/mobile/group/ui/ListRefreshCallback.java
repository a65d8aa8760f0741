/*
 * Passes the refresh helper's onRefresh callback straight to the fragment's refresh method, with
 * no logic of its own.
 */
package com.elnoren.mobile.group.ui;

class ListRefreshCallback implements TopicRefreshHelper.OnRefreshListener {
    final TopicDetailFragment fragment;

    ListRefreshCallback(TopicDetailFragment topicDetailFragment) {
        this.fragment = topicDetailFragment;
    }

    @Override
    public void onRefresh() {
        fragment.refresh();
    }
}
