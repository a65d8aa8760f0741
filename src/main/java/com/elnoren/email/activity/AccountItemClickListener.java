/*
 * Records which account row the user tapped, highlighting it in the adapter and storing its User
 * for the delete confirmation to read.
 */
package com.elnoren.email.activity;

import android.view.View;
import android.widget.AdapterView;

import com.elnoren.email.bean.User;

class AccountItemClickListener implements AdapterView.OnItemClickListener {

    final DeleteAccountActivity activity;

    AccountItemClickListener(DeleteAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An absent or empty adapter leaves the previous selection in place.
        if (activity.accountAdapter != null && activity.accountAdapter.getCount() > 0) {
            activity.accountAdapter.setSelectedPosition(position);
            activity.selectedUser = (User) activity.accountAdapter.getItem(position);
        }
    }
}
