package com.elnoren.email.fragment;

import com.elnoren.email.pulltorefrsh.library.swipemenu.bean.SwipeMenu;
import com.elnoren.email.pulltorefrsh.library.swipemenu.listener.MenuItemClickListener;

/**
 * Handles swipe-menu clicks. Only page 0 acts, and it recycles the mail at index; other pages are
 * ignored.
 */
class PageChangeListener implements MenuItemClickListener {

    final EmailPullFragment fragment;

    PageChangeListener(EmailPullFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMenuItemClick(int index, SwipeMenu data, int page) {
        if (page == 0) {
            fragment.recycleMail(index);
        }
    }
}
