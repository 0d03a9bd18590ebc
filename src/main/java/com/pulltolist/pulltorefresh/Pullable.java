package com.pulltolist.pulltorefresh;

/** A content view of PullToRefreshLayout that tells whether it may be pulled at either end. */
public interface Pullable {
    /** True when the view shows its start, so a drag down refreshes. */
    boolean canPullDown();

    /** True when the view shows its end, so a drag up loads more. */
    boolean canPullUp();
}
