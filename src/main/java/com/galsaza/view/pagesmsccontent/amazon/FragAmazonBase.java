package com.galsaza.view.pagesmsccontent.amazon;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the Alexa pages. Each page builds itself in onCreateView and calls its own steps; the
 * steps below are the ones the pages name, empty here.
 */
public class FragAmazonBase extends Fragment {

    protected View rootView;

    public void initViews() {
    }

    public void bindListeners() {
    }

    /** The page's root view, once it is built. */
    public void initPageView(View view) {
        if (rootView == null) rootView = view;
    }

    public void loadData() {
    }

    public void loadSkin() {
    }

    public void updateSkin() {
    }

    public void applyInitialTheme() {
    }

    public void bindClickListeners() {
    }

    public void bindEvents() {
    }

    public void setupListeners() {
    }
}
