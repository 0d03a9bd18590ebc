/*
 * Builds the far-field success page. It looks up the four sample-request texts, the ready and
 * intro headings, the device name and the settings icon, then fills and tints them from
 * SkinResources and ThemeColors. onCreateView runs initViews, bindClickListeners and
 * applyInitialTheme in that order, so every lookup happens before the theme and listeners use it.
 * Navigation and the settings icon behave as in FragAmazonAlexaLoginSuccess, driven by
 * fromLinkFlow and deviceInfo, which callers set beforehand.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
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
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

/**
 * Far-field variant of the login-success page. It lists sample requests, and Next opens
 * FragAmazonAlexaOption.
 */
public class FragAmazonAlexaLoginSuccess_FarField extends FragAmazonBase {
    private View rootView = null;
    private Button nextButton = null;
    private TextView deviceNameText = null;
    /**
     * Set through setDeviceInfo before the view is built. It supplies the device name, the frameId
     * for navigation and the item passed to settings.
     */
    DataInfo deviceInfo;
    private ImageView settingsIcon;
    private boolean fromLinkFlow = false;

    private TextView readyText;

    private TextView introText;

    private TextView weatherText;

    private TextView flashBriefingText;

    private TextView restaurantText;

    private TextView timerText;

    public FragAmazonAlexaLoginSuccess_FarField() {
        deviceInfo = null;
    }

    /**
     * Sets the sample-request strings as well as colours, so running the theme again also
     * refreshes the text. nextButton is used unguarded and must already be assigned by initViews.
     */
    private void applyTheme() {
        Drawable drawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.alexa_button1);
        drawable = SkinResources.wrapDrawable(drawable);
        drawable = SkinResources.tintDrawable(drawable,
                SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
        nextButton.setBackground(drawable);
        nextButton.setTextColor(ThemeColors.buttonTextColor);
        nextButton.setText(SkinResources.getString("alexa_Next"));

        if (readyText != null) {
            readyText.setTextColor(ThemeColors.titleColor);
        }

        // This single colour tints both the weather and the restaurant backgrounds. When
        // tintDrawable returns null, the view keeps the background from the layout.
        int textcolor = ThemeColors.textColorPrimary;

        if (weatherText != null) {

            SkinTextHelper.setText(weatherText, SkinResources.getString("alexa_Alexa__what_s_the_weather_"), 0);
            Drawable d = WAApplication.appInstance.getResources()
                    .getDrawable(R.drawable.sourcemanage_alexa_a_004);
            Drawable result = SkinResources.tintDrawable(WAApplication.appInstance, d,
                    textcolor);
            if (result != null) {
                weatherText.setBackground(result);
            }
        }

        if (flashBriefingText != null) {
            SkinTextHelper.setText(flashBriefingText, SkinResources.getString("alexa_Alexa__play_my_Flash_Briefing_"), 0);
        }

        if (restaurantText != null) {
            SkinTextHelper.setText(restaurantText, SkinResources.getString("alexa_Alexa__what_are_some_top_rated_Indian_restaurants_"),
                    0);
            Drawable d = WAApplication.appInstance.getResources()
                    .getDrawable(R.drawable.sourcemanage_amazon_alexa_002);

            Drawable result = SkinResources.tintDrawable(WAApplication.appInstance, d,
                    textcolor);
            if (result != null) {
                restaurantText.setBackground(result);
            }
        }

        if (timerText != null) {
            SkinTextHelper.setText(timerText, SkinResources.getString("alexa_Alexa__set_a_timer_for_20_mins_"), 0);
        }
    }

    /**
     * readyText and introText are used without null checks, so the layout must contain vtxt5 and
     * vtxt6.
     */
    private void refreshTheme() {
        applyTheme();
        readyText.setText(SkinResources.getString("alexa_Alexa_is_ready"));
        introText.setText(SkinResources.getString("alexa_Here_are_some_of_the_many_things_you_can_ask_Alexa_"));
    }

    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();

        nextButton = ((Button) rootView.findViewById(R.id.vbtn1));

        settingsIcon = (ImageView) rootView.findViewById(R.id.alexa_setting);
        deviceNameText = (TextView) rootView.findViewById(R.id.device_name);
        ImageView farFiledImageView = (ImageView) rootView.findViewById(R.id.vimg2);

        // In this layout vtxt1 to vtxt4 hold the sample requests and vtxt5 holds the ready
        // heading, whereas the near-field page uses vtxt1 for its ready text.
        weatherText = (TextView) rootView.findViewById(R.id.vtxt1);

        flashBriefingText = (TextView) rootView.findViewById(R.id.vtxt2);

        restaurantText = (TextView) rootView.findViewById(R.id.vtxt3);

        timerText = (TextView) rootView.findViewById(R.id.vtxt4);

        readyText = ((TextView) rootView.findViewById(R.id.vtxt5));

        introText = ((TextView) rootView.findViewById(R.id.vtxt6));

        initPageView(rootView);

        if (deviceInfo != null) {
            DeviceItem deviceItem = deviceInfo.deviceItem;
            if (deviceItem != null) {
                String devName = deviceItem.Name;
                // Same fallback as the near-field page: an empty Name shows ssidName instead.
                if (StringUtils.isEmpty(devName))
                    devName = deviceInfo.deviceItem.ssidName;

                if (deviceNameText != null) {
                    SkinTextHelper.setText(deviceNameText, devName, 0);
                }
            }
        }
    }

    public void setDeviceInfo(DataInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setFromLinkFlow(boolean fromLinkFlow) {
        this.fromLinkFlow = fromLinkFlow;
    }

    @Override
    public void bindClickListeners() {

        // The link flow requires a LinkDeviceAddActivity host for the cast. Otherwise the option
        // fragment is added into the container identified by deviceInfo.frameId.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFromLinkFlow()) {
                    FragAmazonAlexaOption alexaOptionFragment = new FragAmazonAlexaOption();
                    alexaOptionFragment.setDataInfo(deviceInfo);
                    alexaOptionFragment.setFromEasyLink(isFromLinkFlow());
                    ((LinkDeviceAddActivity) getActivity()).showFragment(alexaOptionFragment, false);

                } else {
                    FragAmazonAlexaOption alexaOptionFragment = new FragAmazonAlexaOption();
                    alexaOptionFragment.setDataInfo(deviceInfo);
                    alexaOptionFragment.setFromEasyLink(isFromLinkFlow());
                    FragmentNavigator.addFragment(getActivity(), deviceInfo.frameId, alexaOptionFragment,
                            false);
                }
            }
        });

        if (settingsIcon != null) {
            settingsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Hands the device item over through a static setter before starting the
                    // activity, because the Intent carries no extras.
                    AlexaSettingsActivity.setDeviceItem(deviceInfo.deviceItem);
                    Intent intent = new Intent(getActivity(), AlexaSettingsActivity.class);
                    startActivity(intent);
                }
            });
        }

    }

    @Override
    public void applyInitialTheme() {
        refreshTheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only once per fragment instance, so a recreated view reuses the same tree and
        // has its lookups, listeners and theme applied again.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_login_success_far_filed, null);
        initViews();
        bindClickListeners();
        applyInitialTheme();
        return rootView;
    }

    /**
     * Read when Next is clicked, so the value at click time decides the navigation path.
     */
    public boolean isFromLinkFlow() {
        return fromLinkFlow;
    }

}
