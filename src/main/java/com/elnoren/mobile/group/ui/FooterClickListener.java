/*
 * Click handler held by the fragment's TopicFooterHolder. It forwards every click to the
 * fragment's onFooterClick, whichever view was clicked.
 */
package com.elnoren.mobile.group.ui;

import android.view.View;

class FooterClickListener implements View.OnClickListener {
    final TopicDetailFragment.TopicFooterHolder owner;

    FooterClickListener(TopicDetailFragment.TopicFooterHolder topicFooterHolder) {
        this.owner = topicFooterHolder;
    }

    @Override
    public void onClick(View view) {
        this.owner.fragment.onFooterClick();
    }
}
