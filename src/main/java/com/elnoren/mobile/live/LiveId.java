package com.elnoren.mobile.live;

/**
 * The stream name and video id of one live stream shown on a screen.
 */
public class LiveId {
    private String streamName;
    private String vdoid;

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public void setVdoid(String vdoid) {
        this.vdoid = vdoid;
    }
}
