package com.zentalia.wiimu.common.app.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

/**
 * A page (activity or fragment) built on a view binding. PageHelper drives it: on create it hands
 * the page its arguments (onPrepare), then lets it set up its views (initView) and listeners
 * (bindListeners) and tells it the binding is ready; on destroy it tells it the binding is gone.
 */
public interface PageContract<VB extends ViewBinding> {

    VB getBinding();

    View getRootView();

    Bundle getArguments();

    boolean isFullScreen();

    boolean isTranslucent();

    void onPrepare(Bundle arguments);

    default void initView(VB binding) {
    }

    default void bindListeners(VB binding) {
    }

    default void onBindingReady(VB binding) {
    }

    default void onBindingRecycled(VB binding) {
    }

    /** The activity the page shows in. */
    default Activity getHostActivity() {
        return this instanceof Fragment ? ((Fragment) this).getActivity() : (Activity) this;
    }
}
