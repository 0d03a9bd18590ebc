/*
 * Puts TuneIn pages into a container through the app's FragmentNavigator, either adding or
 * replacing, and steps back. Each call casts the Activity to FragmentActivity, so callers must
 * pass one.
 */
package com.zentalia.tuneIn.utils;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsaza.view.pagesmsccontent.FragmentNavigator;

/** Opens TuneIn pages in the page's container (the page id is the container's view id). */
public class PageNavigator {
    public static void showFragment(Activity activity, int pageId, Fragment fragment, boolean addToBackStack) {
        // The container id is recorded before the page opens, so AccountManager's default sign-in
        // opens its page in the container used last. goBack leaves the id unchanged.
        TuneInState.currentPageId = pageId;
        FragmentNavigator.addFragment((FragmentActivity) activity, pageId, fragment, addToBackStack);
    }

    public static void open(Activity activity, int pageId, Fragment fragment, boolean addToBackStack) {
        showFragment(activity, pageId, fragment, addToBackStack);
    }

    public static void replaceFragment(Activity activity, int pageId, Fragment fragment, boolean addToBackStack) {
        TuneInState.currentPageId = pageId;
        FragmentNavigator.replaceFragment((FragmentActivity) activity, pageId, fragment, addToBackStack);
    }

    public static void goBack(Activity activity) {
        FragmentNavigator.goBack((FragmentActivity) activity);
    }

    public static void close(Activity activity) {
        goBack(activity);
    }
}
