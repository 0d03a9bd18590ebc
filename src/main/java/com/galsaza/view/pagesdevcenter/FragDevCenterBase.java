package com.galsaza.view.pagesdevcenter;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.galsaza.app.WAApplication;

/** Base of the device-centre pages: keeps the page's root view, the setup hooks and the loading view. */
public class FragDevCenterBase extends Fragment {

    private View rootView;

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View view) {
        rootView = view;
    }

    public void initView() {
    }

    public void bindSlots() {
    }

    public void initUtils() {
    }

    public void showLoadingView() {
        WAApplication.appInstance.showLoading(getActivity(), true, null);
    }

    public void dismissLoadingView() {
        WAApplication.appInstance.showLoading(getActivity(), false, null);
    }
}
