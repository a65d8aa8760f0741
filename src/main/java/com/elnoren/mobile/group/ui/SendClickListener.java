/*
 * Click handler held by the fragment's SendHolder. It calls the fragment's sendTopic on every
 * click.
 */
package com.elnoren.mobile.group.ui;

import android.view.View;

class SendClickListener implements View.OnClickListener {
    final TopicDetailFragment.SendHolder owner;

    SendClickListener(TopicDetailFragment.SendHolder sendHolder) {
        this.owner = sendHolder;
    }

    @Override
    public void onClick(View view) {
        this.owner.fragment.sendTopic();
    }
}
