/*
 * Wraps the controller's refreshStatus call as a Runnable so it can be scheduled.
 */
package com.elnoren.mobile.live;

class ControllerTaskRunner implements Runnable {
    final LiveController controller;

    ControllerTaskRunner(LiveController liveController) {
        controller = liveController;
    }

    @Override
    public void run() {
        controller.refreshStatus();
    }
}
