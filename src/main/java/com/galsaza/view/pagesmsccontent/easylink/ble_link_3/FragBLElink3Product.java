/*
 * Help page opened during the Bluetooth setup. It tells the user to power up the speaker and keep
 * it on the same network, and its button replaces this page in the add-device frame with a FAQ
 * page. The view is built once and kept in rootView, so returning to the fragment reuses it
 * without inflating again or adding listeners again. Back goes through FragmentNavigator.goBack
 * instead of the base step handling.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.zalsabex.SkinResources;

/** Product help: how to get the speaker ready for setup; its button opens the FAQ. */
public class FragBLElink3Product extends FragDirectLinkBase {
    private View rootView;
    /** The page it was opened from ("deviceadd": the search page). */
    private String source = "";

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates. Later calls, such as when the fragment's view is
        // recreated, return the same view with the texts and listeners set here.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_tips_page, null);
            setTitle(rootView, SkinResources.getString("adddevice_Help"));
            setNextVisible(rootView, false);
            setupStepListeners(rootView);
            ((TextView) rootView.findViewById(R.id.tv_tips)).setText(
                    SkinResources.getString("adddevice_Please_make_sure_your_device_is_powered_up_and_connected_to_the_same_network"));
            Button faq = rootView.findViewById(R.id.btn_tips_action);
            faq.setText(SkinResources.getString("setting_FAQ"));
            faq.setOnClickListener(v -> {
                FragBLELink3HelperH5 frag = new FragBLELink3HelperH5();
                frag.setTitle(SkinResources.getString("setting_FAQ"));
                // The FAQ page is given its title before it is placed, so its setTitle call is
                // made on a page not yet shown.
                FragmentNavigator.replaceFragment(getActivity(), R.id.vlink_add_frame, frag, true);
            });
        }
        return rootView;
    }

    @Override
    public void onPrevClicked() {
        FragmentNavigator.goBack(getActivity());
    }
}
