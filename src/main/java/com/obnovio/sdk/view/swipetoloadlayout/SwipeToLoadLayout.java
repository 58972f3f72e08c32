/*
 * Lays out three children by hand: the target fills the layout shifted vertically by offset, the
 * header sits just above it and the footer just below, each threshold pixels tall, so a non-zero
 * offset reveals one of them. Touches pass through to the target until startDrag sees a pull
 * beyond the slop at an edge the target cannot scroll past; then drag is set, the layout
 * intercepts, and each move sets offset to half the finger's travel. Release chooses
 * setRefreshing, setLoadingMore or a return to 0; offset and the two texts change only in moveTo.
 */
package com.obnovio.sdk.view.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnovio.sdk.R;

/**
 * Holds the scrolling child with id swipe_target. Pulling it down from its top and releasing past
 * a threshold refreshes; pulling it up from its bottom loads more. A header and a footer line tell
 * the state. setRefreshing(true) / setLoadingMore(true) enter those states and call the listener.
 */
public class SwipeToLoadLayout extends ViewGroup {

    private final TextView header;
    private final TextView footer;
    /**
     * 60 dp in pixels, also the header and footer height and the offset held while refreshing or
     * loading; at density 2 it is 120 px.
     */
    private final int threshold;
    private final int touchSlop;
    /**
     * Set once after inflation; while null no drag starts and only the header and footer are laid
     * out.
     */
    private View target;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean refreshing;
    private boolean loadingMore;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int drag;
    private float downY;
    /** How far the target is moved down (positive) or up (negative). */
    private int offset;

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = label(context);
        footer = label(context);
        addView(header);
        addView(footer);
        // Sets the initial texts; threshold must already be assigned, since the texts compare
        // offset against it.
        moveTo(0);
    }

    private static TextView label(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        return label;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setRefreshing(boolean refreshing) {
        // Repeating the current state does nothing, so one refresh calls the listener once.
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        // The listener is called last: it may end the refresh at once.
        moveTo(refreshing ? threshold : 0);
        if (refreshing && onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        if (this.loadingMore == loadingMore) {
            return;
        }
        this.loadingMore = loadingMore;
        // Keeps the footer in view while loading; the listener is called last for the same reason
        // as in setRefreshing.
        moveTo(loadingMore ? -threshold : 0);
        if (loadingMore && onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    private void moveTo(int offset) {
        this.offset = offset;
        // The busy text takes priority; otherwise the text switches as the pull crosses threshold,
        // telling whether a release would act.
        header.setText(refreshing ? "正在刷新..." : offset >= threshold ? "释放立即刷新" : "下拉刷新");
        footer.setText(loadingMore ? "正在加载..." : offset <= -threshold ? "释放加载更多" : "上拉加载更多");
        requestLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Header and footer were added in the constructor, before the inflated children, so they
        // come first in child order.
        target = findViewById(R.id.swipe_target);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes both spec sizes whatever their mode, so wrap_content gets the largest size the
        // parent allows.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (target != null) {
            target.measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        int line = MeasureSpec.makeMeasureSpec(threshold, MeasureSpec.EXACTLY);
        header.measure(exactWidth, line);
        footer.measure(exactWidth, line);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (target != null) {
            // With height 1000 and offset 120 the target spans 120..1120, the header 0..120 and
            // the footer 1120..1240, below the visible area.
            target.layout(0, offset, width, height + offset);
        }
        header.layout(0, offset - threshold, width, offset);
        footer.layout(0, height + offset, width, height + offset + threshold);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            drag = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startDrag(ev.getY() - downY);
        }
        // Once drag is set, later moves of the gesture go to onTouchEvent instead of the target.
        return drag != 0;
    }

    private void startDrag(float dy) {
        // At most one drag starts per gesture, none while refreshing or loading, and a direction
        // needs its listener.
        if (drag != 0 || refreshing || loadingMore || target == null) {
            return;
        }
        // canScrollVertically(-1) false means the target is at its top, so pulling down cannot
        // scroll it; the pull-up case mirrors this at the bottom.
        if (dy > touchSlop && onRefreshListener != null && !target.canScrollVertically(-1)) {
            drag = 1;
        } else if (dy < -touchSlop && onLoadMoreListener != null && !target.canScrollVertically(1)) {
            drag = -1;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // downY comes from the intercepted ACTION_DOWN, or from the case below when the layout
        // itself received the down.
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                startDrag(dy);
                // With drag 1, dy 300 gives 150 and dy -40 gives max(0, -20) = 0; with drag -1, dy
                // -300 gives -150.
                if (drag != 0) {
                    // Half the finger's way, never past the start in the other direction.
                    moveTo(drag * (int) Math.max(0, drag * dy / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (drag != 0) {
                    drag = 0;
                    // Uses the offset of the last move: with threshold 120, a 260 px pull left
                    // offset 130, so the release refreshes.
                    if (offset >= threshold) {
                        setRefreshing(true);
                    } else if (offset <= -threshold) {
                        setLoadingMore(true);
                    } else {
                        // A pull short of the threshold springs back and leaves the state
                        // unchanged.
                        moveTo(0);
                    }
                }
                return true;
            default:
                // Every action is consumed, so once the layout receives a gesture it keeps the
                // rest of it.
                return true;
        }
    }
}
