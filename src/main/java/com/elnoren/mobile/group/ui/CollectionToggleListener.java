/*
 * Click handler that calls the fragment's toggleCollect. The flag and item id are fixed when the
 * listener is built, so every click passes the same values.
 */
package com.elnoren.mobile.group.ui;

import android.view.View;

class CollectionToggleListener implements View.OnClickListener {
    final TopicDetailFragment fragment;
    final boolean collected;
    final String itemId;

    CollectionToggleListener(TopicDetailFragment fragment, boolean collected, String itemId) {
        this.fragment = fragment;
        this.collected = collected;
        this.itemId = itemId;
    }

    @Override
    public void onClick(View view) {
        this.fragment.toggleCollect(this.collected, this.itemId);
    }
}
