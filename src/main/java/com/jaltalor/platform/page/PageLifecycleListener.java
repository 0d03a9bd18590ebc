package com.jaltalor.platform.page;

/** A pager's page that wants to know when it is shown and left. */
public interface PageLifecycleListener {
    void onPageShown();

    void onPageHidden();
}
