/*
 * Callback that fills a SwipeMenu with its items; create receives the menu to add to.
 */
package com.elnoren.email.pulltorefrsh.library.swipemenu.listener;

import com.elnoren.email.pulltorefrsh.library.swipemenu.bean.SwipeMenu;

public interface MenuCreator {

    void create(SwipeMenu menu);
}
