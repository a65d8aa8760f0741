/*
 * Scans a list of topic replies for attachments carrying stream data and hands the resulting
 * LiveId list to the fragment's liveIdHandler. Only each reply's first attachment is examined,
 * whereas TopicLiveIdCollector walks every attachment of a single topic.
 */
package com.elnoren.mobile.group.ui;

import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.live.LiveId;
import com.elnoren.mobile.live.LiveParams;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

class ReplyLiveIdCollector implements Runnable {
    final TopicDetailFragment fragment;
    /**
     * Raw list: each element must be a TopicReply, or the loop in run fails with a
     * ClassCastException.
     */
    final List replies;

    ReplyLiveIdCollector(TopicDetailFragment topicDetailFragment, List list) {
        this.fragment = topicDetailFragment;
        this.replies = list;
    }

    @Override
    public void run() {
        List<LiveId> liveIds = new ArrayList<>();
        for (TopicReply topicReply : (List<TopicReply>) this.replies) {
            List<Attachment> attachments = topicReply.getAttachment();
            // Only attachment 0 is examined, so a reply whose qualifying data sits in a later
            // attachment adds nothing.
            if (!(attachments == null || attachments.isEmpty())) {
                AttChatCourse att_chat_course = attachments.get(0).getAtt_chat_course();
                // Only an att_chat_course of type 4 qualifies. A null course or any other type is
                // skipped.
                if (!(att_chat_course == null || att_chat_course.getType() != 4)) {
                    LiveParams liveParams = att_chat_course.getLiveParams();
                    // A missing LiveParams or an empty stream name skips the reply. vdoid is
                    // copied without any check.
                    if (!(liveParams == null || StringUtils.isEmpty(liveParams.getStreamName()))) {
                        LiveId liveId = new LiveId();
                        liveId.setStreamName(liveParams.getStreamName());
                        liveId.setVdoid(liveParams.getVdoid());
                        liveIds.add(liveId);
                    }
                }
            }
        }
        // This call is made even when nothing matched, in which case the list passed is empty.
        this.fragment.liveIdHandler.updateLiveIds(liveIds);
    }
}
