/*
 * Holds one saved collection entry and carries it between screens as a Parcelable. The attachment
 * is kept both as an object and as its JSON text in extend. getAttachment parses extend lazily,
 * and setAttachment writes the JSON back and then fills type, sourceId, title, content, logo and
 * description from the note, topic or subject inside it. Equality depends on id alone, which lets
 * list code find or remove an entry through another instance that has the same id.
 */
package com.elnoren.mobile.collection.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.AttSubject;
import com.elnoren.mobile.group.AttTopic;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.AttNote;
import com.gartetor.common.JsonHelper;
import com.gartetor.util.StringUtils;

/**
 * 收藏实体对象
 */
public class CollectionInfo implements Parcelable {

    /**
     * Entry type codes stored in type, used by getTypeLable and by the list screen's click
     * routing. They are separate from the attachment type codes tested in setAttachment: for
     * example, attachment type 2 maps to TYPE_NOTE and attachment type 1 maps to TYPE_TOPIC.
     */
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_NOTE = 2;
    public static final int TYPE_TOPIC = 3;
    public static final int TYPE_SUBJECT = 4;
    public static final int TYPE_SUBJECT_CHAPTER = 5;
    public static final int TYPE_PERIODICAL = 6;
    public static final int TYPE_NEWSPAPER = 7;

    private String id;
    private String puid;
    private int type;
    private String sourceId;
    private String title;
    private String content;
    private String logo;
    private String description;
    private long insertTime;
    private int collected;
    /**
     * JSON text of the attachment; addCollection sends it to the server, and getAttachment parses
     * it back.
     */
    private String extend;

