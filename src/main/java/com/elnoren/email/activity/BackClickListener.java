package com.elnoren.email.activity;

import android.view.View;

/**
 * The title bar's back arrow: same as the back key.
 */
class BackClickListener implements View.OnClickListener {

    final BaseEmailActivity activity;

    BackClickListener(BaseEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
