/*
 * A setup-step fragment that shows the device name, a privacy message and an animation, with a
 * Next button and a settings icon. onCreateView inflates the layout once, then runs initViews,
 * bindEvents and applyTheme on every call. Next passes dataInfo and the fromEasyLink flag to the
 * following fragment. That fragment is shown through LinkDeviceAddActivity when fromEasyLink is
 * set, or added to dataInfo.frameId otherwise. The settings icon opens AlexaSettingsActivity for
 * the same device.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.galsaza.utils.StringUtils;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

/**
 * Setup step that shows how to disable the microphone, then moves on to
 * FragAmazonAlexaOption.
 */
public class FragAlexaDisableMicorphone extends FragAmazonBase {
    private View rootView = null;
    private TextView deviceNameView;
    private ImageView settingsIcon;
    private Button nextButton;

    private TextView descriptionView = null;

    /**
     * Supplies the device shown on this page and passed on to the next step; the click handler
     * dereferences it, so it must be set before any tap.
     */
    DataInfo dataInfo = null;

    /**
     * Decides how the next step is shown, and is copied to the next fragment.
     */
    private boolean fromEasyLink = false;

    public boolean isFromEasyLink() {
        return fromEasyLink;
    }

    public void setFromEasyLink(boolean fromEasyLink) {
        this.fromEasyLink = fromEasyLink;
    }


    ImageView firstImage = null;
    ImageView thirdImage = null;
    ImageView secondImage = null;

    /**
     * Needs rootView and the three image fields, so it can run only after initViews.
     */
    private void showGif(int resourceId) {
        firstImage.setVisibility(View.GONE);
        secondImage.setVisibility(View.GONE);
        thirdImage.setVisibility(View.GONE);
        GifView gifView = (GifView) rootView.findViewById(R.id.gif);
        gifView.setVisibility(View.VISIBLE);
        gifView.setMovieResource(resourceId);
    }

    /**
     * Drawables are looked up by name at runtime, and getIdentifier returns 0 when the name does
     * not exist. alexa_anim_far is preferred and amazon_alexa_001 is the fallback; if neither
     * exists, the static images stay as laid out.
     */
    private void chooseAnimation(){
        int resourceId = WAApplication.appInstance.getResources().getIdentifier("alexa_anim_far", "drawable",
                WAApplication.appInstance.getPackageName());

        if(resourceId != 0){
            showGif(resourceId);
        } else {
            resourceId = WAApplication.appInstance.getResources().getIdentifier("amazon_alexa_001", "drawable",
                    WAApplication.appInstance.getPackageName());
            if(resourceId != 0){
                showGif(resourceId);
            }
        }
    }

    private void applyButtonTheme()
    {
        descriptionView.setTextColor(ThemeColors.titleColor);

        Drawable bkgDrawable = SkinResources.tintDrawable(
                SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.alexa_button1)),
                SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));


        nextButton.setBackground(bkgDrawable);
        nextButton.setTextColor(ThemeColors.buttonTextColor);
    }

    public FragAlexaDisableMicorphone()
    {
        super();
        // Created and discarded; no reference is kept
        new Handler();
    }

    /**
     * One listener serves both views and tells them apart by identity.
     */
    View.OnClickListener clickListener = new View.OnClickListener(){
        public void onClick(View v) {
            if (v == nextButton) {

                // A detached fragment has no activity to navigate in, so the tap is ignored.
                if(getActivity() == null)
                    return;

                // When fromEasyLink is set, the host must be a LinkDeviceAddActivity because it is
                // cast to one; otherwise the next step is added into the container that
                // dataInfo.frameId names.
                if (FragAlexaDisableMicorphone.this.isFromEasyLink()) {
                    FragAmazonAlexaOption fraField = new FragAmazonAlexaOption();
                    fraField.setDataInfo(dataInfo);
                    fraField.setFromEasyLink(FragAlexaDisableMicorphone.this.isFromEasyLink());
                    ((LinkDeviceAddActivity) getActivity()).showFragment(fraField, false);
                } else {
                    FragAmazonAlexaOption fraField = new FragAmazonAlexaOption();
                    fraField.setDataInfo(dataInfo);
                    fraField.setFromEasyLink(FragAlexaDisableMicorphone.this.isFromEasyLink());
                    FragmentNavigator.addFragment(getActivity(), dataInfo.frameId, fraField, false);
                }

            }else if(v == settingsIcon){
                // The device is handed over through a static setter before the activity starts, so
                // the setter must be called first.
                AlexaSettingsActivity.setDeviceItem(dataInfo.deviceItem);
                Intent intent = new Intent(getActivity(), AlexaSettingsActivity.class);
                startActivity(intent);
            }
        }
    };

    @Override
    public void initViews()
    {
        nextButton = (Button) rootView.findViewById(R.id.vbtn1);
        deviceNameView = (TextView) rootView.findViewById(R.id.device_name);
        descriptionView = (TextView) rootView.findViewById(R.id.vtxt1);
        settingsIcon = (ImageView) rootView.findViewById(R.id.alexa_setting);
        firstImage = (ImageView) rootView.findViewById(R.id.vimg1);
        thirdImage = (ImageView) rootView.findViewById(R.id.vimg3);
        secondImage = (ImageView) rootView.findViewById(R.id.vimg2);
        descriptionView.setText(SkinResources.getString("alexa_We_value_your_privacy__so_you_can_disable_your_microphone_as_shown_in_the_image_above_22"));

        SkinTextHelper.setText(nextButton, SkinResources.getString("alexa_Next"), 0);

        // Without data the device name view keeps its layout text; an empty Name falls back to
        // ssidName.
        if(dataInfo != null && dataInfo.deviceItem != null) {
            String deviceName = dataInfo.deviceItem.Name;

            if (StringUtils.isEmpty(deviceName)) {
                deviceName = dataInfo.deviceItem.ssidName;
            }

            if (deviceNameView != null) {
                SkinTextHelper.setText(deviceNameView, deviceName, 0);
            }
        }
        initPageView(rootView);
    }

    @Override
    public void bindEvents()
    {

        if(nextButton != null) {
            nextButton.setOnClickListener(clickListener);
        }
        if(settingsIcon != null)
        {
            settingsIcon.setOnClickListener(clickListener);
        }
    }

    /**
     * The animation is chosen before the button is styled, and both need the views from initViews.
     */
    public void applyTheme(){
        chooseAnimation();
        applyButtonTheme();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WAApplication.appInstance.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once, but the three setup calls repeat on every call, so texts
        // and listeners are set again on the same views.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_alexa_disable_microphone, null);
        initViews();
        bindEvents();
        applyTheme();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
