/*
 * Routes four broadcast actions to the fragment: detail and batch refreshes pass the intent on,
 * the all-read action calls markAllRead, and a reply refresh applies a single change for one
 * message number.
 */
package com.elnoren.email.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PullBroadcastReceiver extends BroadcastReceiver {

    final EmailPullFragment fragment;

    PullBroadcastReceiver(EmailPullFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("action_detail_refrsh_list".equals(action)) {
            fragment.handleSingleRefresh(intent);
            return;
        }

        if ("action_batch_refrsh_list".equals(action)) {
            fragment.dispatchBatchRefresh(intent);
            return;
        }

        if ("action_all_no_read".equals(action)) {
            fragment.markAllRead();
            return;
        }

        if ("action_reply_refresh_list".equals(action)) {
            // A missing msgNum extra gives 0.
            int msgNum = intent.getIntExtra("msgNum", 0);
            fragment.applySingleChange("action_reply_refresh_list", msgNum);
        }
    }
}
