package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;

import com.galsaza.app.WAApplication;
import com.galsaza.utils.Util;
import com.galsaza.utils.WiFiUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import java.util.List;

/**
 * Base of the direct (speaker hotspot) setup steps: the common step page with a back button
 * that a step may leave out, hardware back handled as the step's own back, and a hook for when
 * the phone has joined the speaker's hotspot.
 */
public class FragDirectLinkBase extends FragEasyLinkBackBase {

    /** A product's own hint for putting the speaker into setup mode. */
    public static class SetupTip {
        public String tipText;
    }

    protected SetupTip setupTip;
    /** What the pages call the product being set up. */
    public static String deviceTypeName = WAApplication.appInstance.getAppName();
    /** A product's pictures of putting the speaker into setup mode (none: the layout's own). */
    protected List<Integer> tipImageIds;
    /** The name the speaker's hotspot starts with. */
    protected String ssidPrefix = WAApplication.appInstance.getAppName();

    /** False on steps that have no way back. */
    protected boolean showBackButton() {
        return true;
    }

    /** Whether the hardware back key runs this step's back (onPrevClicked). */
    protected boolean interceptBackPressed() {
        return true;
    }

    /** The back key on this step: the step's own back (onPrevClicked), or the host's where the step lets it through. */
    public void onBackPressed() {
        if (interceptBackPressed()) {
            onPrevClicked();
        } else {
            requireActivity().onBackPressed();
        }
    }

    /** Page set-up steps a page runs from onCreateView: look up its views, set its listeners, fill them. */
    public void findViews() {
    }

    public void initListeners() {
    }

    public void bindContent() {
    }

    /** Called once the phone is on the speaker's hotspot. */
    public void onDeviceApConnected() {
    }

    /** Called by the host when the phone has joined a Wi-Fi network. */
    public void onWifiConnected() {
    }

    /** Called by the host when the phone has left its Wi-Fi network. */
    public void onWifiDisconnected() {
    }

    /** Whether the speakers found are on the home network, not the phone on a speaker's hotspot. */
    protected boolean isLinkedToNetwork() {
        return !WiFiUtils.INSTANCE.isZentaliaAp();
    }

    /** Leaves the setup. */
    protected void cancelSetup() {
        ((LinkDeviceAddActivity) getActivity()).exitLink();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!interceptBackPressed()) {
                    setEnabled(false);
                }
                onBackPressed();
            }
        });
    }

    @Override
    public void setupStepListeners(View rootView) {
        super.setupStepListeners(rootView);
        if (!showBackButton()) {
            setPrevVisible(rootView, false);
        }
    }

    /** Whether the phone's location (which Wi-Fi scans need) is on. */
    protected boolean isGpsEnabled(Context context) {
        return Util.isGpsEnabled(context);
    }

    public void setPageBackground(View rootView, Drawable background) {
        rootView.setBackground(background);
    }
}
