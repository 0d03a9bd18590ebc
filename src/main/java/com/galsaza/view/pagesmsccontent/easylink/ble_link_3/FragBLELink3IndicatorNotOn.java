/*
 * Troubleshooting page for a setup light that is not on: Try Again and the previous action both
 * restart at the device search step, which replaces this page without a new back stack entry.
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

/** Troubleshooting: the speaker's setup light is not on; once it is, the search starts again. */
public class FragBLELink3IndicatorNotOn extends FragDirectLinkBase {
    private View rootView;
    /**
     * Read only once, when the view is first built.
     */
    private boolean allowRetry = true;

    /** Whether the page offers to search again (not after a failed connection). */
    public void setAllowRetry(boolean allow) {
        allowRetry = allow;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once, so a setAllowRetry call after this point leaves the button as it was.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_tips_page, null);
            setTitle(rootView, SkinResources.getString("adddevice_Help"));
            setNextVisible(rootView, false);
            setupStepListeners(rootView);
            ((TextView) rootView.findViewById(R.id.tv_tips)).setText(
                    SkinResources.getString("adddevice_Press_and_hold_the_button_until_the_indicator_flashes"));
            Button again = rootView.findViewById(R.id.btn_tips_action);
            again.setText(SkinResources.getString("adddevice_Try_Again"));
            // Try Again reuses onPrevClicked, so the two always lead to the same step.
            again.setOnClickListener(v -> onPrevClicked());
            again.setVisibility(allowRetry ? View.VISIBLE : View.GONE);
        }
        return rootView;
    }

    /**
     * Opens LINK_DEVICES_SEARCH with addToBackStack false, so the search page replaces this one
     * without a back stack entry.
     */
    @Override
    public void onPrevClicked() {
        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
    }
}
