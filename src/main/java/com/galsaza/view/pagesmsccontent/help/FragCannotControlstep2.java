/*
 * Second step of the help flow, reached when the spoken request worked. It offers a feedback
 * screen, a No answer that moves to step 3, and Skip, which closes the hosting activity. Feedback
 * opens either a web form or a built-in debug-log screen, chosen by an app-wide flag. Views are
 * found, wired and themed once, on the first onCreateView, in that order.
 */
package com.galsaza.view.pagesmsccontent.help;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.view.pagesdevcenter.local.FragSendDebugLogH5;
import com.galsaza.view.pagesdevcenter.local.SendDebugLogFragment;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;
import config.ThemeColors;

public class FragCannotControlstep2 extends FragTabBackBase {
    private Button feedbackButton;
    private TextView messageText;
    private TextView noText;
    private TextView skipText;

    /**
     * Fills every label from skin strings and tints the feedback button. It needs initViews to
     * have run first, or the fields are still null.
     */
    public void applyTheme() {
        skipText.setTextColor(ThemeColors.textColorPrimary);
        skipText.setText(SkinResources.getString("alexa_Skip"));
        noText.setText(SkinResources.getString("No"));
        noText.setTextColor(ThemeColors.textColorPrimary);
        feedbackButton.setText(SkinResources.getString("adddevice_Give_Us_Feedback"));
        messageText.setTextColor(ThemeColors.titleColor);
        Drawable drawable = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.alexa_button1));
        drawable = SkinResources.tintDrawable(drawable, SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
        feedbackButton.setBackground(drawable);
        feedbackButton.setTextColor(ThemeColors.buttonTextColor);
    }
    @Override
    public void initViews() {
        skipText = (TextView) rootView.findViewById(R.id.btn_skip);
        feedbackButton = (Button) rootView.findViewById(R.id.vbtn1);
        noText = (TextView) rootView.findViewById(R.id.vbtn2);
        messageText = (TextView) rootView.findViewById(R.id.vtv1);
    }

    @Override
    public void bindListeners() {
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the web form enabled, it opens only when a network connection is found.
                // Without one, a toast is shown and nothing is pushed. The built-in screen opens
                // with no network check.
                if(AppConfig.useH5Feedback) {
                    if (NetworkUtils2.isNetworkAvailable()) {
                        FragSendDebugLogH5 frag = new FragSendDebugLogH5();
                        // Feedback is opened with addFragment, unlike the step changes, which use
                        // replaceFragment.
                        FragmentNavigator.addFragment(getActivity(), R.id.activity_container, frag, true);
                    } else {
                        WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("content_The_device_isn_t_connected_to_the_internet"));
                    }
                } else {
                    SendDebugLogFragment frag = new SendDebugLogFragment();
                    FragmentNavigator.addFragment(getActivity(), R.id.activity_container, frag, true);
                }
            }
        });

        // No goes straight to the sign-in check in step 3, the same target that step 1 uses for
        // its No answer.
        noText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragCannotControlstep3 frag = new FragCannotControlstep3();
                FragmentNavigator.replaceFragment(getActivity(), R.id.activity_container, frag, false);
            }
        });
    }

    @Override
    public void initStyle() {
        super.initStyle();
        applyTheme();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only while rootView is null. A later call returns the kept view, so listeners
        // are bound once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_can_not_control_step2, null);
            initViews();
            bindListeners();
            initStyle();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
