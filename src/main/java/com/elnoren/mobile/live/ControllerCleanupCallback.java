/*
 * Runs when LiveStopper reports the stream stopped: clears the living flag and pending timer work,
 * then stops, releases and destroys the pusher in that order. It tells the live listener, if set,
 * which session ended, and only afterwards drops the session.
 */
package com.elnoren.mobile.live;

class ControllerCleanupCallback implements LiveStopper.Callback {
    final LiveController controller;

    ControllerCleanupCallback(LiveController liveController) {
        controller = liveController;
    }

    @Override
    public void onStopped() {
        controller.living = false;
        controller.timerHandler.removeCallbacksAndMessages(null);
        controller.livePusher.stop();
        controller.livePusher.release();
        controller.livePusher.destroy();
        if (controller.liveListener != null) {
            controller.liveListener.onLiveStopped(controller.liveSession);
        }
        controller.liveSession = null;
    }
}
