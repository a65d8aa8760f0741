/*
 * Overlay view for an outgoing live broadcast. startLive stores the user and stream, starts the
 * pusher, sets the living and reporting flags, records the start time, and then starts the clock
 * and the status upload. Stopping goes through LiveStopper, which clears reporting and
 * statusHandler before its callback runs. The package-visible fields are shared with the helper
 * listeners and tasks built around this controller.
 */
package com.elnoren.mobile.live;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.stub.LivePusher;

/**
 * The controls over a live being pushed: a tap shows or hides them; while live, the elapsed time
 * is shown and the view status is reported every 10 s; the close button asks the operation
 * listener (operation -1).
 */
public class LiveController extends FrameLayout {

    public interface LiveListener {
        void onLiveStopped(LiveParams session);
    }

    public interface OperationListener {
        void onOperate(int operation, LiveParams params);
    }

    public static class UserInfo {
        private final String avatarUrl;
        private final String realName;

        public UserInfo(String avatarUrl, String realName) {
            this.avatarUrl = avatarUrl;
            this.realName = realName;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getRealName() {
            return realName;
        }
    }

    boolean living;
    boolean reporting;
    boolean firstReport = true;
    String puid;
    UserInfo userInfo;
    LiveParams liveParams;
    /** The params of the running live; null once stopped. */
    LiveParams liveSession;
    LivePusher livePusher = new LivePusher();
    LiveListener liveListener;
    OperationListener operationListener;
    Handler timerHandler = new Handler();
    Handler statusHandler = new Handler();
    Runnable statusReportRunnable = new ControllerTaskRunner(this);
    private final Runnable updateTask = new ControllerUpdateTask(this);
    private final View controls;
    private final TextView timeView;
    private long startTime;

    public LiveController(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_live_controller, this);
        controls = findViewById(R.id.live_controls);
        timeView = (TextView) findViewById(R.id.live_time);
        setOnClickListener(new ToggleClickListener(this));
        findViewById(R.id.live_close).setOnClickListener(new ControllerClickListener(this));
    }

    public void startLive(String puid, UserInfo userInfo, LiveParams params) {
        this.puid = puid;
        this.userInfo = userInfo;
        liveParams = params;
        // Both fields get the same params; liveSession is the one refreshStatus reads.
        liveSession = params;
        livePusher.start();
        living = true;
        reporting = true;
        // elapsedRealtime keeps counting through sleep and ignores changes to the wall clock, so
        // the shown duration stays steady.
        startTime = SystemClock.elapsedRealtime();
        // startTime and liveSession must be set before these two calls, because updateViews and
        // refreshStatus read them.
        updateViews();
        refreshStatus();
    }

    void toggle() {
        // Flips only the inner controls; the overlay itself stays visible, so it still receives
        // taps.
        controls.setVisibility(controls.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    void refreshStatus() {
        // Needs a live session; both the stream name and the video id go to the upload task.
        new UploadStreamTask(this).execute(liveSession.getStreamName(), liveSession.getVdoid());
    }

    void updateViews() {
        // Milliseconds are cut to whole seconds for formatElapsedTime; for example 125000 ms gives
        // 125 s, shown as 02:05.
        timeView.setText(DateUtils.formatElapsedTime((SystemClock.elapsedRealtime() - startTime) / 1000));
        // Each call schedules a single tick of updateTask one second later on timerHandler.
        timerHandler.postDelayed(updateTask, 1000);
    }

    /** Asks before stopping; stopping tells the live listener. */
    public void confirmStop() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.live_stop_confirm)
                .setPositiveButton(R.string.live_stop, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopLive();
                    }
                })
                .setNegativeButton(R.string.live_cancel, new DismissDialogListener(this))
                .show();
    }

    public void stopLive() {
        // The stopper clears reporting and any pending status posts first, then runs the cleanup
        // callback.
        new LiveStopper(this).stop(new ControllerCleanupCallback(this));
    }
}
