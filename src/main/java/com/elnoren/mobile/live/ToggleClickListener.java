/*
 * Click handler that calls the controller's toggle and ignores the clicked view.
 */
package com.elnoren.mobile.live;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final LiveController controller;

    ToggleClickListener(LiveController liveController) {
        controller = liveController;
    }

    @Override
    public void onClick(View view) {
        controller.toggle();
    }
}
