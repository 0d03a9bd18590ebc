package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Observable;
import java.util.Observer;

/**
 * Base of the main screen's menu pages: they build their views in initView, wire them in
 * bindSlots and style them in initUtils, and may observe the app's managers.
 */
public abstract class RUDY_BaseFragment extends Fragment implements Observer {

    public void initView() {
    }

    public void bindSlots() {
    }

    public void initUtils() {
    }

    /** The activity this page sits in, for the navigator calls. */
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void update(Observable observable, Object data) {
    }
}
