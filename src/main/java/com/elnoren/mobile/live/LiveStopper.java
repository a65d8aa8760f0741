package com.elnoren.mobile.live;

/**
 * Stops a live: ends its status reports, then lets the callback release the pusher.
 */
class LiveStopper {
    interface Callback {
        void onStopped();
    }

    private final LiveController controller;

    LiveStopper(LiveController controller) {
        this.controller = controller;
    }

    void stop(Callback callback) {
        controller.reporting = false;
        controller.statusHandler.removeCallbacksAndMessages(null);
        callback.onStopped();
    }
}
