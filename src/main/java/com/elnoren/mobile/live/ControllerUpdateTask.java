/*
 * Wraps the controller's updateViews call as a Runnable so it can be scheduled.
 */
package com.elnoren.mobile.live;

class ControllerUpdateTask implements Runnable {
    final LiveController controller;

    ControllerUpdateTask(LiveController liveController) {
        controller = liveController;
    }

    @Override
    public void run() {
        controller.updateViews();
    }
}
