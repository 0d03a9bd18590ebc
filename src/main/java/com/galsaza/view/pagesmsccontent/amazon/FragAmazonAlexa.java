/*
 * Shows an Alexa intro page for one device: sample voice requests, the device name, an in-app
 * button and a "learn more" link. onCreateView inflates the layout once but reruns initViews,
 * bindListeners and loadData every time. initViews finds the views, fills in the device name from
 * dataInfo and builds the link, and loadData themes the views through refreshView, applyStyles and
 * styleViews. A shared click listener either opens FragAmazonVoice in the frame named by
 * dataInfo.frameId or starts AlexaSettingsActivity. The link launches the companion app when the
 * package manager finds a launch intent for it, and otherwise opens its Play Store page.
 * setDataInfo and setFromSetup must be called before the view is created.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.galsaza.utils.ColorUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

public class FragAmazonAlexa extends FragAmazonBase {

    private Button appButton;
    private ImageView settingsIcon;

    private View rootView = null;
    DataInfo dataInfo = null;
    private boolean fromSetup = false;

    private TextView deviceNameView;

    TextView learnMoreView;
    private TextView labelView;
    private TextView weatherView;
    private TextView briefingView;
    private TextView restaurantView;
    private TextView timerView;

    public FragAmazonAlexa() {
    }

    /**
     * Clicks are ignored while the fragment is detached, and views are matched by identity. The
     * settings screen gets its device through a static setter, which must be called before the
     * activity starts.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (getActivity() == null)
                return;

            if (v == appButton) {
                openVoiceFragment();
            } else if (v == settingsIcon) {
                AlexaSettingsActivity.setDeviceItem(dataInfo.deviceItem);
                startActivity(new Intent(getActivity(), AlexaSettingsActivity.class));

            }
        }
    };

    private void refreshView() {
        applyStyles();
    }

    private void styleViews() {
        if (labelView != null) {
            labelView.setTextColor(ThemeColors.titleColor);
        }

        // appButton is not null-checked, so the layout must contain vbtn2. Its drawable is wrapped
        // and then tinted with a color state list built from the theme's button gradient colors.
        appButton.setBackground(SkinResources.tintDrawable(SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.alexa_button1)),
                    SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd)));

        if (weatherView != null) {
            // Only the weather and restaurant prompts get a tinted icon background. If tinting
            // returns null, the existing background is kept.
            SkinTextHelper.setText(weatherView, SkinResources.getString("alexa_What_s_the_weather_"), 0);
            Drawable icon = WAApplication.appInstance.getResources().getDrawable(R.drawable.sourcemanage_alexa_a_004);
            icon = SkinResources.tintDrawable(WAApplication.appInstance, icon, ThemeColors.textColorPrimary);
            if (icon != null) weatherView.setBackground(icon);
        }

        if (briefingView != null) {
            SkinTextHelper.setText(briefingView, SkinResources.getString("alexa_Play_my_Flash_Briefing_"), 0);
        }
        if (restaurantView != null) {
            SkinTextHelper.setText(restaurantView, SkinResources.getString("alexa_What_are_some_top_rated_Indian_restaurants_"), 0);
            Drawable icon = WAApplication.appInstance.getResources().getDrawable(R.drawable.sourcemanage_amazon_alexa_002);
            icon = SkinResources.tintDrawable(WAApplication.appInstance, icon, ThemeColors.textColorPrimary);
            if (icon != null) restaurantView.setBackground(icon);
        }

        if (timerView != null) {
            SkinTextHelper.setText(timerView, SkinResources.getString("alexa_Set_a_timer_for_20_mins_"), 0);
        }
    }

    /**
     * With open=false this only checks whether the companion app is installed, and with open=true
     * it also launches it. A null launch intent, meaning no launchable activity is visible for
     * that package, gives false.
     */
    private boolean openAlexaAppIfInstalled(boolean open)
    {
        Context c = WAApplication.appInstance.getApplicationContext();
        Intent i = c.getPackageManager()
                .getLaunchIntentForPackage ("com.amazon.dee.app");
        if ( i != null)
        {
            if (open) {
                startActivity(i);
            }
            return true;
        }
        else
            return false;
    }

    private void openVoiceFragment()
    {
        FragAmazonVoice voice = new FragAmazonVoice();
        voice.setDataInfo(dataInfo);
        voice.setFromSetup(isFromSetup());
        // The voice fragment runs in mode 2. The title fills the app's name into the "Continue to
        // ... App" template.
        voice.setVoiceMode(2);
        voice.setTitle(String.format(SkinResources.getString("alexa_Continue_to____App"), SkinResources.getString("app_title")));
        FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, voice, true);
    }

    private void setupLearnMoreLink()
    {
        this.learnMoreView = (TextView)rootView.findViewById(R.id.tv_learnMore);
        String colorHex = ColorUtils.toHexColor(ThemeColors.textColorPrimary);
        String strNeedClick = SkinResources.getString("alexa__Amazon_Alexa_App");
        if (learnMoreView != null) {
            Spanned text = null;
            // Only the verb changes ("open" or "download"), depending on whether the app can be
            // launched right now.
            if (openAlexaAppIfInstalled(false)) {
                text = Html.fromHtml(String.format("%s %s", (SkinResources.getString("alexa_To_learn_more_and_access_additional").trim() + " " + SkinResources.getString("alexa__features__open_the").trim() + " "), "<font color=" + colorHex + ">" + strNeedClick + "</font>"));
            }
            else
            {
                text = Html.fromHtml(String.format("%s %s", (SkinResources.getString("alexa_To_learn_more_and_access_additional").trim() + " " + SkinResources.getString("alexa__features__download_the").trim() + " "), "<font color=" + colorHex + ">" + strNeedClick + "</font>"));
            }
            // The link phrase must appear in the rendered text. If indexOf returns -1, setSpan
            // throws. For example, a phrase of 16 characters starting at index 40 makes the span
            // cover 40 to 56.
            int indexLink = text.toString().indexOf(strNeedClick);

            // Only the plain text of the Html result is kept, so the font tag's color is dropped.
            // The link color comes from updateDrawState instead.
            SpannableString spannable = new SpannableString(text.toString());
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Installation is checked again at click time, so an app installed after the
                    // page was built opens directly.
                    if (openAlexaAppIfInstalled(false))
                    {
                        openAlexaAppIfInstalled(true);
                    }
                    else
                    {
                        openPlayStore();
                    }
                }

                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.textColorPrimary);
                    ds.setUnderlineText(false);
                }
            }, indexLink, indexLink + strNeedClick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SkinTextHelper.setText(learnMoreView, spannable, -1);
            // LinkMovementMethod is needed for the ClickableSpan to get clicks. A transparent
            // highlight hides the press flash.
            learnMoreView.setHighlightColor(Color.TRANSPARENT);
            learnMoreView.setMovementMethod(LinkMovementMethod.getInstance());

        }
    }

    private void openPlayStore() {
        Intent openPlayStore = new Intent();
        openPlayStore.setAction(Intent.ACTION_VIEW);
        // ACTION_VIEW on an https URL can be handled by the Play Store or by a browser.
        openPlayStore.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app"));
        startActivity(openPlayStore);
    }

    private void applyStyles() {
        styleViews();
    }

    @Override
    public void initViews() {
        labelView = (TextView) rootView.findViewById(R.id.vtxt_label);
        weatherView = (TextView) rootView.findViewById(R.id.vtxt1);
        briefingView = (TextView) rootView.findViewById(R.id.vtxt2);
        restaurantView = (TextView) rootView.findViewById(R.id.vtxt3);
        timerView = (TextView) rootView.findViewById(R.id.vtxt4);
        appButton = (Button) rootView.findViewById(R.id.vbtn2);
        deviceNameView = (TextView) rootView.findViewById(R.id.device_name);

        SkinTextHelper.setText(appButton, SkinResources.getString("alexa_In_APP_Alexa"), 0);
        // labelView is not null-checked here, so the layout must contain vtxt_label.
        labelView.setText(SkinResources.getString("alexa_Here_are_some_of_the_many_things_you_can_ask_Alexa_"));
        if (dataInfo != null) {
            DeviceItem item = dataInfo.deviceItem;
            if (item != null) {
                String deviceName = item.Name;
                // If the device has no name, its ssidName is shown instead.
                if (StringUtils.isEmpty(deviceName)) {
                    deviceName = dataInfo.deviceItem.ssidName;
                }
                if (deviceNameView != null)
                    SkinTextHelper.setText(deviceNameView, deviceName, 0);
            }
        }

        settingsIcon = (ImageView) rootView.findViewById(R.id.alexa_setting);
        initPageView(rootView);
        setupLearnMoreLink();
    }

    public void setFromSetup(boolean fromSetup) {
        this.fromSetup = fromSetup;
    }

    @Override
    public void bindListeners() {
        if (appButton != null)
            appButton.setOnClickListener(clickListener);
        if (settingsIcon != null)
            settingsIcon.setOnClickListener(clickListener);
    }

    @Override
    public void loadData() {
        refreshView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WAApplication.appInstance.getResources();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only inflation is cached. Listeners, text and styles are applied again each time the
        // view is recreated, for example when the fragment returns from the back stack.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_alexa, null);
        }
        initViews();
        bindListeners();
        loadData();

        return rootView;
    }

    public boolean isFromSetup() {
        return fromSetup;
    }

    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }
}