    /**
     * Parsed form of extend, cached after the first getAttachment call that succeeds.
     */
    private Attachment attachment;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Maps type to a display label for entries that have nothing else to show. For example, type 6
     * gives the periodical label, and an unknown value such as 0 falls through to the default
     * collection label.
     */
    public String getTypeLable() {
        String lable = "";
        switch (type) {
            case TYPE_GROUP:
                lable = "小组";
                break;
            case TYPE_NOTE:
                lable = "笔记";
                break;
            case TYPE_TOPIC:
                lable = "话题";
                break;
            case TYPE_SUBJECT:
                lable = "专题";
                break;
            case TYPE_SUBJECT_CHAPTER:
                lable = "章节";
                break;
            case TYPE_NEWSPAPER:
                lable = "报纸";
                break;
            case TYPE_PERIODICAL:
                lable = "期刊";
                break;
            default:
                lable = "收藏";
                break;
        }
        return lable;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public int getCollected() {
        return collected;
    }

    public void setCollected(int collected) {
        this.collected = collected;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public Attachment getAttachment() {
        // Parses extend only while nothing is cached, so if parsing yields null the next call
        // tries again.
        if (attachment == null ) {
            attachment = Attachment.getAttachmentFromJson(extend);
        }
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        // The field is assigned first because handleSubject reads attachment.getAttachmentType()
        // while it builds the description. A null attachment clears the cache but leaves extend,
        // so the next getAttachment call parses the old JSON again.
        this.attachment = attachment;
        if (attachment != null) {
            // Re-serializing keeps extend consistent with the object, so a later add request or
            // parcel carries the same attachment.
            extend = JsonHelper.getInstance().toJson(attachment);
            // Attachment types 3, 4 and 6 share the subject path and pass their type through so
            // that handleSubject can choose the entry type. Any other attachment type changes only
            // extend and leaves the displayed fields as they were.
            if (attachment.getAttachmentType() == 2) {
                handleNote(attachment.getAtt_note());
            } else if (attachment.getAttachmentType() == 1) {
                handleTopic(attachment.getAtt_topic());
            } else if (attachment.getAttachmentType() == 3
                    || attachment.getAttachmentType() == 4
                    || attachment.getAttachmentType() == 6) {
                handleSubject(attachment.getAttachmentType(), attachment.getAtt_subject());
            }
        }
    }

    private void handleNote(AttNote note) {
        if (note != null) {
            this.type = TYPE_NOTE;
            this.sourceId = note.getCid();
            this.title = note.getTitle();
            // A null text becomes empty and other text is trimmed. Only the first image becomes
            // the logo, and with no images the previous logo stays.
            this.content = note.getContentTxt() == null
                    ? "" : note.getContentTxt().trim();
            if (note.getImages() != null && !note.getImages().isEmpty()) {
                this.logo = note.getImages().get(0);
            }
            this.description = "来自-" + note.getCreatorName() + "的笔记";
        }
    }

    private void handleTopic(AttTopic topic) {
        if (topic != null) {
            this.type = TYPE_TOPIC;
            // Concatenating with the empty string turns the topic id into the String that sourceId
            // holds.
            this.sourceId = "" + topic.getId();
            this.title = topic.getTitle();
            this.content = topic.getContent() == null
                    ? "" : topic.getContent().trim();
            if (topic.getImages() != null && !topic.getImages().isEmpty()) {
                this.logo = topic.getImages().get(0);
            }
            // Without a group, the description is left at its previous value.
            if (topic.getAtt_group() != null) {
                this.description = "来自-" + topic.getAtt_group().getName();
            }
        }
    }

    private void handleSubject(int type, AttSubject subject) {
        if (subject != null) {
            // Category 0 fills the fields from the subject getters and category 1 fills them from
            // the chapter getters; any other category changes nothing.
            if (subject.getCategory() == 0) {
                this.type = TYPE_SUBJECT;
                this.title = subject.getSubjectTitle();
                this.content = subject.getSubjectDescription();
                this.logo = subject.getSubjectLogo();
                this.description = subject.getSubjectDescription();
            } else if (subject.getCategory() == 1) {
                // The entry type follows the attachment type: 3 gives TYPE_SUBJECT_CHAPTER, 4
                // gives TYPE_NEWSPAPER and 6 gives TYPE_PERIODICAL.
                if (type == 3) {
                    this.type = TYPE_SUBJECT_CHAPTER;
                } else if (type == 4) {
                    this.type = TYPE_NEWSPAPER;
                } else if (type == 6) {
                    this.type = TYPE_PERIODICAL;
                } else {
                    this.type = TYPE_SUBJECT_CHAPTER;
                }
                this.title = subject.getChapterTitle();
                this.content = subject.getChapterDescription();
                this.logo = subject.getChapterLogo();
                String from = "";
                // Prefers the subject title in book-title brackets, so a subject titled X yields
                // the prefix followed by 《X》. Without a title, a bracketed kind label is chosen
                // from the attachment type instead.
                if (!StringUtils.isEmpty(subject.getSubjectTitle())) {
                    from = "《" + subject.getSubjectTitle() + "》";
                } else if (attachment.getAttachmentType() == 3) {
                    from = "[专题]";
                } else if (attachment.getAttachmentType() == 6) {
                    from = "[期刊]";
                } else if (attachment.getAttachmentType() == 4) {
                    from = "[报纸]";
                } else if (attachment.getAttachmentType() == 5) {
                    from = "[网络阅读]";
                }
                this.description = "来自-" + from;
            }
        }
    }

    public CollectionInfo() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares only id, so two entries whose ids are both null count as equal. RemoveCallback
        // relies on this rule to drop an entry from the list.
        if (o == null || getClass() != o.getClass()) return false;

        CollectionInfo that = (CollectionInfo) o;

        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        // Hashes id alone, matching equals, and returns 0 for a null id.
        return id != null ? id.hashCode() : 0;
    }


    /////////////////////////////////////////////////////////////////////////////////////////////
    ///
    /// 以下为 parcelable 实现
    ///
    /////////////////////////////////////////////////////////////////////////////////////////////


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor field by field, so a
        // new field has to be added at the same position in both places.
        dest.writeString(this.id);
        dest.writeString(this.puid);
        dest.writeInt(this.type);
        dest.writeString(this.logo);
        dest.writeString(this.sourceId);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.description);
        dest.writeInt(this.collected);
        dest.writeString(this.extend);
        dest.writeLong(this.insertTime);
        dest.writeParcelable(this.attachment, flags);
    }

    protected CollectionInfo(Parcel in) {
        this.id = in.readString();
        this.puid = in.readString();
        this.type = in.readInt();
        this.logo = in.readString();
        this.sourceId = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.description = in.readString();
        this.collected = in.readInt();
        this.extend = in.readString();
        this.insertTime = in.readLong();
        // Passes Attachment's class loader so that the nested Parcelable class can be resolved
        // while reading.
        this.attachment = in.readParcelable(Attachment.class.getClassLoader());
    }

    /**
     * Android requires this public static CREATOR field on a Parcelable and uses it to rebuild
     * instances from a Parcel.
     */
    public static final Parcelable.Creator<CollectionInfo> CREATOR = new CollectionInfoCreator();
}
