package com.elnoren.email.fragment;

import com.elnoren.email.pulltorefrsh.library.swipemenu.bean.SwipeMenu;
import com.elnoren.email.pulltorefrsh.library.swipemenu.listener.MenuCreator;

/**
 * Builds each row's swipe menu: read toggle (by the row's view type), move, delete.
 */
class MailSwipeMenuCreator implements MenuCreator {

    final EmailPullFragment fragment;

    MailSwipeMenuCreator(EmailPullFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void create(SwipeMenu menu) {
        fragment.addReadToggleItem(menu, menu.getViewType());
        fragment.addMoveItem(menu);
        fragment.addDeleteItem(menu);
    }
}
