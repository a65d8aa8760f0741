/*
 * Keeps one gesture mode per touch: on the first move past the touch slop it becomes a horizontal
 * row swipe or a downward pull at the top of the list. Until then, events fall through to
 * ListView. A swipe scrolls the touched row to reveal its menu, then snaps it open or shut. A pull
 * grows the header, which stays at refresh height until stopRefresh. setAdapter wraps the caller's
 * adapter so each row is paired with a menu rebuilt by the MenuCreator on every getView. The class
 * keeps its own scroll listener so that it sees scroll-state changes while still forwarding them.
 */
package com.elnoren.email.pulltorefrsh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.elnoren.email.R;
import com.elnoren.email.pulltorefrsh.library.swipemenu.bean.SwipeMenu;
import com.elnoren.email.pulltorefrsh.library.swipemenu.bean.SwipeMenuItem;
import com.elnoren.email.pulltorefrsh.library.swipemenu.listener.MenuCreator;
import com.elnoren.email.pulltorefrsh.library.swipemenu.listener.MenuItemClickListener;
import com.elnoren.email.pulltorefrsh.library.xlistview.listener.IXListViewListener;

/**
 * List with a pull-down refresh header, a load-more footer and a swipe menu behind each row.
 * Pulling the header past its height refreshes; the footer loads more when clicked or when a
 * scroll stops at the end of the list; a row dragged to the left opens the menu its MenuCreator
 * built.
 */
public class PullToRefreshSwipeMenuListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Positions passed here have the header count subtracted, so they match the wrapped adapter.
     */
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    /**
     * TOUCH_NONE means no gesture is decided yet; the mode is reset on each ACTION_DOWN and after
     * a swipe or pull ends.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_PULL = 2;

    private final TextView mHeaderView;
    private final TextView mFooterView;
    /**
     * Drag threshold, measured as half the finger's travel, for starting a refresh; also the
     * height the header holds while refreshing.
     */
    private final int refreshHeight;
    private final int touchSlop;

    private IXListViewListener xListViewListener;
    private MenuCreator menuCreator;
    private MenuItemClickListener menuItemClickListener;
    private OnSwipeListener swipeListener;
    private OnScrollListener scrollListener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean refreshing;
    private boolean loadingMore;

    private int touchMode = TOUCH_NONE;
    private float downX;
    private float downY;
    /**
     * Raw list position from pointToPosition, header row included.
     */
    private int touchPosition;
    private SwipeMenuLayout touchRow;
    /**
     * The row left with its menu showing; it is closed when a new touch lands on another row.
     */
    private SwipeMenuLayout openRow;

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = dp(60);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setText(R.string.xlistview_header_hint_normal);
        // The header starts with zero height and only shows while pulled or refreshing.
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Added as not selectable, so taps on the header do not count as item clicks.
        addHeaderView(mHeaderView, null, false);
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setMinHeight(dp(48));
        mFooterView.setText(R.string.xlistview_footer_hint_normal);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Goes to super because this class overrides setOnScrollListener to store the outside
        // listener; both callbacks are then forwarded to that listener.
        super.setOnScrollListener(this);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * This class does not add the footer to the list; onScrollStateChanged loads more only while
     * some footer view is attached.
     */
    public View getmFooterView() {
        return mFooterView;
    }

    public void setXListViewListener(IXListViewListener listener) {
        xListViewListener = listener;
    }

    public void setMenuCreator(MenuCreator creator) {
        menuCreator = creator;
    }

    public void setOnMenuItemClickListener(MenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        swipeListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            // Collapses the header so a pull that is showing disappears at once.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void stopRefresh() {
        refreshing = false;
        mHeaderView.setText(R.string.xlistview_header_hint_normal);
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loadingMore = false;
        mFooterView.setText(R.string.xlistview_footer_hint_normal);
    }

    private void startLoadMore() {
        // loadingMore stays true until stopLoadMore, so repeated clicks or scroll stops do not
        // call onLoadMore again.
        if (pullLoadEnable && !loadingMore && xListViewListener != null) {
            loadingMore = true;
            mFooterView.setText(R.string.xlistview_header_hint_loading);
            xListViewListener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeaderView.getLayoutParams();
        params.height = height;
        mHeaderView.setLayoutParams(params);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every adapter is wrapped, so each row view is a SwipeMenuLayout.
        super.setAdapter(new MenuAdapter(adapter));
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A scroll that comes to rest on the footer loads the next page.
        if (scrollState == SCROLL_STATE_IDLE && getFooterViewsCount() > 0
                && getLastVisiblePosition() == getCount() - 1) {
            // getCount includes headers and footers, so the last position is the footer row.
            startLoadMore();
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Computed before the switch; on ACTION_DOWN they use the previous gesture's origin and
        // are not read.
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                touchMode = TOUCH_NONE;
                // Can be INVALID_POSITION or the header; getChildAt then returns null or a view
                // that is not a SwipeMenuLayout, so touchRow becomes null and no swipe can start.
                touchPosition = pointToPosition((int) downX, (int) downY);
                View child = getChildAt(touchPosition - getFirstVisiblePosition());
                touchRow = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
                // A touch on the open row itself leaves it open, so its menu items can be tapped.
                if (openRow != null && openRow != touchRow) {
                    openRow.scrollTo(0, 0);
                    openRow = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_NONE) {
                    // Checked before the pull test, so a move that is mainly sideways on a row
                    // always becomes a swipe.
                    if (touchRow != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        touchMode = TOUCH_SWIPE;
                        if (swipeListener != null) {
                            swipeListener.onSwipeStart(touchPosition - getHeaderViewsCount());
                        }
                    } else if (pullRefreshEnable && !refreshing && dy > touchSlop
                            && getFirstVisiblePosition() == 0) {
                        touchMode = TOUCH_PULL;
                    }
                }
                if (touchMode == TOUCH_SWIPE) {
                    int menuWidth = touchRow.getMenuWidth();
                    // Dragging left gives a negative dx, clamped into [0, menuWidth]. With a 300
                    // px menu: dx -120 gives scrollX 120, dx -500 gives 300, and dx +50 gives 0.
                    touchRow.scrollTo((int) Math.max(0, Math.min(menuWidth, -dx)), 0);
                    return true;
                } else if (touchMode == TOUCH_PULL) {
                    // The header grows at half the finger's travel: 200 px down gives a 100 px
                    // header.
                    setHeaderHeight((int) Math.max(0, dy / 2));
                    mHeaderView.setText(dy / 2 > refreshHeight ? R.string.xlistview_header_hint_ready
                            : R.string.xlistview_header_hint_normal);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchMode == TOUCH_SWIPE) {
                    touchMode = TOUCH_NONE;
                    // Snaps open past half the menu width: with 300 px, scrollX 160 opens and 150
                    // closes.
                    boolean open = touchRow.getScrollX() > touchRow.getMenuWidth() / 2;
                    touchRow.scrollTo(open ? touchRow.getMenuWidth() : 0, 0);
                    openRow = open ? touchRow : null;
                    if (swipeListener != null) {
                        swipeListener.onSwipeEnd(touchPosition - getHeaderViewsCount());
                    }
                    return true;
                } else if (touchMode == TOUCH_PULL) {
                    touchMode = TOUCH_NONE;
                    // Releasing past the threshold holds the header at refreshHeight until
                    // stopRefresh; a shorter pull, or no listener, collapses it.
                    if (dy / 2 > refreshHeight && xListViewListener != null) {
                        refreshing = true;
                        setHeaderHeight(refreshHeight);
                        mHeaderView.setText(R.string.xlistview_header_hint_loading);
                        xListViewListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                break;
        }
        // Undecided gestures reach ListView, so taps and normal scrolling still work.
        return super.onTouchEvent(ev);
    }

    /**
     * Wraps each row of the given adapter together with its menu.
     */
    class MenuAdapter extends BaseAdapter implements WrapperListAdapter {

        final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        /**
         * Observers go straight to the wrapped adapter, so its notifyDataSetChanged reaches the
         * list.
         */
        @Override
        public void registerDataSetObserver(android.database.DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(android.database.DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row only when the wrapped adapter returns the same content view;
            // otherwise a new row is built around the new content.
            SwipeMenuLayout row = (SwipeMenuLayout) convertView;
            View content = adapter.getView(position, row == null ? null : row.getChildAt(0), parent);
            if (row == null || row.getChildAt(0) != content) {
                row = new SwipeMenuLayout(getContext(), content);
            }
            // A recycled row may have been left scrolled open, so it is reset to closed.
            row.scrollTo(0, 0);
            LinearLayout menuView = (LinearLayout) row.getChildAt(1);
            menuView.removeAllViews();
            // Built again on every getView, with the row's view type, so the creator can offer
            // different items per type.
            final SwipeMenu menu = new SwipeMenu(adapter.getItemViewType(position));
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView itemView = new TextView(getContext());
                itemView.setGravity(Gravity.CENTER);
                itemView.setBackground(item.getBackground());
                itemView.setText(item.getTitle());
                itemView.setTextSize(item.getTitleSize());
                itemView.setTextColor(item.getTitleColor());
                final int index = i;
                final SwipeMenuLayout menuRow = row;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the row before the callback, which may change the data.
                        menuRow.scrollTo(0, 0);
                        if (menuItemClickListener != null) {
                            // position is the wrapped adapter's index, captured when this row was
                            // bound.
                            menuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(),
                        LayoutParams.MATCH_PARENT));
            }
            return row;
        }
    }

    /**
     * A row: the adapter's view, with the menu laid out just past its right edge.
     */
    static class SwipeMenuLayout extends ViewGroup {

        SwipeMenuLayout(Context context, View content) {
            super(context);
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(content);
            addView(new LinearLayout(context));
        }

        int getMenuWidth() {
            // The menu's width from the last measure pass; 0 before the row is measured.
            return getChildAt(1).getMeasuredWidth();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View content = getChildAt(0);
            // The content takes the full width at its natural height; the menu is then measured at
            // its natural width, as tall as the content.
            content.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            getChildAt(1).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(content.getMeasuredHeight(), MeasureSpec.EXACTLY));
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), content.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            getChildAt(0).layout(0, 0, width, b - t);
            // The menu sits just past the right edge and shows only while the row's scrollX is
            // above 0.
            getChildAt(1).layout(width, 0, width + getMenuWidth(), b - t);
        }
    }
}
