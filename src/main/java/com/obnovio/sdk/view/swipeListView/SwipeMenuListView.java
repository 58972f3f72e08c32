/*
 * Slides list rows sideways to expose buttons. setAdapter wraps the caller's adapter in
 * MenuAdapter, whose getView puts the adapter's view first in a horizontal LinearLayout and one
 * TextView per SwipeMenuItem after it. onInterceptTouchEvent and onTouchEvent share the down
 * point, touchRow, startScroll and gesture: ACTION_DOWN records them, decide classifies the
 * gesture once, and later moves scroll touchRow between 0 and menuWidth. At most one row stays
 * open; openRow tracks it and is cleared when another row is touched or that view is rebound.
 */
package com.obnovio.sdk.view.swipeListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows reveal a menu (built by a SwipeMenuCreator) when swiped to the left.
 * Each row is the adapter's view followed by the menu buttons, in a horizontal LinearLayout as
 * wide as the list; swiping scrolls that row. Rebinding a row (e.g. notifyDataSetChanged) closes it.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Asked anew on every row bind; while null, rows get no buttons, so menuWidth is 0 and decide
     * never starts a swipe.
     */
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private boolean showGuide;

    /**
     * Pixels a finger must travel before decide classifies the gesture as a swipe or a scroll.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * The touched row's scrollX at ACTION_DOWN, so dragging an already open row continues from its
     * open position: open at 160, finger moves 60 to the right, scroll becomes 160 + (-60) = 100.
     */
    private int startScroll;
    /**
     * Child view under the down point; null when the touch lands below the last row or between
     * rows.
     */
    private View touchRow;
    /**
     * The one row left open after a release, or null.
     */
    private View openRow;
    /** 1 while swiping a row, -1 once the gesture is a vertical scroll, 0 while undecided. */
    private int gesture;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    /**
     * When true, the first row opens its menu briefly at the next layout, to show that rows swipe.
     */
    public void setShowGuide(boolean showGuide) {
        this.showGuide = showGuide;
        // Forces a layout pass so layoutChildren shows the guide even when the data does not
        // change.
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Null passes through so the list can be cleared; otherwise getAdapter returns the wrapper
        // and the caller's adapter is reached through getWrappedAdapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // The flag is cleared before scrolling so each setShowGuide(true) shows the guide once;
        // with no children yet it waits for a later layout.
        if (showGuide && getChildCount() > 0) {
            showGuide = false;
            final View row = getChildAt(0);
            // Opens the first row by its full menu width and closes it 1500 ms later without
            // touching openRow, since the guide never counts as an open row.
            row.scrollTo(menuWidth(row), 0);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    row.scrollTo(0, 0);
                }
            }, 1500);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            gesture = 0;
            // pointToPosition gives INVALID_POSITION (-1) off any row, and subtracting the first
            // visible position turns an adapter position into a child index: first visible 10,
            // touched position 12, child 2. An out-of-range index leaves touchRow null.
            touchRow = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
            // Touching a different row closes the open one; touching the same row leaves it open
            // so its buttons can be clicked or it can be dragged shut.
            if (openRow != null && openRow != touchRow) {
                openRow.scrollTo(0, 0);
                openRow = null;
            }
            // With no row under the finger the start scroll is 0, and decide will not start a
            // swipe.
            startScroll = touchRow == null ? 0 : touchRow.getScrollX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && decide(ev)) {
            // Once decide reports a swipe, intercepting takes the rest of the gesture from the
            // row's own views so they stop seeing it as a press.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Reached when the list itself got the down because no row consumed it; gesture == 0 makes
        // the cancel go to ListView only on the move that decides a swipe.
        if (action == MotionEvent.ACTION_MOVE && gesture == 0 && decide(ev)) {
            // The list stops treating this gesture as a press or a scroll.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        // Undecided or vertical gestures keep ListView's own scrolling and item clicks.
        if (gesture != 1) {
            return super.onTouchEvent(ev);
        }
        int max = menuWidth(touchRow);
        // Finger movement to the left opens, to the right closes, clamped to 0..max: start 0,
        // downX 300, x 180 gives 120; with max 100 it gives 100; moving right from a closed row
        // gives 0.
        int scroll = (int) Math.max(0, Math.min(max, startScroll + downX - ev.getX()));
        if (action == MotionEvent.ACTION_MOVE) {
            touchRow.scrollTo(scroll, 0);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Snaps by the half-way mark: with max 160, 81 opens and 80 closes.
            boolean open = scroll > max / 2;
            touchRow.scrollTo(open ? max : 0, 0);
            openRow = open ? touchRow : null;
            gesture = 0;
        }
        return true;
    }

    /**
     * Decides once per gesture whether it swipes a row; true when it does.
     */
    private boolean decide(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // A swipe needs a row with buttons and horizontal travel beyond the slop that exceeds the
        // vertical; vertical travel beyond the slop first marks -1, after which sideways movement
        // cannot swipe. With slop 16: dx 20, dy 5 swipes; dx 10, dy 20 scrolls; dx 10, dy 5 stays
        // undecided.
        if (gesture == 0 && touchRow != null && menuWidth(touchRow) > 0 && dx > touchSlop && dx > dy) {
            gesture = 1;
        } else if (gesture == 0 && dy > touchSlop) {
            gesture = -1;
        }
        return gesture == 1;
    }

    /**
     * Sums the layout widths of every child after the first, which getView sets to each
     * SwipeMenuItem's width; the cast relies on the row being the LinearLayout getView returns.
     */
    private static int menuWidth(View row) {
        int width = 0;
        ViewGroup group = (ViewGroup) row;
        for (int i = 1; i < group.getChildCount(); i++) {
            width += group.getChildAt(i).getLayoutParams().width;
        }
        return width;
    }

    /**
     * Wraps each row of the given adapter with its menu; everything else is the given adapter's.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The list hands back only rows this adapter returned, so a non-null convertView is
            // such a LinearLayout.
            LinearLayout row = (LinearLayout) convertView;
            // The inner adapter is offered the row's content view to recycle, not the wrapper.
            View content = adapter.getView(position, row == null ? null : row.getChildAt(0), parent);
            // When the inner adapter returns a view other than the recycled content, a new row is
            // built around it; the content fills the width and keeps a fixed height from its own
            // layout params, or wraps when it has none.
            if (row == null || row.getChildAt(0) != content) {
                ViewGroup.LayoutParams lp = content.getLayoutParams();
                row = new LinearLayout(getContext());
                row.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
            }
            // Drops the previous bind's buttons, which hold the old position; on a fresh row this
            // removes nothing.
            row.removeViews(1, row.getChildCount() - 1);
            row.scrollTo(0, 0);
            // The rebound view may now show another item, so it no longer counts as the open row.
            if (row == openRow) {
                openRow = null;
            }
            if (menuCreator != null) {
                // A fresh SwipeMenu per bind: the creator is not told the position, so every row
                // gets the menu it builds.
                final SwipeMenu menu = new SwipeMenu();
                menuCreator.create(menu);
                for (int i = 0; i < menu.items.size(); i++) {
                    row.addView(menuButton(menu, position, i),
                            new LinearLayout.LayoutParams(menu.items.get(i).width, LayoutParams.MATCH_PARENT));
                }
            }
            return row;
        }

        private TextView menuButton(final SwipeMenu menu, final int position, final int index) {
            SwipeMenuItem item = menu.items.get(index);
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setBackgroundResource(item.background);
            button.setText(item.title);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
            button.setTextColor(item.titleColor);
            // The button holds its own position, menu and index; the listener is read at click
            // time, so it may be set after rows exist.
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuItemClickListener != null) {
                        onMenuItemClickListener.onMenuItemClick(position, menu, index);
                    }
                }
            });
            return button;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        /**
         * Observers go straight to the inner adapter, so its notifyDataSetChanged reaches the list
         * and triggers the rebinds that close open rows.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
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
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types come from the inner adapter; whatever the type, the recycled view is
            // always one of this adapter's LinearLayout rows.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
