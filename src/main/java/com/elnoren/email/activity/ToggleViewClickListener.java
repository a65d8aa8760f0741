/*
 * Expands or collapses the editor's extra recipient rows.
 */
package com.elnoren.email.activity;

import android.view.View;

class ToggleViewClickListener implements View.OnClickListener {

    final EditEmailActivity activity;

    ToggleViewClickListener(EditEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // When hasCopyRecipients is false the extra rows are shown and the short label hidden, and
        // otherwise the reverse; the flag itself is not changed here.
        if (!activity.hasCopyRecipients) {
            activity.moreInfoLayout.setVisibility(View.VISIBLE);
            activity.lessInfoText.setVisibility(View.GONE);
        } else {
            activity.moreInfoLayout.setVisibility(View.GONE);
            activity.lessInfoText.setVisibility(View.VISIBLE);
        }
    }
}
