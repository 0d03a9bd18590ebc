package com.galsaza.action.sources;

import com.zentalia.baseui.RootFragment;

/** Keeps the root page the source menu sits in, for the sources' pages that open over it. */
public class WifiActionManager {

    private static final WifiActionManager instance = new WifiActionManager();
    private RootFragment rootFragment;

    public static WifiActionManager getInstance() {
        return instance;
    }

    public void setRootFragment(RootFragment rootFragment) {
        this.rootFragment = rootFragment;
    }
}
