/*
 * Shows the first tip page after DuerOS setup succeeds: a title, a subtitle, four example
 * requests, the device name, a Next button and a settings icon. onCreateView inflates the layout,
 * then runs initViews, bindListeners and applyTheme. initViews finds the views, fills the texts
 * and device name, and calls initPageView for the background and header. Next adds the second tip
 * page and hands it all three pieces of shared state; the settings icon opens the extension page.
 * dataInfo must be set before the view is created.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.content.res.ColorStateList;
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
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;
import config.ThemeColors;

public class FragDuerosFarSuccess_Tips1 extends FragDuerosBase {
    private TextView titleText;
    private TextView subtitleText;

    private TextView tipText1;
    private TextView tipText2;
    private TextView tipText3;
    private TextView tipText4;
    Button nextButton;
    private TextView deviceNameText;
    private ImageView settingIcon;

    /**
     * One listener serves both views and tells them apart by comparing the clicked view to the
     * fields.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == nextButton){
                // The data, login and auth config are carried forward so the second page holds the
                // same state as this one.
                FragDuerosFarSuccess_Tips2 newFrag = new FragDuerosFarSuccess_Tips2();
                newFrag.setDataInfo(dataInfo);
                newFrag.setLoginInfo(loginInfo);
                newFrag.setAuthConfig(sessionInfo);
                // dataInfo must be non-null here. initViews already dereferences it, so a page
                // created without it fails earlier.
                FragmentNavigator.addFragment(getActivity(), dataInfo.frameId, newFrag, false);
            }
            else if(v == settingIcon){
                openExtensionPage();
            }
        }
    };

    private void applyStyles(){
        Drawable drawable = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.alexa_button1));
        ColorStateList cls = SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd);
        drawable = SkinResources.tintDrawable(drawable, cls);
        if(nextButton != null && drawable != null){
            nextButton.setBackground(drawable);
            nextButton.setTextColor(ThemeColors.buttonTextColor);
        }

        // INVISIBLE rather than GONE keeps the icon's space, so the surrounding layout does not
        // shift when the setting is off.
        int visibility = AppConfig.showDuerosSetting ? View.VISIBLE : View.INVISIBLE;
        settingIcon.setVisibility(visibility);
    }

    @Override
    public void initViews() {
        deviceNameText = rootView.findViewById(R.id.device_name);
        settingIcon = rootView.findViewById(R.id.dueros_setting);
        nextButton = rootView.findViewById(R.id.vbtn1);
        titleText = rootView.findViewById(R.id.vtxt_label);
        subtitleText = rootView.findViewById(R.id.vtxt_label2);
        tipText1 = rootView.findViewById(R.id.vtxt1);
        tipText2 = rootView.findViewById(R.id.vtxt2);
        tipText3 = rootView.findViewById(R.id.vtxt3);
        tipText4 = rootView.findViewById(R.id.vtxt4);

        // These views are assumed present in the layout; a missing id would make setText fail.
        titleText.setText(SkinResources.getString("dueros_OK_title"));
        subtitleText.setText(SkinResources.getString("dueros_you_can_ask_dueros"));
        tipText1.setText(SkinResources.getString("dueros_far_tips1_tips1"));
        tipText2.setText(SkinResources.getString("dueros_far_tips1_tips2"));
        tipText3.setText(SkinResources.getString("dueros_far_tips1_tips3"));
        tipText4.setText(SkinResources.getString("dueros_far_tips1_tips4"));
        nextButton.setText(SkinResources.getString("dueros_Next"));

        // dataInfo itself must be non-null here; only a missing device is tolerated.
        DeviceItem deviceItem = dataInfo.deviceItem;
        // The early return still calls initPageView, so background and header styling apply even
        // without a device.
        if(deviceItem == null) {
            initPageView(rootView);
            return;
        }

        if(deviceItem != null){
            String name = deviceItem.Name;
            // Falls back to the SSID name when the device name is empty. For example, Name "" and
            // ssidName "Speaker_AB" shows "Speaker_AB".
            if(StringUtils.isEmpty(name)){
                name = dataInfo.deviceItem.ssidName;
            }

            if(deviceNameText != null){
                SkinTextHelper.setText(deviceNameText, name, 0);
            }
        }

        initPageView(rootView);
    }

    @Override
    public void bindListeners() {
        // Both views share clickListener, which is already built because field initialisers run at
        // construction.
        nextButton.setOnClickListener(clickListener);
        settingIcon.setOnClickListener(clickListener);
    }

    @Override
    public void applyTheme() {
        applyStyles();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_dueros_login_success_tips1, container, false);
        initViews();
        bindListeners();
        applyTheme();
        return rootView;
    }
}
