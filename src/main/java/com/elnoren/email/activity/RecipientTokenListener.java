/*
 * Listens to the recipient field's tokens and drops a newly added token whose address is already
 * present; removals are passed on to onRecipientRemoved.
 */
package com.elnoren.email.activity;

import com.elnoren.email.bean.Recipient;
import com.elnoren.email.utils.CollectionUtils;
import com.elnoren.email.view.recipients.RecipientSelectView;
import com.elnoren.email.view.recipients.TokenCompleteTextView;

/**
 * Token callbacks from the recipient field: onTokenRemoved handles a removal and onTokenAdded checks a
 * newly added token.
 */
class RecipientTokenListener implements TokenCompleteTextView.TokenListener {

    final EditEmailActivity activity;
    final RecipientSelectView view;

    RecipientTokenListener(EditEmailActivity activity, RecipientSelectView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onTokenRemoved(Object token) {
        onRecipientRemoved((Recipient) token);
    }

    @Override
    public void onTokenAdded(Object token) {
        removeDuplicateRecipient((Recipient) token);
    }

    public void removeDuplicateRecipient(Recipient recipient) {
        // An empty field or a single token has nothing to compare against.
        if (CollectionUtils.isEmpty(view.getObjects()) || view.getObjects().size() <= 1) {
            return;
        }
        // Compare against every token except the last one
        for (int i = 0; i < view.getObjects().size() - 1; i++) {
            if (recipient.getEmail().equalsIgnoreCase(view.getObjects().get(i).getEmail())) {
                // removeObject is given the new token itself, not the earlier one.
                view.removeObject(recipient);
                return;
            }
        }
    }

    public void onRecipientRemoved(Recipient recipient) {
    }
}
