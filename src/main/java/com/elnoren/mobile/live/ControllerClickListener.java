/*
 * Forwards a click to the controller's operation listener, if one is set, passing -1 and the
 * current live parameters.
 */
package com.elnoren.mobile.live;

import android.view.View;

class ControllerClickListener implements View.OnClickListener {
    final LiveController controller;

    ControllerClickListener(LiveController liveController) {
        controller = liveController;
    }

    @Override
    public void onClick(View view) {
        if (controller.operationListener != null) {
            controller.operationListener.onOperate(-1, controller.liveParams);
        }
    }
}
