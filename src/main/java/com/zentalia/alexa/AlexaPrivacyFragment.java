/*
 * Shows the speaker's name, a privacy note with a setup animation chosen for the device, and a
 * learn-more link to the Alexa app. On Next, it decides whether to start a rename or IoT account
 * sign-in and then returns to the Alexa home. The view is built once in onCreateView, which sets
 * fonts and then calls updateViews. updateViews reads the device from the hosting AlexaActivity
 * and configures every remaining part. fromEasyLink is set by the caller and is only forwarded to
 * the rename screen.
 */
package com.zentalia.alexa;

import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.TextView;

import com.zentalia.setup.RenameActivity;
import com.zalsabex.SkinResources;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.ColorUtils;
import com.galsaza.utils.HtmlTextDialogBuilder;
import com.galsaza.utils.VersionUtils;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.pagesmsccontent.amazon.AlexaAnimationResolver;
import com.galsaza.view.pagesmsccontent.amazon.AlexaSettingsActivity;

import config.AppConfig;
import config.ThemeColors;

public class AlexaPrivacyFragment extends BaseAlexaFragment {

    private TextView deviceNameView, privacyView, moreView;
    private Button nextButton;
    private ImageView settingsImage;
    private GifView gifView;

    private boolean fromEasyLink = false;

    /**
     * Each early return leaves the next button without text or listener and skips the animation
     * and learn-more text, so those parts stay as the layout defines them.
     */
    private void updateViews(){
        if (getActivity() == null) {
            return  ;
        }
        if (!(getActivity() instanceof AlexaActivity)) {
            return  ;
        }
        AlexaActivity myActivity = (AlexaActivity) getActivity();
        if (myActivity == null) {
            return  ;
        }

        DeviceItem deviceItem = myActivity.getDeviceItem();
        if (deviceItem == null) {
            return ;
        }

        if(deviceNameView!=null){

            deviceNameView.setText(deviceItem.getSpeakerName());
            deviceNameView.setTextColor(ThemeColors.titleColor);
        }

        if(privacyView!=null){
            privacyView.setTextColor(ThemeColors.titleColor);
            privacyView.setText(SkinResources.getString("alexa_We_value_your_privacy__so_you_can_disable_your_microphone_as_shown_in_the_image_above_"));
        }

        if(nextButton!=null){

            nextButton.setText(SkinResources.getString("alexa_Next"));

            Drawable drawable1 = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.alexa_button1));
            Drawable drawable = SkinResources.tintDrawable(drawable1, SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
            nextButton.setBackground(drawable);
            nextButton.setTextColor(ThemeColors.buttonTextColor);
            // Outcomes are checked in order. A release check can send the user straight home. An
            // IoT-capable device first starts rename or account login. Otherwise the user goes
            // home directly. deviceItem.devStatus must be non-null for either check.
            nextButton.setOnClickListener(v -> {
                // VersionUtils.checkRelease compares the device's release string with a fixed
                // threshold, and is reached only when AppConfig.skipIotOnNewRelease is on.
                if(AppConfig.skipIotOnNewRelease && deviceItem!=null && VersionUtils.checkRelease(deviceItem.devStatus.release, "20201028")){
                    returnToAlexaHome();
                    return;
                }
                // mqtt_support is compared as the string "1"; TextUtils.equals treats a null value
                // as not equal, so such a device skips sign-in.
                if(deviceItem!=null&& AppConfig.iotLoginEnabled&&TextUtils.equals(deviceItem.devStatus.mqtt_support,"1")){
                    if(AppConfig.renameAfterAlexa){
                        Intent intent = new Intent(getActivity(), RenameActivity.class);
                        intent.putExtra("fromEZLink", getFromEasyLink());
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(getActivity(), AccountLoginActivity.class);
                        // Extras are keyed by plain strings, so the receiving activity must read
                        // these exact spellings; DeviceItem can travel as an extra only because it
                        // is Serializable or Parcelable.
                        intent.putExtra("IOT_CURRENT_DEVICE", deviceItem);
                        intent.putExtra("FRAGMENT_TAG", "CONNECT TO ALEXA");
                        intent.putExtra("iot from easylink", true);
                        startActivity(intent);
                    }
                }
                // Runs even after a rename or login activity was started, so starting one does not
                // stop the return home.
                returnToAlexaHome();
            });
        }

