/*
 * Binds a list of replies to recycled row views. Each row shows the writer, a flower count looked
 * up through the listener, and the text, with the addressee put in front when there is one. Clicks
 * on the name, the text, the menu button and the row are each passed to the listener with that
 * row's reply. The list is kept by reference, so the caller's changes show once the adapter is
 * notified.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.resource.flower.UserFlower;

import java.util.List;

/**
 * The replies of a topic: writer, flowers, the reply answered and the text, with a menu button.
 */
class TopicReplyAdapter extends BaseAdapter {

    interface ReplyListener {
        void onLoadMore();

        void onUserClick(String userId);

        void onReplyItemClick(TopicReply topicReply);

        void onDeleteReply(TopicReply topicReply);

        void onReplyToReply(TopicReply topicReply, TopicReply targetReply);

        void onItemLongClick(TopicReply topicReply, int position);

        void onReplyMenuClick(TopicReply topicReply);

        void onReplyContentClick(TopicReply topicReply);

        void onItemClick(TopicReply topicReply, int position);

        UserFlower getUserFlower(TopicReply topicReply);

        void onReplyUserClick(TopicReply topicReply);
    }

    private final Context context;
    /**
     * Shared with the caller and not copied; every position indexes straight into it, so getCount,
     * getItem and getView must all see the same list.
     */
    private final List<TopicReply> replies;
    private final ReplyListener listener;

    TopicReplyAdapter(Context context, List<TopicReply> replies, ReplyListener listener) {
        this.context = context;
        this.replies = replies;
        this.listener = listener;
    }

    /** Rows shown above the replies; there are none. */
    int getTopItemCount() {
        return 0;
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public TopicReply getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when replies are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given. The parent is passed for layout params, but
        // with false, so the ListView attaches the row itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_topic_reply, parent, false);
        final TopicReply reply = replies.get(position);
        TextView tvName = view.findViewById(R.id.tvReplyName);
        TextView tvFlower = view.findViewById(R.id.tvReplyFlower);
        TextView tvContent = view.findViewById(R.id.tvReplyContent);
        tvName.setText(reply.getCreater_name());
        // A null flower leaves the count blank rather than showing zero.
        UserFlower flower = listener.getUserFlower(reply);
        tvFlower.setText(flower == null ? "" : context.getString(R.string.topic_flower_count, flower.getCount()));
        // With no addressee the bare content is shown; otherwise the topic_reply_to format gets
        // the name and then the content.
        tvContent.setText(reply.getTo_name() == null ? reply.getContent()
                : context.getString(R.string.topic_reply_to, reply.getTo_name(), reply.getContent()));
        // Listeners are replaced on every bind, so a recycled row reports its current reply, not
        // the one it showed before.
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReplyUserClick(reply);
            }
        });
        tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReplyContentClick(reply);
            }
        });
        view.findViewById(R.id.btnReplyMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReplyMenuClick(reply);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReplyItemClick(reply);
            }
        });
        return view;
    }
}
