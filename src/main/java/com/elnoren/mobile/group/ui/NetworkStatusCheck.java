/*
 * Delayed check posted by NetworkChangeRefresher. It shows a long toast with the connection-closed
 * message when neither Wi-Fi nor mobile data is connected.
 */
package com.elnoren.mobile.group.ui;

import com.elnoren.mobile.R;
import com.gartetor.util.HttpUtils;
import com.gartetor.util.ToastUtil;

class NetworkStatusCheck implements Runnable {
    final NetworkChangeRefresher parent;

    NetworkStatusCheck(NetworkChangeRefresher networkChangeRefresher) {
        this.parent = networkChangeRefresher;
    }

    @Override
    public void run() {
        // Both links must be down for the toast. If several changes happen, each queued check can
        // show it again.
        if (!HttpUtils.isWifiConnected(parent.fragment.activity) && !HttpUtils.isMobileConnected(parent.fragment.activity)) {
            ToastUtil.showLongToast(parent.fragment.activity, parent.fragment.getString(R.string.net_connection_closed_message));
        }
    }
}
