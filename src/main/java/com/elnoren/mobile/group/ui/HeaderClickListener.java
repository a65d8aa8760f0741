/*
 * Click handler held by the fragment's TopicHeaderHolder. It forwards every click to the
 * fragment's onInfoClick, whichever view was clicked.
 */
package com.elnoren.mobile.group.ui;

import android.view.View;

class HeaderClickListener implements View.OnClickListener {
    final TopicDetailFragment.TopicHeaderHolder owner;

    HeaderClickListener(TopicDetailFragment.TopicHeaderHolder topicHeaderHolder) {
        this.owner = topicHeaderHolder;
    }

    @Override
    public void onClick(View view) {
        this.owner.fragment.onInfoClick();
    }
}
