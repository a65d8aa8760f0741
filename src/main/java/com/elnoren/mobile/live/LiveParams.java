/*
 * Parcelable holder of a live stream's name and video id, so it can travel in an Intent or Bundle.
 */
package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The stream of a live attachment.
 */
public class LiveParams implements Parcelable {
    private String streamName;
    private String vdoid;

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public void setVdoid(String vdoid) {
        this.vdoid = vdoid;
    }

    public LiveParams() {
    }

    /**
     * Fields are read in the same order writeToParcel writes them. Changing one side alone would
     * shift or swap values.
     */
    protected LiveParams(Parcel in) {
        this.streamName = in.readString();
        this.vdoid = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.streamName);
        dest.writeString(this.vdoid);
    }

    /**
     * Parcel looks up this static CREATOR field by name to rebuild instances, so its name and
     * static final form are required.
     */
    public static final Creator<LiveParams> CREATOR = new Creator<LiveParams>() {
        @Override
        public LiveParams createFromParcel(Parcel source) {
            return new LiveParams(source);
        }

        @Override
        public LiveParams[] newArray(int size) {
            return new LiveParams[size];
        }
    };
}
