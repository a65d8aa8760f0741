/*
 * Simulates a click on the list's first row, passing its view, position 0 and item id, so the item
 * click listener selects it.
 */
package com.elnoren.email.activity;

class AccountAutoSelectRunnable implements Runnable {

    final DeleteAccountActivity activity;

    AccountAutoSelectRunnable(DeleteAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.accountListView.performItemClick(activity.accountListView.getChildAt(0), 0, activity.accountListView.getItemIdAtPosition(0));
    }
}
