/*
 * Holds a topic's id, title, body, creator, owning group and attachment list, and flattens them
 * into a Parcel so a topic can travel in intent extras and bundles. writeToParcel and the Parcel
 * constructor must keep the same field order: id, title, content, creator id, creator name, group,
 * then attachments.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic of a group: title, body, creator and attachments.
 */
public class Topic implements Parcelable {
    private int id;
    private String title;
    private String content;
    private int creater_id;
    private String creater_name;
    private Group group;
    private List<Attachment> attachment;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getCreater_id() {
        return creater_id;
    }

    public String getCreater_name() {
        return creater_name;
    }

    public Group getGroup() {
        return group;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public Topic() {
    }

    protected Topic(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.content = in.readString();
        this.creater_id = in.readInt();
        this.creater_name = in.readString();
        // The group is read as a nested Parcelable with Group's class loader, matching the
        // writeParcelable call, so a group written as null comes back null.
        this.group = in.readParcelable(Group.class.getClassLoader());
        // A new list is created first because readList only appends into an existing list.
        // Attachment's class loader lets it rebuild the elements.
        this.attachment = new ArrayList<>();
        in.readList(this.attachment, Attachment.class.getClassLoader());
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
        dest.writeInt(this.creater_id);
        dest.writeString(this.creater_name);
        dest.writeParcelable(this.group, flags);
        dest.writeList(this.attachment);
    }

    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel source) {
            return new Topic(source);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
