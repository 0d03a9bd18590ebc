/*
 * Stacks a header label, the refreshable view and a footer label in a column and turns vertical
 * drags into pull-to-refresh. onInterceptTouchEvent watches each gesture and takes it once it
 * passes the touch slop toward an end that the mode allows and the subclass reports as reached.
 * onTouchEvent then opens that label by half the drag. A release at or past loadingHeight starts a
 * refresh and calls whichever listener is set, and the label stays open until onRefreshComplete
 * collapses both labels.
 */
package com.pulltorefresh.library.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout around a scrolling view (the refreshable view). Dragging down when the view is
 * at its start, or up when it is at its end, pulls out a header or footer; let go past its height
 * and the refresh listener is called, and the header or footer stays until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean fromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean fromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** One callback for either end. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** One callback for each end. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The header and/or footer labels, as getLoadingLayoutProxy selects them. */
    public interface ILoadingLayout {
        void setLoadingTextColor(ColorStateList color);

        void setLoadingTextSize(float sizeSp);
    }

    /**
     * A drag of d pixels opens the label by d / FRICTION.
     */
    private static final float FRICTION = 2f;
    static final String PULL_LABEL = "Pull to refresh";
    static final String RELEASE_LABEL = "Release to refresh";
    static final String REFRESHING_LABEL = "Loading...";

    protected final T refreshableView;
    private final TextView header;
    private final TextView footer;
    /**
     * 56 dp in pixels: the height a pull must reach to refresh, and the height the label holds
     * while refreshing.
     */
    private final int loadingHeight;
    private final int touchSlop;
    /**
     * By default only the start can be pulled; the footer needs setMode to allow the end.
     */
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private boolean scrollingWhileRefreshing;
    private boolean refreshing;
    private float initialY;
    /** the end being pulled: 1 the start, -1 the end, 0 none */
    private int pulling;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        loadingHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                getResources().getDisplayMetrics());
        header = createLoadingView(context);
        footer = createLoadingView(context);
        // Called from this constructor before any subclass field initializers run, so
        // implementations may rely only on their arguments.
        refreshableView = createRefreshableView(context, attrs);
        // The labels start hidden at height 0, while the refreshable view gets height 0 with
        // weight 1 so it fills whatever space they leave. super.addView bypasses the override
        // below, which would otherwise put these three views inside a ViewGroup refreshable view
        // such as a ScrollView.
        super.addView(header, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        super.addView(refreshableView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footer, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /** Children given in the layout go into the refreshable view when it holds children. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // AdapterView rejects addView, so for list and grid views the child goes into this layout
        // instead.
        if (refreshableView instanceof ViewGroup && !(refreshableView instanceof AdapterView)) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first row at the top. */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view shows its last row at the bottom. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        // null becomes DISABLED, so getMode never returns null.
        this.mode = mode == null ? Mode.DISABLED : mode;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        // Setting one kind of listener clears the other, so startRefresh calls at most one.
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /** Whether the refreshable view may still be scrolled while a refresh runs. */
    public final void setJustScrolling(boolean allowScrolling) {
        scrollingWhileRefreshing = allowScrolling;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Ends the refresh: the header or footer slides back. */
    public final void onRefreshComplete() {
        refreshing = false;
        // Also clears the pulled end, and both labels return to height 0 and the pull text
        // whichever end refreshed.
        pulling = 0;
        setLoadingHeight(header, 0, PULL_LABEL);
        setLoadingHeight(footer, 0, PULL_LABEL);
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        // Each call builds a new proxy over the same two labels; its settings apply at once and
        // are not stored.
        return new ILoadingLayout() {
            @Override
            public void setLoadingTextColor(ColorStateList color) {
                if (includeStart) header.setTextColor(color);
                if (includeEnd) footer.setTextColor(color);
            }

            @Override
            public void setLoadingTextSize(float sizeSp) {
                if (includeStart) header.setTextSize(sizeSp);
                if (includeEnd) footer.setTextSize(sizeSp);
            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED) return false;
        // During a refresh, returning true keeps every event away from the refreshable view, and
        // onTouchEvent ignores them, so the content cannot scroll unless setJustScrolling(true)
        // was called.
        if (refreshing) return !scrollingWhileRefreshing;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                pulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                // dy is measured from the down point. E.g. with touchSlop 16, a move 20 px down
                // while at the start begins a pull. Neither branch resets pulling, so once set it
                // lasts for the rest of the gesture.
                if (dy > touchSlop && mode.fromStart() && isReadyForPullStart()) {
                    pulling = 1;
                } else if (dy < -touchSlop && mode.fromEnd() && isReadyForPullEnd()) {
                    pulling = -1;
                }
                break;
            default:
                break;
        }
        // Returning true sends this event and the rest of the gesture to onTouchEvent.
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                return pulling != 0;
            case MotionEvent.ACTION_MOVE:
                if (pulling == 0) return false;
                // Multiplying by pulling makes both directions positive: pulling -1 with a move
                // 200 px up gives 100 px. Dragging back past the down point clamps to 0. The slop
                // distance counts toward the height.
                int pulled = Math.max(0, (int) (pulling * (event.getY() - initialY) / FRICTION));
                setLoadingHeight(pulling > 0 ? header : footer, pulled,
                        pulled >= loadingHeight ? RELEASE_LABEL : PULL_LABEL);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling == 0) return false;
                TextView pulledView = pulling > 0 ? header : footer;
                // Only an up at or past loadingHeight refreshes; a cancel, or a shorter pull,
                // collapses. E.g. 56 dp is 112 px at density 2, so the finger must travel 224 px.
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && pulledView.getLayoutParams().height >= loadingHeight) {
                    startRefresh(pulling > 0);
                } else {
                    onRefreshComplete();
                }
                return true;
            default:
                return false;
        }
    }

    private void startRefresh(boolean fromStart) {
        refreshing = true;
        // Held at exactly loadingHeight, whatever height the drag reached.
        setLoadingHeight(fromStart ? header : footer, loadingHeight, REFRESHING_LABEL);
        // With neither listener set, the view stays refreshing until onRefreshComplete is called.
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private static TextView createLoadingView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(PULL_LABEL);
        return view;
    }

    private static void setLoadingHeight(TextView view, int height, String label) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Layout params are reassigned only when the height changes, which avoids needless
        // relayouts, while the text is set every time. The constructor adds both labels, so their
        // params exist here.
        if (lp.height != height) {
            lp.height = height;
            view.setLayoutParams(lp);
        }
        view.setText(label);
    }
}
