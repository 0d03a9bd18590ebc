/*
 * Shows the final page of the flow, with the device name, a Next button and a settings icon. Next
 * ends the flow in a way chosen by dataInfo.fromAddr: with 1, it either opens the Android O
 * network-switch page inside LinkDeviceAddActivity or finishes the activity. With 0, it closes the
 * pager pages of MusicContentPagersActivity, and with 2 it finishes the activity. Views are set up
 * in onCreateView in the order inflate, initViews, bindListeners, applyTheme.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.zalsabex.SkinTextHelper;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;

import config.AppConfig;
import config.ThemeColors;

public class FragDuerosNearSuccess_Tips2 extends FragDuerosBase {
    private TextView deviceNameView;
    Button nextButton;
    private ImageView settingView;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The activity is read before the branch, but only the Next path checks it for null.
            // The settings path does not use it.
            Activity activity = FragDuerosNearSuccess_Tips2.this.getActivity();
            if (v == FragDuerosNearSuccess_Tips2.this.nextButton) {
                if (activity == null) {
                    return;
                }
                if (FragDuerosNearSuccess_Tips2.this.dataInfo.fromAddr == 1) {
                    // All three conditions must hold to show the network-switch page. If any one
                    // fails, for example on a device below Android O, the activity is finished.
                    if (AppConfig.directSwitchNetworkEnabled && NetworkUtils2.isAndroidOOrAbove() && (activity instanceof LinkDeviceAddActivity)) {
                        FragDirectSwitchNetwork_Android_O dlgFull = new FragDirectSwitchNetwork_Android_O();
                        ((LinkDeviceAddActivity) activity).showFragment(dlgFull, false);
                        return;
                    } else {
                        activity.finish();
                        return;
                    }
                }
                // With fromAddr 0, the pages are only closed when the host is a
                // MusicContentPagersActivity. Any other host leaves the page open.
                if (FragDuerosNearSuccess_Tips2.this.dataInfo.fromAddr == 0) {
                    if (activity instanceof MusicContentPagersActivity) {
                        ((MusicContentPagersActivity) activity).closePages(true);
                        return;
                    }
                    return;
                } else {
                    if (FragDuerosNearSuccess_Tips2.this.dataInfo.fromAddr == 2) {
                        activity.finish();
                        return;
                    }
                    // Any fromAddr other than 0, 1 or 2 (for example 3) makes Next do nothing.
                    return;
                }
            }
            // A click from any view other than the two known controls falls through and does
            // nothing.
            if (v == FragDuerosNearSuccess_Tips2.this.settingView) {
                FragDuerosNearSuccess_Tips2.this.showDeviceSettings();
            }
        }
    };

    private void applyButtonSkin() {
        Resources res = WAApplication.appInstance.getResources();
        Drawable bg11 = SkinResources.tintDrawable(SkinResources.wrapDrawable(res.getDrawable(R.drawable.alexa_button1)),
                SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
        // As in Tips1, the tinted background and text color are only applied when the button and
        // the drawable both exist.
        if (this.nextButton != null && bg11 != null) {
            this.nextButton.setBackground(bg11);
            this.nextButton.setTextColor(ThemeColors.buttonTextColor);
        }
        // 0 is VISIBLE and 4 is INVISIBLE. settingView is not null-checked here, so initViews must
        // have assigned it first.
        this.settingView.setVisibility(AppConfig.settingsButtonEnabled ? 0 : 4);
    }

    @Override
    public void initViews() {
        this.deviceNameView = (TextView) this.rootView.findViewById(R.id.device_name);
        this.settingView = (ImageView) this.rootView.findViewById(R.id.dueros_setting);
        this.nextButton = (Button) this.rootView.findViewById(R.id.vbtn1);
        initPageView(this.rootView);
        // The button label is read by key through SkinResources so that it follows the active
        // skin.
        this.nextButton.setText(SkinResources.getString("dueros_Next"));
        // This hide does not last. applyTheme runs afterwards, and applyButtonSkin sets settingView
        // again from AppConfig.settingsButtonEnabled.
        this.settingView.setVisibility(View.INVISIBLE);
        if (this.dataInfo.deviceItem != null) {
            DeviceItem deviceItem = this.dataInfo.deviceItem;
            String name = deviceItem.Name;
            // Uses ssidName when the device's Name is empty. The label is only set when the layout
            // contains device_name.
            if (StringUtils.isEmpty(deviceItem.Name)) {
                name = this.dataInfo.deviceItem.ssidName;
            }
            if (this.deviceNameView != null) {
                SkinTextHelper.setText(this.deviceNameView, name, 0);
            }
        }
    }

    @Override
    public void bindListeners() {
        // Next and the settings icon share clickListener, which tells them apart by identity.
        this.nextButton.setOnClickListener(this.clickListener);
        this.settingView.setOnClickListener(this.clickListener);
    }

    @Override
    public void applyTheme() {
        applyButtonSkin();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses a different layout from Tips1 but the same inflate, initViews, bindListeners,
        // applyTheme order. The later steps depend on views found in initViews.
        this.rootView = inflater.inflate(R.layout.frag_dueros_login_success_final, container, false);
        initViews();
        bindListeners();
        applyTheme();
        return this.rootView;
    }
}
