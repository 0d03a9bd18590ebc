package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsaza.app.WAApplication;

import java.util.Observable;
import java.util.Observer;

/**
 * Base of the main screen's menu pages: they build their views in initView, wire them in
 * bindSlots and style them in initUtils, and may observe the app's managers.
 */
public abstract class RUDY_BaseFragment extends Fragment implements Observer {

    /**
     * Whether the source menu rebuilds itself when a new menu arrives; it stays off while a source
     * page opened from the menu is showing.
     */
    public static boolean bRefreshMenu = true;

    public void initView() {
    }

    public void bindSlots() {
    }

    public void initUtils() {
    }

    /** Styles the page again after the app's skin changed. */
    public void updateThemeWisound() {
    }

    /** The activity this page sits in, for the navigator calls. */
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    /** Shows the loading indicator over the page's activity (from any thread). */
    public void showLoadingView() {
        WAApplication.appInstance.showLoading(getActivity(), true, null);
    }

    /** Hides the loading indicator (from any thread). */
    public void dismissLoadingView() {
        WAApplication.appInstance.showLoading(getActivity(), false, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void update(Observable observable, Object data) {
    }
}
