/*
 * A course attachment, passed between components as a Parcelable. The Parcel constructor reads the
 * seven fields in exactly the order writeToParcel writes them, so a new field must go in the same
 * position in both. description travels as a Serializable HashMap, so its values must themselves
 * be serializable. liveParams has no setter and is only filled when read from a parcel. Only type,
 * title and liveParams can be read back through getters.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.live.LiveParams;

import java.util.HashMap;

/**
 * A course or live-stream attachment; type 4 is a live stream with its LiveParams.
 */
public class AttChatCourse implements Parcelable {
    private int type;
    private int toolbarType;
    private String title;
    private String subTitle;
    private String logo;
    private HashMap<String, Object> description;
    private LiveParams liveParams;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setDescription(HashMap<String, Object> description) {
        this.description = description;
    }

    public LiveParams getLiveParams() {
        return liveParams;
    }

    public AttChatCourse() {
    }

    protected AttChatCourse(Parcel in) {
        this.type = in.readInt();
        this.toolbarType = in.readInt();
        this.title = in.readString();
        this.subTitle = in.readString();
        this.logo = in.readString();
        // Unchecked cast: readSerializable returns whatever object was written in this slot.
        this.description = (HashMap<String, Object>) in.readSerializable();
        // LiveParams' class loader is passed so the nested Parcelable can be rebuilt; a null
        // written by writeParcelable comes back as null.
        this.liveParams = in.readParcelable(LiveParams.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.toolbarType);
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeString(this.logo);
        dest.writeSerializable(this.description);
        dest.writeParcelable(this.liveParams, flags);
    }

    /**
     * Parcelable needs this static CREATOR field to rebuild objects from a parcel.
     */
    public static final Creator<AttChatCourse> CREATOR = new Creator<AttChatCourse>() {
        @Override
        public AttChatCourse createFromParcel(Parcel source) {
            return new AttChatCourse(source);
        }

        @Override
        public AttChatCourse[] newArray(int size) {
            return new AttChatCourse[size];
        }
    };
}
