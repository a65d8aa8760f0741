/*
 * On each network change, schedules a NetworkStatusCheck on the fragment's handler.
 */
package com.elnoren.mobile.group.ui;

import com.elnoren.mobile.group.NetWorkChangeReceiver;

class NetworkChangeRefresher implements NetWorkChangeReceiver.OnNetworkChangeListener {
    final TopicDetailFragment fragment;

    NetworkChangeRefresher(TopicDetailFragment topicDetailFragment) {
        this.fragment = topicDetailFragment;
    }

    @Override
    public void onNetworkChange() {
        // The check runs 1500 ms later and reads the connection state as it is then. Each change
        // posts its own check.
        this.fragment.handler.postDelayed(new NetworkStatusCheck(this), 1500);
    }
}
