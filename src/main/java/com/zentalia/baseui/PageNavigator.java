package com.zentalia.baseui;

import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import androidx.fragment.app.Fragment;

import com.zentalia.lpmdpkit.bean.LPAccount;

/** Told when a music source's account on the speaker signs out or changes while its pages are open. */
public interface PageNavigator {
    void onAccountLogout(Fragment root, String uuid, LPAccount account);

    void onAccountChange(Fragment root, String uuid, LPAccount account);

    /** Leaves the source's top page, which sits in host. */
    default void goBack(Fragment host) {
        FragmentNavigator.goBack(host);
    }
}
