/*
 * Opens LoginInfoActivity for a tapped sender name, passing the puid and uid of the adapter's last
 * loaded contact and a showUnit flag. The activity is started from the adapter's context.
 */
package com.elnoren.mobile.live;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.elnoren.mobile.login.ui.LoginInfoActivity;

class ProfileClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;

    ProfileClickListener(ChatMessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Intent infoIntent = new Intent(adapter.context, LoginInfoActivity.class);
        infoIntent.putExtra("puid", adapter.contact.getPuid());
        infoIntent.putExtra("uid", adapter.contact.getUid());
        infoIntent.putExtra("showUnit", TextUtils.equals("source", "zhuanti") ? 1 : 0);
        adapter.context.startActivity(infoIntent);
    }
}
