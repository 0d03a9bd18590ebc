package com.zentalia.wiimu.common.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/** Fragment transactions for the container activities. */
public final class FragmentUtils {

    private FragmentUtils() {
    }

    /** Shows the fragment in the container, in place of what it held, optionally on the back stack. */
    public static void showFragment(FragmentManager fm, Fragment fragment, int containerId, boolean backStackEnabled) {
        if (fm == null || fragment == null) return;
        FragmentTransaction ft = fm.beginTransaction().replace(containerId, fragment, fragment.getClass().getName());
        if (backStackEnabled) {
            ft.addToBackStack(fragment.getClass().getName());
        }
        ft.commitAllowingStateLoss();
    }
}
