/*
 * Adapts the reply adapter's ReplyListener callbacks to the topic detail fragment. Four calls are
 * forwarded unchanged and three do nothing. The rest reshape their arguments first: a null check
 * for delete, the same reply as both source and target, and creator-id lookups.
 */
package com.elnoren.mobile.group.ui;

import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.resource.flower.UserFlower;

class ReplyActionListener implements TopicReplyAdapter.ReplyListener {
    final TopicDetailFragment fragment;

    ReplyActionListener(TopicDetailFragment topicDetailFragment) {
        this.fragment = topicDetailFragment;
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onUserClick(String userId) {
        this.fragment.onUserClick(userId);
    }

    @Override
    public void onReplyItemClick(TopicReply topicReply) {
        this.fragment.onReplyItemClick(topicReply);
    }

    @Override
    public void onDeleteReply(TopicReply topicReply) {
        // A null reply is ignored. Otherwise the reply's id goes to confirmDelete with the kind
        // "reply".
        if (topicReply != null) {
            this.fragment.confirmDelete("reply", topicReply.getId());
        }
    }

    @Override
    public void onReplyToReply(TopicReply topicReply, TopicReply targetReply) {
        this.fragment.replyTo(topicReply, targetReply);
    }

    @Override
    public void onItemLongClick(TopicReply topicReply, int position) {
    }

    @Override
    public void onReplyMenuClick(TopicReply topicReply) {
        this.fragment.showReplyMenu(topicReply);
    }

    @Override
    public void onReplyContentClick(TopicReply topicReply) {
        // A click on the content replies to that reply, so it is passed as both the reply and the
        // target.
        this.fragment.replyTo(topicReply, topicReply);
    }

    @Override
    public void onItemClick(TopicReply topicReply, int position) {
    }

    @Override
    public UserFlower getUserFlower(TopicReply topicReply) {
        // Flowers are looked up by the reply's creator id, so topicReply must not be null here.
        return this.fragment.flowerLoader.getUserFlower(topicReply.getCreater_id());
    }

    @Override
    public void onReplyUserClick(TopicReply topicReply) {
        // Prefixing "" turns the creator id into a String whatever its type. The false flag is
        // passed to openUser as is.
        this.fragment.openUser("" + topicReply.getCreater_id(), false);
    }
}
