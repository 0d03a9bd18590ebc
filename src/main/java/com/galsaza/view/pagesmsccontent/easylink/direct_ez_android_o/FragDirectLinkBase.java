package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;

import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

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

    /** Called once the phone is on the speaker's hotspot. */
    public void onDeviceApConnected() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (interceptBackPressed()) {
                    onPrevClicked();
                } else {
                    setEnabled(false);
                    requireActivity().onBackPressed();
                }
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

    public void setPageBackground(View rootView, Drawable background) {
        rootView.setBackground(background);
    }
}
