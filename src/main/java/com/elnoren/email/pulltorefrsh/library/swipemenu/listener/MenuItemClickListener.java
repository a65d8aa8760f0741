package com.elnoren.email.pulltorefrsh.library.swipemenu.listener;

import com.elnoren.email.pulltorefrsh.library.swipemenu.bean.SwipeMenu;

public interface MenuItemClickListener {

    /**
     * position is the row's index in the adapter, index the clicked item's index in the menu.
     */
    void onMenuItemClick(int position, SwipeMenu menu, int index);
}
