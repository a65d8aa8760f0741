/*
 * Forwards each broadcast it receives to the listener given at construction without looking at the
 * intent, so the listener runs for whatever actions the receiver was registered for.
 */
package com.elnoren.mobile.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears connectivity changes (register it for ConnectivityManager.CONNECTIVITY_ACTION).
 */
public class NetWorkChangeReceiver extends BroadcastReceiver {

    public interface OnNetworkChangeListener {
        void onNetworkChange();
    }

    private final OnNetworkChangeListener listener;

    public NetWorkChangeReceiver(OnNetworkChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onNetworkChange();
    }
}
