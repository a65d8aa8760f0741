/*
 * Shows server data page by page in a SwipeListView. A subclass gives the URL for each page, the
 * entity class and an adapter, and this base class fetches, appends and refreshes. Scrolling to
 * the last row calls loadData, which starts load unless one is running; search resets to page one
 * and starts load at once. Each load is stamped with a counter, and onLoaded only takes the reply
 * with the latest stamp, so pageNumber, hasMore and dataList change only from the newest request.
 */
package com.elnoren.mobile.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.core.BaseFragment;
import com.elnoren.mobile.R;
import com.gartetor.task.DataTask;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TDataList;
import com.gartetor.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list from the server under a title bar and a search bar. Scrolling to the end loads the
 * next page; the empty view shows when nothing is listed, with the server's message on failure.
 */
public abstract class BaseListFragment<T> extends BaseFragment implements AbsListView.OnScrollListener {
    /**
     * Also the threshold for hasMore: a page that returns fewer rows than this is taken as the
     * last one.
     */
    protected static final int PAGE_SIZE = 20;

    public final List<T> dataList = new ArrayList<>();
    public BaseAdapter listAdapter;
    protected TitleBar titleBar;
    protected View searchBar;
    protected SwipeListView listView;
    protected EmptyView emptyView;
    protected String keyword;
    private int pageNumber = 1;
    private boolean hasMore = true;
    /**
     * Set while a request is out; it blocks loadData, but search ignores it.
     */
    private boolean loading;
    private int loads;

    protected abstract String buildUrl(int pageNumber, int pageSize);

    protected abstract Class<T> getEntityClass();

    protected abstract BaseAdapter createAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_list, container, false);
        titleBar = new TitleBar(view.findViewById(R.id.title_bar));
        searchBar = view.findViewById(R.id.search_bar);
        emptyView = (EmptyView) view.findViewById(R.id.empty_view);
        listView = (SwipeListView) view.findViewById(R.id.list_view);
        listAdapter = createAdapter();
        listView.setAdapter(listAdapter);
        listView.setOnScrollListener(this);
        // The search screen has its own keyword box.
        if (activity instanceof BaseSearchActivity) {
            titleBar.view.setVisibility(View.GONE);
            searchBar.setVisibility(View.GONE);
        }
        return view;
    }

    /** Loads the next page; a load already running is not started again. */
    protected void loadData() {
        if (!loading) {
            load();
        }
    }

    /** Lists the first page for the keyword; a load still running is outdated. */
    public void search(String keyword) {
        this.keyword = keyword;
        pageNumber = 1;
        hasMore = true;
        load();
    }

    private void load() {
        loading = true;
        // Example: a scroll load gets stamp 3, then search gets 4; when the reply for 3 arrives,
        // loads is 4, so that reply is dropped and only the reply for 4 reaches onLoaded.
        final int load = ++loads;
        new DataTask<>(activity, buildUrl(pageNumber, PAGE_SIZE), getEntityClass(), new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                if (load == loads) {
                    onLoaded((TDataList<T>) result);
                }
            }
        }).execute();
    }

    private void onLoaded(TDataList<T> result) {
        loading = false;
        // A result of 1 means success; any other value leaves dataList, pageNumber and hasMore as
        // they were, so the next scroll to the end asks for the same page again.
        if (result.getResult() == 1) {
            if (pageNumber == 1) {
                dataList.clear();
            }
            List<T> list = result.getData().getList();
            dataList.addAll(list);
            // Example: 20 rows keep hasMore true and the next scroll asks for page 2; 13 rows set
            // it false, and onScroll stops loading.
            hasMore = list.size() >= PAGE_SIZE;
            pageNumber++;
            emptyView.setTipText(getString(R.string.list_empty));
            listAdapter.notifyDataSetChanged();
        } else {
            showError(result.getErrorMsg());
        }
        // Runs on success and failure alike, so the tip (the empty text or the server's message)
        // shows only while the list has no rows.
        emptyView.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    protected void showError(String message) {
        emptyView.setTipText(message);
    }

    protected void launchForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last row is in view; totalItemCount > 0 keeps a list with no rows from
        // loading here. onScroll is called many times during a scroll, so loadData's loading check
        // keeps it to one request at a time.
        if (hasMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadData();
        }
    }

    public static class TitleBar {
        public final View view;
        public final TextView titleView;

        TitleBar(View view) {
            this.view = view;
            titleView = (TextView) view.findViewById(R.id.tv_title_bar);
        }
    }

    /** The tip shown in place of an empty list. */
    public static class EmptyView extends TextView {

        public EmptyView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setTipText(String text) {
            setText(text);
        }
    }
}
