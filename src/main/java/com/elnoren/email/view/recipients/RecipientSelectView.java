package com.elnoren.email.view.recipients;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.elnoren.email.bean.Recipient;

/**
 * Recipient field: each recipient is a token showing its name (or address); a typed address
 * becomes a recipient of its own.
 */
public class RecipientSelectView extends TokenCompleteTextView<Recipient> {

    public RecipientSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Recipient defaultObject(String completionText) {
        return completionText.contains("@") ? new Recipient(completionText, completionText) : null;
    }

    @Override
    protected String tokenText(Recipient recipient) {
        return TextUtils.isEmpty(recipient.getName()) ? recipient.getEmail() : recipient.getName();
    }
}
