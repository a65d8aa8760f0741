/*
 * Backs the live chat list with one row per chat message, each row a single text view. A row's
 * text starts empty and is filled by a ContactInfoCallback handed to ContactLoader with the
 * sender's id; the callback writes "name :text" with the name coloured and clickable. The holder's
 * body field ties each pending callback to the message a recycled row shows at that moment. The
 * adapter also keeps the contact loaded last, which ProfileClickListener reads when a name is
 * tapped.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.cache.ContactLoader;
import com.seldeto.cxim.CXIMMessage;
import com.seldeto.cxim.messageBody.CXIMMessageBody;
import com.seldeto.cxim.messageBody.CXIMTextMessageBody;

import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

    Context context;

    /**
     * Held by reference, not copied: the fragment changes this list and then calls
     * notifyDataSetChanged. A null list reads as empty.
     */
    private List<CXIMMessage> messages;

    /**
     * Overwritten by every ContactInfoCallback that gets a contact, so it holds the sender loaded
     * last; ProfileClickListener reads it.
     */
    ContactPersonInfo contact;

    /**
     * One listener shared by every name span this adapter builds.
     */
    View.OnClickListener clickListener = new ProfileClickListener(this);

    public ChatMessageAdapter(Context context, List<CXIMMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages == null ? null : messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when older messages are inserted at the
        // front.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Rows are inflated once and then recycled; the holder kept in the tag saves looking up
        // the text view again.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_live_cxim, viewGroup, false);
            holder = new ViewHolder();
            holder.textView = (TextView) view.findViewById(R.id.live_cxim_word);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The text is filled in later by ContactInfoCallback once the sender is loaded, and only
        // while the row still shows that body. Only the first message body is shown.
        holder.body = null;
        CXIMMessage message = (CXIMMessage) getItem(i);
        if (message != null) {
            CXIMMessageBody[] bodies = message.getMessageBodys();
            if (bodies != null) {
                CXIMTextMessageBody textBody = (CXIMTextMessageBody) bodies[0];
                holder.body = textBody;
                // Cleared first so a recycled row does not keep showing the previous message while
                // the contact loads.
                holder.textView.setText("");
                ContactLoader.getInstance(context).getContact(message.getSendUid(), new ContactInfoCallback(this, holder, textBody));
            } else {
                holder.textView.setText("");
            }
        } else {
            holder.textView.setText("");
        }

        return view;
    }

    /**
     * Per-row state; body is the message body the row was last bound to, compared by identity in
     * ContactInfoCallback.
     */
    class ViewHolder {
        public TextView textView;
        CXIMTextMessageBody body;
    }

    class UserNameSpan extends ClickableSpan {
        private View.OnClickListener listener;

        public UserNameSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Sets only the colour, so the name is drawn without the underline ClickableSpan adds
            // by default.
            ds.setColor(context.getResources().getColor(R.color.blue));
        }
    }
}
