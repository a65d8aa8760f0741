package com.elnoren.mobile.live;

import android.os.Bundle;

import com.elnoren.core.BaseActivity;
import com.elnoren.mobile.ApiUrls;

/**
 * The live broadcast screen: pushes the stream of the "streamName" and "vdoid" extras as the
 * signed-in user ("userName", "iconUrl") under a LiveController. Its close button asks to stop;
 * the screen ends when the live stops.
 */
public class LivePushActivity extends BaseActivity implements LiveController.LiveListener, LiveController.OperationListener {
    LiveController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new LiveController(this);
        setContentView(controller);
        LiveParams params = new LiveParams();
        params.setStreamName(getIntent().getStringExtra("streamName"));
        params.setVdoid(getIntent().getStringExtra("vdoid"));
        controller.liveListener = this;
        controller.operationListener = this;
        controller.startLive(ApiUrls.getUserId(this), new LiveController.UserInfo(getIntent().getStringExtra("iconUrl"),
                getIntent().getStringExtra("userName")), params);
    }

    @Override
    public void onOperate(int operation, LiveParams params) {
        controller.confirmStop();
    }

    @Override
    public void onLiveStopped(LiveParams session) {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (controller.living) {
            controller.stopLive();
        }
        super.onDestroy();
    }
}
