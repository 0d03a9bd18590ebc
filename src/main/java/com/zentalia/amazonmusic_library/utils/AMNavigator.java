package com.zentalia.amazonmusic_library.utils;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsaza.view.pagesmsccontent.FragmentNavigator;

/** Puts Amazon Music's pages into a container of the host activity, through the app's navigator. */
public class AMNavigator {

    /** The page goes over the one in the container; with addToStack, Back brings that one back. */
    public static void addFragment(Activity activity, int containerId, Fragment fragment, boolean addToStack) {
        FragmentNavigator.addFragment((FragmentActivity) activity, containerId, fragment, addToStack);
    }

    /** The page takes the container's place. */
    public static void replaceFragment(Activity activity, int containerId, Fragment fragment, boolean addToStack) {
        FragmentNavigator.replaceFragment((FragmentActivity) activity, containerId, fragment, addToStack);
    }
}
