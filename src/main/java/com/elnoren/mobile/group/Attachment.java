/*
 * Holds one attachment as a type code plus one typed member per kind, and either passes the whole
 * set through a Parcel or builds it from JSON. The Parcel form writes the type and every member in
 * a fixed order, null members included, so reading needs no knowledge of the type.
 * ForwardUtils.createAttachment fills one by hand with the type and a subject.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.gartetor.common.JsonHelper;
import com.gartetor.util.StringUtils;

/**
 * An attachment of a topic, reply or collection: attachmentType tells which att_* member it holds
 * (1 topic, 2 note, 3/4/6 subject, 15 chat course, 25 web page).
 */
public class Attachment implements Parcelable {
    private int attachmentType;
    private AttTopic att_topic;
    private AttNote att_note;
    private AttSubject att_subject;
    private AttChatCourse att_chat_course;
    /**
     * A Serializable, not a Parcelable, so it goes through writeSerializable and readSerializable;
     * it has a setter but no getter here.
     */
    private AttWebPage att_web_page;

    /** The attachment in a JSON text, or null when the text is empty. */
    public static Attachment getAttachmentFromJson(String json) {
        // Text that StringUtils.isEmpty rejects returns null before it reaches JsonHelper.
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        return JsonHelper.getInstance().fromJson(json, Attachment.class);
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public AttTopic getAtt_topic() {
        return att_topic;
    }

    public void setAtt_topic(AttTopic att_topic) {
        this.att_topic = att_topic;
    }

    public AttNote getAtt_note() {
        return att_note;
    }

    public void setAtt_note(AttNote att_note) {
        this.att_note = att_note;
    }

    public AttSubject getAtt_subject() {
        return att_subject;
    }

    public void setAtt_subject(AttSubject att_subject) {
        this.att_subject = att_subject;
    }

    public AttChatCourse getAtt_chat_course() {
        return att_chat_course;
    }

    public void setAtt_chat_course(AttChatCourse att_chat_course) {
        this.att_chat_course = att_chat_course;
    }

    public void setAtt_web_page(AttWebPage att_web_page) {
        this.att_web_page = att_web_page;
    }

    public Attachment() {
    }

    /**
     * Reads the type first, then the five members in writeToParcel's order. Each class loader lets
     * readParcelable find that member's CREATOR, and each absent member comes back null.
     */
    protected Attachment(Parcel in) {
        this.attachmentType = in.readInt();
        this.att_topic = in.readParcelable(AttTopic.class.getClassLoader());
        this.att_note = in.readParcelable(AttNote.class.getClassLoader());
        this.att_subject = in.readParcelable(AttSubject.class.getClassLoader());
        this.att_chat_course = in.readParcelable(AttChatCourse.class.getClassLoader());
        // The cast relies on writeToParcel having written an AttWebPage or null in this slot.
        this.att_web_page = (AttWebPage) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every member is written whatever attachmentType says, so the Parcel always holds six
        // slots.
        dest.writeInt(this.attachmentType);
        dest.writeParcelable(this.att_topic, flags);
        dest.writeParcelable(this.att_note, flags);
        dest.writeParcelable(this.att_subject, flags);
        dest.writeParcelable(this.att_chat_course, flags);
        dest.writeSerializable(this.att_web_page);
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel source) {
            return new Attachment(source);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
