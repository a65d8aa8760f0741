/*
 * Parcelable note data for passing between screens: cid, title, text, image list and creator name.
 * Only cid and title have setters.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A note as an attachment: its cid, text, images and creator.
 */
public class AttNote implements Parcelable {
    private String cid;
    private String title;
    private String contentTxt;
    /**
     * May be null; writeStringList and createStringArrayList both carry null through the parcel.
     */
    private List<String> images;
    private String creatorName;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContentTxt() {
        return contentTxt;
    }

    public List<String> getImages() {
        return images;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public AttNote() {
    }

    protected AttNote(Parcel in) {
        this.cid = in.readString();
        this.title = in.readString();
        this.contentTxt = in.readString();
        // Read order must match writeToParcel exactly: cid, title, text, images, creator. The
        // images come back as a new ArrayList.
        this.images = in.createStringArrayList();
        this.creatorName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cid);
        dest.writeString(this.title);
        dest.writeString(this.contentTxt);
        // Writes the list size and then each string, which createStringArrayList reads back.
        dest.writeStringList(this.images);
        dest.writeString(this.creatorName);
    }

    /**
     * Parcel finds this static CREATOR by name to rebuild notes, and uses newArray to rebuild
     * arrays of them.
     */
    public static final Creator<AttNote> CREATOR = new Creator<AttNote>() {
        @Override
        public AttNote createFromParcel(Parcel source) {
            return new AttNote(source);
        }

        @Override
        public AttNote[] newArray(int size) {
            return new AttNote[size];
        }
    };
}
