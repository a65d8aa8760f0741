/*
 * Fetches reply pages one at a time, and each request asks for page + 1 with PAGE_SIZE items. On
 * result 1 it advances page, sets hasMore and passes the list on, flagging page 1 so the fragment
 * replaces the list. On failure page stays, so the next call retries the same page. The footer
 * label is refreshed when a request starts and ends, and the refresh indicator stops when it ends
 * either way.
 */
package com.elnoren.mobile.group.ui;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.TopicReply;
import com.gartetor.task.DataTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TDataList;
import com.gartetor.util.ToastUtil;

import java.util.List;

/**
 * Loads the topic's replies page by page into the fragment's list. State 0 is idle, 1 loading.
 */
class ReplyPageLoader {
    static final int PAGE_SIZE = 20;

    private final TopicDetailFragment fragment;
    private int page;
    private int state;
    private boolean hasMore = true;

    ReplyPageLoader(TopicDetailFragment fragment) {
        this.fragment = fragment;
    }

    int getState() {
        return state;
    }

    boolean hasMore() {
        return hasMore;
    }

    /** Starts again at the first page; the list is replaced when it arrives. */
    void refresh() {
        page = 0;
        loadMore();
    }

    void loadMore() {
        // loadMore does not check state itself. onFooterClick checks it before calling.
        state = 1;
        final int next = page + 1;
        fragment.footerHolder.update();
        new DataTask<>(fragment.activity, ApiUrls.getTopicRepliesUrl(fragment.topicId, next, PAGE_SIZE), TopicReply.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                state = 0;
                TDataList<TopicReply> data = (TDataList<TopicReply>) result;
                if (data.getResult() == 1) {
                    List<TopicReply> list = data.getData().getList();
                    page = next;
                    // Example: 20 replies keep hasMore true, while 7 set it false.
                    hasMore = list.size() >= PAGE_SIZE;
                    fragment.onRepliesLoaded(list, next == 1);
                } else {
                    ToastUtil.showToast(fragment.activity, data.getErrorMsg());
                }
                fragment.footerHolder.update();
                fragment.refreshHelper.onRefreshComplete();
            }
        }).execute();
    }
}
