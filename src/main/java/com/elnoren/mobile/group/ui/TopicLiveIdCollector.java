/*
 * Walks every attachment of one topic and builds a LiveId for each att_chat_course of type 4 that
 * has a stream name. The resulting list goes to the fragment's liveIdHandler.
 */
package com.elnoren.mobile.group.ui;

import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.live.LiveId;
import com.elnoren.mobile.live.LiveParams;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

class TopicLiveIdCollector implements Runnable {
    final TopicDetailFragment fragment;
    /**
     * Must be non-null when run executes, or getAttachment throws.
     */
    final Topic topic;

    TopicLiveIdCollector(TopicDetailFragment topicDetailFragment, Topic topic) {
        this.fragment = topicDetailFragment;
        this.topic = topic;
    }

    @Override
    public void run() {
        List<LiveId> liveIds = new ArrayList<>();
        List<Attachment> attachments = this.topic.getAttachment();
        // A null or empty attachment list skips the loop, but an empty list is still passed on.
        if (!(attachments == null || attachments.isEmpty())) {
            for (Attachment attachment : attachments) {
                AttChatCourse att_chat_course = attachment.getAtt_chat_course();
                // A null course or any type other than 4 is skipped.
                if (!(att_chat_course == null || att_chat_course.getType() != 4)) {
                    LiveParams liveParams = att_chat_course.getLiveParams();
                    // Entries need a non-empty stream name. vdoid is copied as is.
                    if (!(liveParams == null || StringUtils.isEmpty(liveParams.getStreamName()))) {
                        LiveId liveId = new LiveId();
                        liveId.setStreamName(liveParams.getStreamName());
                        liveId.setVdoid(liveParams.getVdoid());
                        liveIds.add(liveId);
                    }
                }
            }
        }
        this.fragment.liveIdHandler.updateLiveIds(liveIds);
    }
}
