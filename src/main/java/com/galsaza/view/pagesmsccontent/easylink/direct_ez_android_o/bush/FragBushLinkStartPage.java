/*
 * First page of the hotspot-only setup. It tells the user to join the speaker's network in the
 * phone's Wi-Fi settings, and its Continue button moves the host activity to the device-search
 * step. The view is built once and kept in rootView, and Back is handled through
 * FragmentNavigator.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.bush;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.zalsabex.SkinResources;

/**
 * First page of the hotspot setup for speakers set up only that way: join the speaker's own
 * network in the phone's Wi-Fi settings, then come back and go on.
 */
public class FragBushLinkStartPage extends FragDirectLinkBase {
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the page, so the texts and the click listener are set once
        // and a returning fragment gets the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_tips_page, null);
            setTitle(rootView, SkinResources.getString("title_dev_add"));
            setNextVisible(rootView, false);
            setupStepListeners(rootView);
            ((TextView) rootView.findViewById(R.id.tv_tips)).setText(
                    SkinResources.getString("adddevice_Go_to_your_phone_s_Wi_Fi_settings_and_connect_to_the_speaker"));
            Button next = rootView.findViewById(R.id.btn_tips_action);
            next.setText(SkinResources.getString("adddevice_Continue"));
            next.setOnClickListener(v ->
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false));
        }
        return rootView;
    }

    @Override
    public void onPrevClicked() {
        FragmentNavigator.goBack(getActivity());
    }
}
