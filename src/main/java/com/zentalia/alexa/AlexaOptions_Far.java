/*
 * Presents example requests the user can say to Alexa, styled for the current theme. A Next button
 * leads to the privacy screen, a settings icon opens AlexaSettingsActivity for the device, and a
 * tappable app name opens the Alexa app or its Play Store page. The caller hands in a DataInfo
 * through setDataInfo before the view is created. onCreateView then runs initViews,
 * bindClickListeners, refreshContent and applyFonts once. refreshContent restyles everything and
 * picks the phrase set from the mode that AlexaAnimationResolver reports for the device.
 */
package com.zentalia.alexa;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.zalsabex.SkinTextHelper;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.ColorUtils;
import com.galsaza.utils.HtmlTextDialogBuilder;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.amazon.AlexaAnimationResolver;
import com.galsaza.view.pagesmsccontent.amazon.AlexaSettingsActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;

import config.ThemeColors;

public class AlexaOptions_Far extends BaseAlexaFragment {
    private View rootView3 = null;
    /**
     * Supplies the device whose name, mode and settings this screen shows. It is read by
     * initViews, styleViews, updateForDeviceType and the settings click, so it must be set before
     * onCreateView and be non-null when the settings icon is tapped.
     */
    DataInfo dataInfo = null;
    private Button nextButton;
    private ImageView  settingsImage;
    private TextView labelView, weatherView, flashBriefingView, restaurantView, timerView, deviceNameView;

    /**
     * Reported through isEnabled and passed to the privacy screen as its from-EasyLink flag when
     * Next is tapped.
     */
    private boolean enabled = false;

    TextView learnMoreView;


    /**
     * Shared handler for nextButton and settingsImage, which it tells apart by object identity.
     * Each Next tap builds a fresh AlexaPrivacyFragment.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v==nextButton){
                AlexaPrivacyFragment alexaPrivacyFragment = new AlexaPrivacyFragment();
                alexaPrivacyFragment.setFromEasyLink(isEnabled());
                showFragment(alexaPrivacyFragment,false);

            }else if(v==settingsImage){
                // The device goes to the settings screen through a static setter, called before
                // the activity starts, not through an Intent extra; dataInfo must be non-null
                // here.
                AlexaSettingsActivity.setDeviceItem(dataInfo.deviceItem);
                Intent intent = new Intent(getActivity(), AlexaSettingsActivity.class);
                startActivity(intent);

            }
        }
    };

    /**
     * Builds the learn-more sentence from two skin strings, each trimmed, joined by a space,
     * followed by the app name inside a font tag in the primary text colour and a full stop. With
     * parts A and B and name N, the result reads A B N.
     */
    private void setupLearnMore(){
        String color =  ColorUtils.toHexColor(ThemeColors.textColorPrimary);
        String appName  = SkinResources.getString("alexa__Amazon_Alexa_App");

        // When the layout has no learnMoreView, the whole block is skipped and no link is built.
        if(learnMoreView!=null){
            CharSequence text = null;
            // The call with false only probes whether the Alexa app can be launched; the result
            // picks the open wording over the download wording.
            if(openAmazonAppIfPresent(false)){
                text = Html.fromHtml(String.format("%s %s.",SkinResources.getString("alexa_To_learn_more_and_access_additional").trim()+" "+SkinResources.getString("alexa__features__open_the").trim()+" ","<font color="+color+">"+appName+"</font>"));
            }else{
                text = Html.fromHtml(String.format("%s %s.",SkinResources.getString("alexa_To_learn_more_and_access_additional").trim()+" "+SkinResources.getString("alexa__features__download_the").trim()+" ","<font color="+color+">"+appName+"</font>"));
            }

            HtmlTextDialogBuilder htmlTextDialogBuilder = new HtmlTextDialogBuilder();
            // toString() drops the font span, so the link colour is applied again by
            // addClickableText. The link is found by matching appName, which must appear verbatim in
            // the text.
            htmlTextDialogBuilder.setText(text.toString());
            htmlTextDialogBuilder.setHighlight(appName, ThemeColors.textColorPrimary);
            htmlTextDialogBuilder.setUnderline(false);
            htmlTextDialogBuilder.setOnSpanClickListener(new HtmlTextDialogBuilder.SpanClickListener() {
                @Override
                public void onSpanClick() {
                    // Open the Alexa app when installed, otherwise its Play Store page
                    if(openAmazonAppIfPresent(false)){
                        openAmazonAppIfPresent(true);
                    }else{
                        openPlayStore();
                    }
                }
            });
            SkinTextHelper.setText(learnMoreView, htmlTextDialogBuilder.build(), -1);
            // A transparent highlight stops a coloured box from flashing over the link on tap.
            // LinkMovementMethod routes taps to the clickable span; without it the link does
            // nothing.
            learnMoreView.setHighlightColor(Color.TRANSPARENT);
            learnMoreView.setMovementMethod(LinkMovementMethod.getInstance());
        }


    }

