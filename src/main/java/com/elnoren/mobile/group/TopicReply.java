package com.elnoren.mobile.group;

import java.util.List;

/**
 * One reply to a topic; to_name names the writer of the reply it answers, if any.
 */
public class TopicReply {
    private String id;
    private String content;
    private int creater_id;
    private String creater_name;
    private String to_name;
    private List<Attachment> attachment;

    public String getId() {
        return id;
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

    public String getTo_name() {
        return to_name;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }
}
