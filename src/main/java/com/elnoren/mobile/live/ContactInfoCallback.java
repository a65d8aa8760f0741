/*
 * Fills a chat row once ContactLoader returns the sender, building "name :text" with the name blue
 * and clickable through the adapter's shared profile listener. It keeps the holder and the body
 * captured when the row was bound, so it only writes to a row that still shows that body.
 */
package com.elnoren.mobile.live;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;

import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.cache.ContactLoader;
import com.seldeto.cxim.messageBody.CXIMTextMessageBody;

class ContactInfoCallback implements ContactLoader.ContactCallback {
    final ChatMessageAdapter adapterOwner;
    final ChatMessageAdapter.ViewHolder holder;
    final CXIMTextMessageBody body;

    ContactInfoCallback(ChatMessageAdapter chatMessageAdapter, ChatMessageAdapter.ViewHolder holder, CXIMTextMessageBody textBody) {
        adapterOwner = chatMessageAdapter;
        this.holder = holder;
        body = textBody;
    }

    @Override
    public void onLoaded(final ContactPersonInfo person) {
        // A late answer for a row recycled for another message, or no contact, leaves the row
        // as it is.
        if (holder.body != body || person == null) {
            return;
        }
        adapterOwner.contact = person;
        // A transparent highlight hides the background LinkMovementMethod paints while the name is
        // pressed.
        holder.textView.setHighlightColor(adapterOwner.context.getResources().getColor(android.R.color.transparent));
        String name = person.getName();
        String content = name + " :" + body.getTextContent();
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        // Both spans cover 0 up to name.length(); for name "Ann" and text "hi" the content is "Ann
        // :hi" and only "Ann" is styled.
        style.setSpan(new ForegroundColorSpan(Color.BLUE), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(adapterOwner.new UserNameSpan(adapterOwner.clickListener), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.textView.setText(style);
        // Without this movement method the ClickableSpan would not receive taps.
        holder.textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
