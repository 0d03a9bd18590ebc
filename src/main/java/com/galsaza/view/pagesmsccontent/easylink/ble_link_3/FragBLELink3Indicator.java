/*
 * Asks whether the speaker's setup light is flashing. The page's action button opens the Bluetooth
 * search step, and the header's next button, relabelled Help, opens the troubleshooting page; both
 * go on the back stack, so back returns here.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.zalsabex.SkinResources;

/**
 * Bluetooth setup, after power-on: is the speaker's setup light flashing? Yes goes on to the
 * Bluetooth search; the header's other button goes to the help for a light that is not on.
 */
public class FragBLELink3Indicator extends FragDirectLinkBase {
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused when the page comes back from the back stack.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_tips_page, null);
            setTitle(rootView, SkinResources.getString("newadddevice_Device_setup"));
            setNextText(rootView, SkinResources.getString("adddevice_Help"));
            setupStepListeners(rootView);
            ((TextView) rootView.findViewById(R.id.tv_tips)).setText(
                    SkinResources.getString("adddevice_Is_the_indicator_flashing_"));
            Button yes = rootView.findViewById(R.id.btn_tips_action);
            yes.setText(SkinResources.getString("adddevice_Next"));
            // The one-argument showStep adds to the back stack; this step's page is
            // FragBLELink3SearchBLE.
            yes.setOnClickListener(v -> ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_BLE3_SEARCH));
        }
        return rootView;
    }

    /**
     * The troubleshooting page keeps its default allowRetry of true, so its Try Again button
     * shows.
     */
    @Override
    public void onNextClicked() {
        ((LinkDeviceAddActivity) getActivity()).showFragment(new FragBLELink3IndicatorNotOn(), true);
    }
}
