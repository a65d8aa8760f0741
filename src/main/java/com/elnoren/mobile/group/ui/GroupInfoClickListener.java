/*
 * Opens the group of the fragment's current topic through GroupNavigator.
 */
package com.elnoren.mobile.group.ui;

import android.view.View;

import com.elnoren.mobile.group.branch.GroupNavigator;

class GroupInfoClickListener implements View.OnClickListener {
    final TopicDetailFragment fragment;

    GroupInfoClickListener(TopicDetailFragment topicDetailFragment) {
        this.fragment = topicDetailFragment;
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored until a topic with a group is set, so a tap before that data exists
        // does nothing.
        if (!(this.fragment.topic == null || this.fragment.topic.getGroup() == null)) {
            GroupNavigator.openGroup(this.fragment.getActivity(), this.fragment.topic.getGroup());
        }
    }
}
