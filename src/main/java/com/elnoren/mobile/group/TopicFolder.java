/*
 * Holds a folder's id, name and type and passes them through Android parcels, written and read in
 * the order id, name, type.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A folder that groups topics; type 1 is public, 2 private.
 */
public class TopicFolder implements Parcelable {
    private int id;
    private String name;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public TopicFolder() {
    }

    /**
     * Must read in writeToParcel's order. type has no getter, so the parcel is the only way its
     * value leaves this class.
     */
    protected TopicFolder(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.type);
    }

    public static final Creator<TopicFolder> CREATOR = new Creator<TopicFolder>() {
        @Override
        public TopicFolder createFromParcel(Parcel source) {
            return new TopicFolder(source);
        }

        @Override
        public TopicFolder[] newArray(int size) {
            return new TopicFolder[size];
        }
    };
}
