/*
 * Callbacks for a list's two loading requests: onRefresh to reload from the top, onLoadMore to
 * append further rows.
 */
package com.elnoren.email.pulltorefrsh.library.xlistview.listener;

public interface IXListViewListener {

    void onRefresh();

    void onLoadMore();
}
