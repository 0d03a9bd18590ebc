/*
 * Last step of the help flow shows a support contact message, a feedback button and a Done label.
 * Done and Skip both close the hosting activity. Feedback opens either the web form or the
 * built-in debug-log screen on top of this page, depending on an app-wide flag. As in the earlier
 * steps, the view is inflated once and then found, wired and themed in a fixed order.
 */
package com.galsaza.view.pagesmsccontent.help;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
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

public class FragCannotControlstep6 extends FragTabBackBase {
    private TextView messageText;
    private Button feedbackButton;
    private TextView doneText;
    private TextView skipText;

    /**
     * Sets labels and the button tint. The message view is colored in initViews instead, because
     * its text is built there.
     */
    public void applyTheme() {
        skipText.setTextColor(ThemeColors.textColorPrimary);
        skipText.setText(SkinResources.getString("alexa_Skip"));
        doneText.setText(SkinResources.getString("alarm_Done"));
        doneText.setTextColor(ThemeColors.textColorPrimary);
        feedbackButton.setText(SkinResources.getString("adddevice_Give_Us_Feedback"));
        Drawable drawable = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.alexa_button1));
        drawable = SkinResources.tintDrawable(drawable, SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
        feedbackButton.setBackground(drawable);
        feedbackButton.setTextColor(ThemeColors.buttonTextColor);
    }

    @Override
    public void initViews() {
        skipText = (TextView) rootView.findViewById(R.id.btn_skip);
        messageText = (TextView) rootView.findViewById(R.id.vtv1);
        feedbackButton = (Button) rootView.findViewById(R.id.vbtn1);
        doneText = (TextView) rootView.findViewById(R.id.vbtn2);

        messageText.setTextColor(ThemeColors.titleColor);
        // The phone number is wrapped in a font tag carrying the primary text color and formatted
        // into the sentence through %s, so only the number stands out.
        String message = String.format("If this helpful to you? If not, please call our customer service department at %s, 7:30am - 4:30pm, CST, Monday – Friday", "<font color=" + ThemeColors.textColorPrimary + ">1-800-555-0199</font>");
        // Html.fromHtml turns the markup into a styled Spanned. The tag itself is not shown, and
        // the number keeps its color inside the view.
        Spanned spanned_name = Html.fromHtml(message);
        messageText.setText(spanned_name);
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
                // The web form needs a connection; when none is found it is skipped and a toast is
                // shown. The built-in screen opens without a check. Both are added on top of this
                // page with addFragment, not swapped in.
                if(AppConfig.useH5Feedback) {
                    if (NetworkUtils2.isNetworkAvailable()) {
                        FragSendDebugLogH5 frag = new FragSendDebugLogH5();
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

        // Done ends the activity the same way Skip does, since no step follows this one.
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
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
        // Setup runs on the first call only; while rootView is set, the stored view is reused.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_can_not_control_step6, null);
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
