/*
 * Maps a tapped swipe-menu item to a fragment action, using the item's index in the menu.
 */
package com.elnoren.email.fragment;

import com.elnoren.email.enums.SwipeMenuType;
import com.elnoren.email.pulltorefrsh.library.swipemenu.bean.SwipeMenu;
import com.elnoren.email.pulltorefrsh.library.swipemenu.listener.MenuItemClickListener;

/**
 * Runs the item of MailSwipeMenuCreator's menu: 0 marks the mail unread or read (by the row's
 * view type), 1 moves, 2 deletes.
 */
class SwipeMenuItemClickListener implements MenuItemClickListener {

    final EmailPullFragment fragment;

    SwipeMenuItemClickListener(EmailPullFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Indexes follow the order in which MailSwipeMenuCreator adds items: read toggle, move,
        // delete. Any other index does nothing.
        if (index == 0) {
            // A READ view type means the mail is already read, so the toggle marks it unread. Any
            // other view type marks it read.
            if (menu.getViewType() == SwipeMenuType.READ.getType()) {
                fragment.markUnread(position);
            } else {
                fragment.markRead(position);
            }
        } else if (index == 1) {
            fragment.startChooseFolder(position);
        } else if (index == 2) {
            fragment.deleteMail(position);
        }
    }
}
