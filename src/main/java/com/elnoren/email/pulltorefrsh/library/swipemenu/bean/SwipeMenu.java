package com.elnoren.email.pulltorefrsh.library.swipemenu.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu items behind one list row; viewType is the row's adapter view type.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> menuItems = new ArrayList<>();
    private final int viewType;

    public SwipeMenu(int viewType) {
        this.viewType = viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }

    public int getViewType() {
        return viewType;
    }
}
