/*
 * Holds a topic attachment with its images and group and passes it through a Parcel, reading the
 * fields in the same order writeToParcel writes them.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A topic as an attachment: its id, text, images and group.
 */
public class AttTopic implements Parcelable {
    private int id;
    private String title;
    private String content;
    /**
     * Has a getter only; in this class the Parcel constructor is the only place that sets it.
     */
    private List<String> images;
    private Group att_group;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getImages() {
        return images;
    }

    public Group getAtt_group() {
        return att_group;
    }

    public void setAtt_group(Group att_group) {
        this.att_group = att_group;
    }

    public AttTopic() {
    }

    protected AttTopic(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.content = in.readString();
        // Pairs with writeStringList; a null list is written as -1 and read back as null.
        this.images = in.createStringArrayList();
        // Group's class loader lets readParcelable find Group's CREATOR; a null group round-trips
        // as null.
        this.att_group = in.readParcelable(Group.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeStringList(this.images);
        dest.writeParcelable(this.att_group, flags);
    }

    /**
     * Used by Attachment's readParcelable to rebuild the topic.
     */
    public static final Creator<AttTopic> CREATOR = new Creator<AttTopic>() {
        @Override
        public AttTopic createFromParcel(Parcel source) {
            return new AttTopic(source);
        }

        @Override
        public AttTopic[] newArray(int size) {
            return new AttTopic[size];
        }
    };
}
