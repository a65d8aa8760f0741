/*
 * Holds a group's numeric id and name and carries them across Android parcels. writeToParcel
 * writes the id and then the name, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group (circle) that topics belong to.
 */
public class Group implements Parcelable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public Group() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Swapping the two reads would misread the
     * int and the string.
     */
    protected Group(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel source) {
            return new Group(source);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