        // Tinted with a state list of the title and disabled colours; a tap hands the same device
        // captured above to AlexaSettingsActivity.
        if(settingsImage!=null){
            int titleColor = ThemeColors.titleColor;
            int settingDefaultColor = ThemeColors.disabledColor;

            Drawable res = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_dev_setting));
            Drawable drawable =  SkinResources.tintDrawable(res, SkinResources.createColorStateList(titleColor, settingDefaultColor));
            settingsImage.setImageDrawable(drawable);
            settingsImage.setOnClickListener(v -> {
                AlexaSettingsActivity.setDeviceItem(deviceItem);
                Intent intent = new Intent(getActivity(), AlexaSettingsActivity.class);
                startActivity(intent);
            });
        }

        showSetupMovie(deviceItem);

        setupLearnMoreText();

    }

    /**
     * Same sentence as the learn-more text in AlexaOptions_Far, but here the surrounding text uses
     * the disabled colour and only the app name carries the primary colour.
     */
    private void setupLearnMoreText(){
        if(moreView==null){
            return;
        }

        moreView.setTextColor(ThemeColors.disabledColor);

        String color =  ColorUtils.toHexColor(ThemeColors.textColorPrimary);
        String appName  = SkinResources.getString("alexa__Amazon_Alexa_App");
        CharSequence text = null;
        // The false probe only tests whether the Alexa app can be launched, and picks the open or
        // download wording accordingly.
        if(openAmazonAppIfPresent(false)){
            text = Html.fromHtml(String.format("%s %s.",SkinResources.getString("alexa_To_learn_more_and_access_additional").trim()+" "+SkinResources.getString("alexa__features__open_the").trim()+" ","<font color="+color+">"+appName+"</font>"));
        }else{
            text = Html.fromHtml(String.format("%s %s.",SkinResources.getString("alexa_To_learn_more_and_access_additional").trim()+" "+SkinResources.getString("alexa__features__download_the").trim()+" ","<font color="+color+">"+appName+"</font>"));
        }

        HtmlTextDialogBuilder htmlTextDialogBuilder = new HtmlTextDialogBuilder();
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

        moreView.setText(htmlTextDialogBuilder.build());

        // Without a transparent highlight a coloured box shows on tap, and without
        // LinkMovementMethod the clickable span never receives the tap.
        moreView.setHighlightColor(Color.TRANSPARENT);
        moreView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Reached when the Alexa app is not launchable; throws ActivityNotFoundException if no app
     * handles the URL.
     */
    private void openPlayStore(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app"));
        startActivity(intent);
    }

    /**
     * Returns whether a launch intent exists for the Alexa package, and starts it only when toOpen
     * is true.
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
     * Read only when Next starts RenameActivity, as its fromEZLink extra.
     */
    public boolean getFromEasyLink() {
        return fromEasyLink;
    }

    public void setFromEasyLink(boolean fromEasyLink) {
        this.fromEasyLink = fromEasyLink;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once and cached in the inherited rootView. Because updateViews runs only here, a
        // later device change is not reflected, unlike the onResume refresh in
        // AlexaLoginFailedFragment.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_alexa_privacy, null);
            deviceNameView = (TextView)rootView.findViewById(R.id.tv_device_name);
            settingsImage = (ImageView)rootView.findViewById(R.id.img_setting);
            privacyView = (TextView)rootView.findViewById(R.id.tv_privacy);
            moreView = (TextView)rootView.findViewById(R.id.tv_more);
            nextButton = (Button)rootView.findViewById(R.id.btn_next);


            gifView = (GifView) rootView.findViewById(R.id.alexa_gif);

            // Fonts are applied before updateViews sets text and colours.
            LPFontUtils.getInstance().applyTextType(deviceNameView, LPFontUtils.LP_Enum_Text_Type.Text_Title);
            LPFontUtils.getInstance().applyTextType(privacyView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
            LPFontUtils.getInstance().applyTextType(moreView, LPFontUtils.LP_Enum_Text_Type.Text_Caption);
            LPFontUtils.getInstance().applyTextType(nextButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);

            updateViews();
            applyBackground(rootView);
        }

        return rootView;
    }


    /**
     * Three-step fallback: the resolver's animation, then a drawable named amazon_alexa_001 looked
     * up by name, then the static skin image as background. If all are missing, the view is left
     * unchanged.
     */
    private void showSetupMovie(DeviceItem deviceItem){
        if (gifView == null) {
            return;
        }
        if (deviceItem == null) {
            return;
        }

        // A resolver result of 0 means there is no device-specific animation.
        int resource = AlexaAnimationResolver.getAnimationResource(deviceItem);
        if (resource != 0) {
            gifView.setMovieResource(resource);
        } else {
            Resources res = WAApplication.appInstance.getResources();
            // getIdentifier returns 0 when no drawable with that name exists in this package,
            // which sends control to the last fallback.
            int resource2 = res.getIdentifier("amazon_alexa_001", "drawable", WAApplication.appInstance.getPackageName());
            if (resource2 != 0) {
                gifView.setMovieResource(resource2);
            } else {
                Drawable res2 = SkinResources.getDrawable("sourcemanage_alexa_success_01");
                if (res2 != null) {
                    gifView.setBackground(res2);
                }
            }
        }


    }
}
