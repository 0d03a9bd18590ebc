/*
 * A vertical LinearLayout that inserts a header above its content view and a footer below it, and
 * grows them with a vertical drag. onInterceptTouchEvent uses the drag direction and the content's
 * scroll state to decide whether a pull starts. onTouchEvent then sizes the header or footer and,
 * on release past the threshold, sets busy and calls the listener. No new pull starts until
 * refreshCompleted or loadmoreCompleted collapses the view and clears that state.
 */
package com.pulltolist.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds one content view (its child in the layout). Dragging the content down at its start pulls
 * out a header and, past the header's height, calls onRefresh; dragging up at its end pulls out a
 * footer and calls onLoadMore. The header or footer stays until refreshCompleted or
 * loadmoreCompleted.
 */
public class PullToRefreshLayout extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /**
     * Halves the finger's travel: the header or footer grows by one pixel for every two dragged.
     */
    private static final float FRICTION = 2f;
    private static final String PULL_DOWN_LABEL = "Pull down to refresh";
    private static final String PULL_UP_LABEL = "Pull up to load more";
    private static final String RELEASE_LABEL = "Release";
    private static final String LOADING_LABEL = "Loading...";

    private final TextView header;
    private final TextView footer;
    private final int loadingHeight;
    private final int touchSlop;
    private OnRefreshListener listener;
    private boolean busy;
    private float initialY;
    /** 1 pulling the header, -1 pulling the footer, 0 none */
    private int pulling;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Threshold and held height for the header or footer: 56dp in pixels, for example 168 at a
        // density of 3.
        loadingHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                getResources().getDisplayMetrics());
        header = label(context, PULL_DOWN_LABEL);
        footer = label(context, PULL_UP_LABEL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View content = getChildAt(0);
        if (content != null) {
            LayoutParams lp = (LayoutParams) content.getLayoutParams();
            // Height 0 with weight 1 lets the content take all the space the header and footer
            // leave as they grow from 0.
            lp.height = 0;
            lp.weight = 1f;
            content.setLayoutParams(lp);
        }
        // Inserting the header at index 0 moves the content to index 1, where canPull looks for
        // it.
        addView(header, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Ends a refresh started by pulling down. */
    public void refreshCompleted() {
        finish(header, PULL_DOWN_LABEL);
    }

    /** Ends a load started by pulling up. */
    public void loadmoreCompleted() {
        finish(footer, PULL_UP_LABEL);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While a refresh or load runs, touches go to the content untouched.
        if (busy) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                pulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                // A pull starts only after the finger passes the touch slop, and only in a
                // direction the content cannot scroll further. Once pulling is set, returning true
                // sends the rest of the gesture to onTouchEvent.
                if (dy > touchSlop && canPull(true)) {
                    pulling = 1;
                } else if (dy < -touchSlop && canPull(false)) {
                    pulling = -1;
                }
                break;
            default:
                break;
        }
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (busy || pulling == 0) return false;
        TextView pulled = pulling > 0 ? header : footer;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // pulling flips the sign for the footer so both grow with a positive height.
                // Dragging down 400 px gives a 200 px header, which shows the release label at a
                // 168 px loadingHeight; 300 px gives 150 and keeps the pull label.
                int height = Math.max(0, (int) (pulling * (event.getY() - initialY) / FRICTION));
                setHeight(pulled, height, height >= loadingHeight ? RELEASE_LABEL
                        : pulling > 0 ? PULL_DOWN_LABEL : PULL_UP_LABEL);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a release at or past loadingHeight starts work; a cancel or a shorter pull
                // collapses the view.
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && pulled.getLayoutParams().height >= loadingHeight) {
                    // busy is set before the listener runs, so a listener that calls
                    // refreshCompleted right away leaves the layout idle.
                    busy = true;
                    setHeight(pulled, loadingHeight, LOADING_LABEL);
                    if (listener != null) {
                        if (pulling > 0) listener.onRefresh(this);
                        else listener.onLoadMore(this);
                    }
                } else {
                    finish(pulled, pulling > 0 ? PULL_DOWN_LABEL : PULL_UP_LABEL);
                }
                return true;
            default:
                return true;
        }
    }

    private boolean canPull(boolean down) {
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        // Pullable content decides for itself, and an AbsListView may pull when it cannot scroll
        // further that way; any other view never pulls.
        if (content instanceof Pullable) {
            return down ? ((Pullable) content).canPullDown() : ((Pullable) content).canPullUp();
        }
        if (content instanceof AbsListView) {
            return down ? !content.canScrollVertically(-1) : !content.canScrollVertically(1);
        }
        return false;
    }

    private void finish(TextView view, String label) {
        busy = false;
        pulling = 0;
        setHeight(view, 0, label);
    }

    private static TextView label(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        return view;
    }

    private static void setHeight(TextView view, int height, String label) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Layout is requested only when the height changes, so move events that leave it the same
        // cause no relayout.
        if (lp.height != height) {
            lp.height = height;
            view.setLayoutParams(lp);
        }
        view.setText(label);
    }
}
