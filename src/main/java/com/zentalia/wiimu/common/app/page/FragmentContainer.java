package com.zentalia.wiimu.common.app.page;

import androidx.fragment.app.Fragment;

/** An activity that shows fragment pages in one container view. */
public interface FragmentContainer {

    void addFragment(Fragment fragment, boolean backStackEnabled);

    /** The tag (fragment class name) the activity was started to show. */
    String getFragmentTag();

    int getContainerId();
}