    /**
     * A plain VIEW intent to the Alexa app's store page; startActivity throws
     * ActivityNotFoundException if nothing on the device can handle the URL.
     */
    private void openPlayStore(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app"));
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WAApplication.appInstance.getResources();
    }

    /**
     * Used for mode 0. The string keys are the same as in applyPlainPhrases, so modes 0, 1 and 2
     * show identical text.
     */
    private void applyShortPhrases(){
        if(weatherView!=null){
            SkinTextHelper.setText(weatherView, SkinResources.getString("alexa_What_s_the_weather_"), 0);
        }

        if(flashBriefingView!=null){
            SkinTextHelper.setText(flashBriefingView, SkinResources.getString("alexa_Play_my_Flash_Briefing_"), 0);
        }

        if(restaurantView!=null){
            SkinTextHelper.setText(restaurantView, SkinResources.getString("alexa_What_are_some_top_rated_Indian_restaurants_"), 0);
        }

        if(timerView!=null){
            SkinTextHelper.setText(timerView, SkinResources.getString("alexa_Set_a_timer_for_20_mins_"), 0);
        }
    }

    /**
     * Used for modes 3 and 4: the keys whose text starts with Alexa.
     */
    private void applyAlexaPrefixedPhrases(){
        if(weatherView!=null){
            SkinTextHelper.setText(weatherView, SkinResources.getString("alexa_Alexa__what_s_the_weather_"), 0);
        }

        if(flashBriefingView!=null){
            SkinTextHelper.setText(flashBriefingView, SkinResources.getString("alexa_Alexa__play_my_Flash_Briefing_"), 0);
        }

        if(restaurantView!=null){
            SkinTextHelper.setText(restaurantView, SkinResources.getString("alexa_Alexa__what_are_some_top_rated_Indian_restaurants_"), 0);
        }

        if(timerView!=null){
            SkinTextHelper.setText(timerView, SkinResources.getString("alexa_Alexa__set_a_timer_for_20_mins_"), 0);
        }
    }

    private void applyPlainPhrases(){

        if(weatherView!=null){
            SkinTextHelper.setText(weatherView, SkinResources.getString("alexa_What_s_the_weather_"), 0);
        }

        if(flashBriefingView!=null){
            SkinTextHelper.setText(flashBriefingView, SkinResources.getString("alexa_Play_my_Flash_Briefing_"), 0);
        }

        if(restaurantView!=null){
            SkinTextHelper.setText(restaurantView, SkinResources.getString("alexa_What_are_some_top_rated_Indian_restaurants_"), 0);
        }

        if(timerView!=null){
            SkinTextHelper.setText(timerView, SkinResources.getString("alexa_Set_a_timer_for_20_mins_"), 0);
        }
    }

    private void applyFirstLayout(){
    }

    private void applySecondLayout(){
    }

