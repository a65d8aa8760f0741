/*
 * Swipe-menu creator that, on each create call, asks the fragment to add its delete item to the
 * given menu.
 */
package com.elnoren.email.fragment;

import com.elnoren.email.pulltorefrsh.library.swipemenu.bean.SwipeMenu;
import com.elnoren.email.pulltorefrsh.library.swipemenu.listener.MenuCreator;

class DataLoadedListener implements MenuCreator {

    final EmailPullFragment fragment;

    DataLoadedListener(EmailPullFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void create(SwipeMenu item) {
        fragment.addDeleteItem(item);
    }
}
