package com.elnoren.email.fragment;

import com.elnoren.email.pulltorefrsh.library.swipemenu.bean.SwipeMenu;
import com.elnoren.email.pulltorefrsh.library.swipemenu.listener.MenuItemClickListener;

/**
 * Handles the draft rows' swipe-menu clicks. Only item 0 acts, and it recycles the mail at
 * position; other items are ignored.
 */
class PageChangeListener implements MenuItemClickListener {

    final EmailPullFragment fragment;

    PageChangeListener(EmailPullFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        if (index == 0) {
            fragment.recycleMail(position);
        }
    }
}