    /**
     * Applies theme colours, backgrounds and default phrase text. It runs before the mode-specific
     * methods, so their text replaces the defaults. nextButton is used without a null check, so
     * the layout must contain it.
     */
    private void styleViews(){

        if(labelView!=null){
            labelView.setTextColor(ThemeColors.titleColor);
        }

        Drawable drawable1 = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.alexa_button1));
        Drawable drawable = SkinResources.tintDrawable(drawable1, SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
        nextButton.setBackground(drawable);
        nextButton.setTextColor(ThemeColors.buttonTextColor);

        if(weatherView!=null){
            SkinTextHelper.setText(weatherView, SkinResources.getString("alexa_What_s_the_weather_"), 0);
            // Only the weather and restaurant phrases get a tinted bubble background; the other
            // two keep whatever the layout gives them.
            Drawable res = WAApplication.appInstance.getResources().getDrawable(R.drawable.sourcemanage_alexa_a_004);
            Drawable tinted =  SkinResources.tintDrawable(WAApplication.appInstance, res, ThemeColors.textColorPrimary);
            if(tinted!=null){
                weatherView.setBackground(tinted);
            }

        }

        if(flashBriefingView!=null){
            SkinTextHelper.setText(flashBriefingView, SkinResources.getString("alexa_Play_my_Flash_Briefing_"), 0);
        }

        if(restaurantView!=null){
            SkinTextHelper.setText(restaurantView, SkinResources.getString("alexa_What_are_some_top_rated_Indian_restaurants_"), 0);
            Drawable res = WAApplication.appInstance.getResources().getDrawable(R.drawable.sourcemanage_amazon_alexa_002);
            Drawable tinted =  SkinResources.tintDrawable(WAApplication.appInstance, res, ThemeColors.textColorPrimary);
            if(tinted!=null){
                restaurantView.setBackground(tinted);
            }

        }

        if(timerView!=null){
            SkinTextHelper.setText(timerView, SkinResources.getString("alexa_Set_a_timer_for_20_mins_"), 0);
        }

        if(deviceNameView!=null){
            if(dataInfo!=null && dataInfo.deviceItem!=null){
                // Replaces the upper-cased Name or ssidName written by initViews with the speaker
                // name, because initViews runs first.
                deviceNameView.setText(dataInfo.deviceItem.getSpeakerName());
            }
            deviceNameView.setTextColor(ThemeColors.titleColor);
        }

        if(settingsImage!=null){
            int titleColor = ThemeColors.titleColor;
            int settingDefaultColor = ThemeColors.disabledColor;

            Drawable res = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_dev_setting));
            Drawable settingsDrawable =  SkinResources.tintDrawable(res, SkinResources.createColorStateList(titleColor, settingDefaultColor));
            settingsImage.setImageDrawable(settingsDrawable);

            // A view holds one click listener, so this lambda replaces the shared clickListener
            // set moments earlier by bindClickListeners; both open the same screen.
            settingsImage.setOnClickListener(v -> {
                AlexaSettingsActivity.setDeviceItem(dataInfo.deviceItem);
                Intent intent = new Intent(getActivity(), AlexaSettingsActivity.class);
                startActivity(intent);

            });
        }
    }

    private void updateForDeviceType(){
        styleViews();
        if(dataInfo!=null){
            DeviceItem deviceItem = dataInfo.deviceItem;
            if(deviceItem!=null){
                // Mode to text: 3 and 4 get the Alexa-prefixed phrases, 1 and 2 the plain ones,
                // and 0 the short ones; any other value keeps the default text from styleViews.
                int diff = AlexaAnimationResolver.getAlexaMode(deviceItem);
                if(diff==3){
                    applyAlexaPrefixedPhrases();
                    applyFirstLayout();
                }else if(diff==4){
                    applyAlexaPrefixedPhrases();
                    applySecondLayout();
                }else if(diff==1){
                    applyPlainPhrases();
                    applyFirstLayout();
                }else if(diff==2){
                    applyPlainPhrases();
                    applySecondLayout();
                }else if(diff==0){
                    applyShortPhrases();
                    applyFirstLayout();
                }
            }

        }
    }

    /**
     * Must run after initViews; before that both fields are null and the listeners are silently
     * skipped.
     */
    public void bindClickListeners() {
        if(nextButton!=null){
            nextButton.setOnClickListener(clickListener);
        }
        if(settingsImage!=null){
            settingsImage.setOnClickListener(clickListener);
        }
    }

    /**
     * Can be called again after a new setDataInfo to redo styling and phrases for that device, but
     * it does not redo the name fallback in initViews.
     */
    public void refreshContent() {
       updateForDeviceType();
    }

    /**
     * Looks up every view from rootView3, so it needs the inflated layout; labelView and
     * nextButton are used without null checks.
     */
    public void initViews() {
        labelView = (TextView) rootView3.findViewById(R.id.vtxt_label);
        weatherView = (TextView) rootView3.findViewById(R.id.vtxt1);
        flashBriefingView = (TextView) rootView3.findViewById(R.id.vtxt2);
        restaurantView = (TextView) rootView3.findViewById(R.id.vtxt3);
        timerView = (TextView) rootView3.findViewById(R.id.vtxt4);

        nextButton = (Button) rootView3.findViewById(R.id.vbtn2);

        deviceNameView = (TextView) rootView3.findViewById(R.id.device_name);

        learnMoreView = (TextView) rootView3.findViewById(R.id.tv_learnMore);


        SkinTextHelper.setText(nextButton, SkinResources.getString("alexa_Next"), 0);
        labelView.setText(SkinResources.getString("alexa_Here_are_some_of_the_many_things_you_can_ask_Alexa_"));

        if(dataInfo!=null){
            if(dataInfo.deviceItem!=null){
                // Name is preferred. An empty Name falls back to ssidName, which must then be
                // non-null, or toUpperCase throws.
                String deviceName = dataInfo.deviceItem.Name;
                if(StringUtils.isEmpty(deviceName)){
                    deviceName = dataInfo.deviceItem.ssidName;
                }
                if(deviceNameView!=null){
                    SkinTextHelper.setText(deviceNameView, deviceName.toUpperCase(), 0);
                }
            }
        }
        LinearLayout linearLayout = (LinearLayout) rootView3.findViewById(R.id.ll_devname);
        if(linearLayout!=null){
            // The cast assumes the row's parent is a RelativeLayout; any other parent type throws
            // ClassCastException. CENTER_IN_PARENT centres the row both ways.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    linearLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            linearLayout.setLayoutParams(layoutParams);
        }
        settingsImage = (ImageView) rootView3.findViewById(R.id.alexa_setting);


        setupLearnMore();

    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Runs last in onCreateView, after the text is set, and ends by applying the screen background
     * to rootView3.
     */
    public void applyFonts() {
        LPFontUtils font = LPFontUtils.getInstance();

        font.setButtonStyle(nextButton);

        LPFontUtils.getInstance().setTitleStyle(deviceNameView);
        LPFontUtils.getInstance().setTitleStyle(weatherView);
        LPFontUtils.getInstance().setTitleStyle(flashBriefingView);
        LPFontUtils.getInstance().setTitleStyle(restaurantView);
        LPFontUtils.getInstance().setTitleStyle(timerView);

        applyBackground(rootView3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is built once and cached in rootView3, not in the inherited rootView. The
        // four steps must keep this order, since each reads fields that the earlier ones set.
        if (rootView3 == null) {
            rootView3 = inflater.inflate(R.layout.fragment_alexa_options_far, null);

            initViews();
            bindClickListeners();
            refreshContent();
            applyFonts();
        }
        return rootView3;
    }

    /**
     * With toOpen false this only probes: getLaunchIntentForPackage returns null when the package
     * is absent or has no launchable activity. With true it also starts the app through the
     * fragment's startActivity.
     */
    private boolean openAmazonAppIfPresent(boolean toOpen){
        PackageManager pm = WAApplication.appInstance.getApplicationContext().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage("com.amazon.dee.app");
        if(intent!=null){
            if(toOpen){
                startActivity(intent);
            }
            return true;
        }else{
            return false;
        }
    }

    /**
     * Must be called before the view is first created; later calls take effect only through
     * refreshContent.
     */
    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }
}
