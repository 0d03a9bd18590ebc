/*
 * Shows a setup page listing example voice requests, a device name, help and support links and a
 * "learn more" line whose tapped app name either opens the companion app or its Play Store page.
 * onCreateView inflates the layout once and then runs initViews, setupListeners and updateSkin in
 * that order; skin styling needs the views that initViews finds. A shared click listener handles
 * the Next button and the settings icon. What Next does depends on the fromEasyLink flag, the
 * dataInfo set before the view is built, and app-wide configuration and network state.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.zalsabex.SkinTextHelper;
import com.galsaza.R;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.utils.ColorUtils;
import com.galsaza.utils.HtmlTextDialogBuilder;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;

import config.AppConfig;
import config.ThemeColors;

public class FragAmazonAlexaOption extends FragAmazonBase {
    private View rootView = null;
    /**
     * Set through setDataInfo; it must be set before onCreateView for the device name to show,
     * because initViews reads it only once while building the page.
     */
    DataInfo dataInfo = null;

    private ImageView settingsIcon;
    private TextView labelView;
    private TextView weatherView;
    private TextView flashBriefingView;
    private TextView restaurantsView;
    private TextView timerView;
    private TextView helpLinkView;
    private TextView supportLinkView;
    private Button nextButton;
    private TextView deviceNameView;
    /**
     * Chooses which branch of the Next button handler runs; it stays false unless setFromEasyLink
     * is called.
     */
    private boolean fromEasyLink = false;

    // Returns whether the Amazon Alexa app is installed; launches it when requested.
    private boolean launchAmazonAlexaApp(boolean launch) {
        // A non-null launch intent for that package is taken to mean the app is installed, so the
        // same lookup serves both as a check (launch false) and as a launcher (launch true).
        Intent LaunchIntent = WAApplication.appInstance.getApplicationContext().getPackageManager()
                .getLaunchIntentForPackage("com.amazon.dee.app");
        if (LaunchIntent != null) {
            if (launch) startActivity(LaunchIntent);
            return true;
        }
        return false;
    }

     /**
      * Left null if the layout has no view with this id, in which case setupLearnMore does
      * nothing.
      */
     TextView learnMoreView;
    private void setupLearnMore() {
        String color = ColorUtils.toHexColor(ThemeColors.textColorPrimary);
        String appNamePop = SkinResources.getString("alexa__Amazon_Alexa_App");

        if (learnMoreView != null) {
            CharSequence linkStr;
            // The sentence ends with "open the" when the app is installed and "download the" when
            // it is not, so the wording matches what a tap on the app name will do.
            if (launchAmazonAlexaApp(false))
                linkStr = Html.fromHtml(String.format("%s %s.", SkinResources.getString("alexa_To_learn_more_and_access_additional").trim()
                        + " " + SkinResources.getString("alexa__features__open_the").trim() + " ", "<font color=" + color + ">" + appNamePop + "</font>"));
            else
                linkStr = Html.fromHtml(String.format("%s %s.", SkinResources.getString("alexa_To_learn_more_and_access_additional").trim()
                        + " " + SkinResources.getString("alexa__features__download_the").trim() + " ", "<font color=" + color + ">" + appNamePop + "</font>"));

            HtmlTextDialogBuilder builder = new HtmlTextDialogBuilder();
            // toString drops the font markup built above, so the visible colour and click area
            // come from the highlight set on the builder for the app-name text.
            builder.setText(linkStr.toString());
            builder.setHighlight(appNamePop, ThemeColors.textColorPrimary);
            builder.setUnderline(false);
            builder.setOnSpanClickListener(new HtmlTextDialogBuilder.SpanClickListener() {
                @Override
                public void onSpanClick() {
                   // The install check runs again at tap time rather than reusing the earlier
                   // result, so an app installed or removed after the page was built still gets
                   // the right action.
                   if( launchAmazonAlexaApp(false))
                       launchAmazonAlexaApp(true);
                    else
                    openPlayStore();
                }
            });
            SkinTextHelper.setText(learnMoreView, builder.build(), Color.WHITE);
            learnMoreView.setHighlightColor(Color.TRANSPARENT);
            learnMoreView.setMovementMethod(LinkMovementMethod.getInstance()); //설정해야 클릭 리스너가 먹힌다.
        }
    }

    /**
     * updateSkin reaches the styling through this chain, refreshSkin then applySkin then
     * applySkinStyles, with no extra work at any step.
     */
    private void refreshSkin()
    {
        applySkin();
    }

    private void applySkin()
    {
        applySkinStyles();
    }

    /**
     * Must run after initViews; nextButton is used without a null check, unlike the other views.
     */
    private void applySkinStyles()
    {
        if (labelView != null)
        {
            labelView.setTextColor(ThemeColors.titleColor);
        }

        // The button background is wrapped first and then tinted with a two-colour state list
        // taken from the theme's gradient start and end colours.
        Drawable buttonBackground1 = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.alexa_button1));
        buttonBackground1 = SkinResources.tintDrawable(buttonBackground1, SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
        nextButton.setBackground(buttonBackground1);
        nextButton.setTextColor(ThemeColors.buttonTextColor);

        if (weatherView != null)
        {
            SkinTextHelper.setText(weatherView, SkinResources.getString("alexa_What_s_the_weather_"), 0);
            Drawable drawableWeatherImageView = WAApplication.appInstance.getResources().getDrawable(R.drawable.sourcemanage_alexa_a_004);
            // The background is replaced only when tinting returns a drawable, so a failed tint
            // keeps the layout's own background.
            Drawable tintDrawable = SkinResources.tintDrawable(WAApplication.appInstance, drawableWeatherImageView, ThemeColors.textColorPrimary);
            if (tintDrawable != null)
            {
                weatherView.setBackground(tintDrawable);
            }
        }

        if (flashBriefingView != null)
        {
            SkinTextHelper.setText(flashBriefingView, SkinResources.getString("alexa_Play_my_Flash_Briefing_"), 0);
        }

        if (restaurantsView != null)
        {
            SkinTextHelper.setText(restaurantsView, SkinResources.getString("alexa_What_are_some_top_rated_Indian_restaurants_"), 0);
            Drawable drawableRestaurantsView = WAApplication.appInstance.getResources().getDrawable(R.drawable.sourcemanage_amazon_alexa_002);
            Drawable tintDrawable = SkinResources.tintDrawable(WAApplication.appInstance, drawableRestaurantsView, ThemeColors.textColorPrimary);
            if (tintDrawable != null)
            {
                restaurantsView.setBackground(tintDrawable);
            }
        }

        if (timerView != null)
        {
            SkinTextHelper.setText(timerView, SkinResources.getString("alexa_Set_a_timer_for_20_mins_"), 0);
        }
    }

    @Override
    public void initViews()
    {
        // Every lookup reads from rootView, so onCreateView must inflate it before calling this
        // method.
        labelView = (TextView) rootView.findViewById(R.id.vtxt_label);
        weatherView = (TextView) rootView.findViewById(R.id.vtxt1);
        flashBriefingView = (TextView) rootView.findViewById(R.id.vtxt2);
        restaurantsView = (TextView) rootView.findViewById(R.id.vtxt3);
        timerView = (TextView) rootView.findViewById(R.id.vtxt4);

        nextButton = (Button) rootView.findViewById(R.id.vbtn2);
        deviceNameView = rootView.findViewById(R.id.device_name); // Used to update the device name

        learnMoreView = rootView.findViewById(R.id.tv_learnMore);
        ImageView vimg1  =  rootView.findViewById(R.id.vimg1);
        TextView vtitle1  = rootView.findViewById(R.id.vtitle1);
        TextView vtitle2  = rootView.findViewById(R.id.vtitle2);
        TextView vtitle3  = rootView.findViewById(R.id.vtitle3);
        TextView vtxt5  = rootView.findViewById(R.id.vtxt5);
        TextView vtxt6  = rootView.findViewById(R.id.vtxt6);

        helpLinkView = (TextView) rootView.findViewById(R.id.vbtn1);
        supportLinkView = (TextView) rootView.findViewById(R.id.vbtn3);

        LinearLayout vlayout1 = (LinearLayout) rootView.findViewById(R.id.vlayout1);
        LinearLayout vlayout2 = (LinearLayout) rootView.findViewById(R.id.vlayout2);
        LinearLayout vlayout3 = (LinearLayout) rootView.findViewById(R.id.vlayout3);

        SkinTextHelper.setText(nextButton, SkinResources.getString("alexa_Next"), 0);
        labelView.setText(SkinResources.getString("alexa_Here_are_some_of_the_many_things_you_can_ask_Alexa_"));



        // The name falls back to the SSID when the device's Name is empty; for example, a device
        // with an empty Name shows its ssidName instead.
        if (dataInfo != null && dataInfo.deviceItem != null)
        {
            String name = dataInfo.deviceItem.Name;
            if (StringUtils.isEmpty(name)) name = dataInfo.deviceItem.ssidName;
            if( deviceNameView != null ) SkinTextHelper.setText(deviceNameView, name, 0);
        }

        settingsIcon = (ImageView) rootView.findViewById(R.id.alexa_setting);
        // The shared page setup runs before setupLearnMore, and both run after every view on this
        // page has been found.
        initPageView(rootView);
        setupLearnMore();
    }

    @Override
    public void updateSkin()
    {
        refreshSkin();
    }

    /**
     * Each listener is attached only when its view exists; Next and the settings icon share one
     * listener that tells them apart by view identity.
     */
    @Override
    public void setupListeners()
    {
        if (nextButton != null)
            nextButton.setOnClickListener(clickListener);

        if (settingsIcon != null)
            settingsIcon.setOnClickListener(clickListener);

        if (supportLinkView != null)
        {
            supportLinkView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    // Each of the two links opens a fixed help page with a generic VIEW intent, so
                    // the system picks the browser or app that handles it.
                    Intent _href=new Intent();
                    _href.setAction("android.intent.action.VIEW");
                    Uri content_url=Uri.parse("https://www.amazon.com/gp/help/customer/display.html/ref=vnid_GZ5U38E9GGBBWEM8?nodeId=GZ5U38E9GGBBWEM8");
                    _href.setData(content_url);
                    startActivity(_href);
                }
            });
        }


        if (helpLinkView != null)
        {
            helpLinkView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    Intent _href=new Intent();
                    _href.setAction("android.intent.action.VIEW");
                    Uri content_url=Uri.parse("https://www.amazon.com/gp/help/customer/display.html?nodeId=GKLJNKYFKRRT3FEQ");
                    _href.setData(content_url);
                    startActivity(_href);
                }
            });
        }
    }

    /**
     * Used only when the install check fails, so the user lands on the store page for the package
     * that launchAmazonAlexaApp looks for.
     */
    private void openPlayStore() {
        Intent _href=new Intent();
        _href.setAction("android.intent.action.VIEW");
        Uri content_url=Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app");
        _href.setData(content_url);
        startActivity(_href);
    }


    /**
     * Compares the clicked view with the cached fields, so those fields must be the views that
     * listeners were attached to.
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (view == nextButton)
            {
                // Returns early if the fragment is already detached, because both branches below
                // need the host activity.
                if (getActivity() == null) return;
				// The easy-link branch depends on whether the phone has already moved back to its
				// usual network; the other branch just closes the setup flow.
				if (getFromEasyLink())
                {
                    // When the network is switched back, the flow can finish here; otherwise the
                    // direct network-switch page is shown first.
                    if (WAApplication.appInstance.networkSwitched)
                    {
                        // Account login is offered only when IoT accounts are enabled, the device
                        // reports mqtt_support "1" and no login account is stored yet, so a user
                        // who is already logged in skips it.
                        if(dataInfo != null && dataInfo.deviceItem != null && AppConfig.iotAccountEnabled && TextUtils.equals(dataInfo.deviceItem.devStatus.mqtt_support, "1") && StringUtils.isEmpty(IOTLocalPreference.Companion.getLoginAccount()))
                        {
                            Intent intent = new Intent(getActivity(), AccountLoginActivity.class);
                            intent.putExtra("IOT_CURRENT_DEVICE", dataInfo.deviceItem);
                            intent.putExtra("FRAGMENT_TAG", "BEFORE LOGIN");
                            intent.putExtra("iot from easylink", getFromEasyLink());
                            startActivity(intent);
                        
                        }
                        // The activity finishes whether or not login was started, and cached album
                        // information is cleared after that.
                        getActivity().finish();
                        AlbumInfoManager.getInstance().clear();
                    }
                    else
                    {
                        // Assumes the host is a LinkDeviceAddActivity; the new page replaces this
                        // one through that activity's showFragment.
                        FragDirectSwitchNetwork_Android_O fragDrc = new FragDirectSwitchNetwork_Android_O();
                        ((LinkDeviceAddActivity)getActivity()).showFragment(fragDrc, false);
                    }
                }
                else
                {
                    // The two flags are nested, so login runs only when both are true and the
                    // device reports mqtt_support "1"; unlike the easy-link branch, it does not
                    // check for a stored login account.
                    if(AppConfig.iotLoginOnAlexaSetup == true)
                    if(AppConfig.iotAccountEnabled == true)
                    {
                        if(dataInfo != null && dataInfo.deviceItem != null && TextUtils.equals(dataInfo.deviceItem.devStatus.mqtt_support, "1"))
                        {
                            Intent intent = new Intent(getActivity(), AccountLoginActivity.class);
                            intent.putExtra("IOT_CURRENT_DEVICE", dataInfo.deviceItem);
                            intent.putExtra("FRAGMENT_TAG", "CONNECT TO ALEXA");
                            intent.putExtra("iot from easylink", getFromEasyLink());
                            startActivity(intent);
                        }
                    }
                    // A pager host closes its pages instead of finishing, so other hosts are
                    // simply finished.
                    if (getActivity() instanceof MusicContentPagersActivity) {
                       ((MusicContentPagersActivity) getActivity()).closePages(true);
                    } else
                     getActivity().finish();
                }
            }
            else if (view == settingsIcon) {
                // The device is handed over through a static setter before the activity starts,
                // because the intent itself carries no extras.
                AlexaSettingsActivity.setDeviceItem(dataInfo.deviceItem);
                Intent intent = new Intent(getActivity(), AlexaSettingsActivity.class);
                startActivity(intent);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources resource = WAApplication.appInstance.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept and reused if the fragment's view is created again, but views
        // are looked up, listeners attached and skin applied again on every call.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_option, null);

        // The order matters: listeners and skin both use the views that initViews assigns.
        initViews();
        setupListeners();
        updateSkin();
        return rootView;
    }

    public boolean getFromEasyLink() {
        return fromEasyLink;
    }

    /**
     * Must be called before the user taps Next for the intended branch to run.
     */
    public void setFromEasyLink(boolean fromEasyLink) {
        this.fromEasyLink = fromEasyLink;
    }

    /**
     * Only the reference is stored; it is read again on each Next or settings tap, not only when
     * the view is built.
     */
    public void setDataInfo(DataInfo dataInfo)
    {
        this.dataInfo = dataInfo;
    }
}
