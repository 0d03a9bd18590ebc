package com.zentalia.baseui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsaza.app.WAApplication;

/** A page that can show the app's loading indicator over its host while it waits for a speaker. */
public class LoadingBaseFragment extends Fragment {

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public void showLoadingView() {
        WAApplication.appInstance.showLoading(getActivity(), true, null);
    }

    public void dismissLoadingView() {
        WAApplication.appInstance.showLoading(getActivity(), false, null);
    }
}
