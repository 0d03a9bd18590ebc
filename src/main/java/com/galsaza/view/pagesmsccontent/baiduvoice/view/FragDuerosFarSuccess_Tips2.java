/*
 * Shows the second tip page after DuerOS setup succeeds. It tells the user about the microphone,
 * shows the device name and an animation, and on Next leaves the flow in a way chosen by
 * dataInfo.fromAddr. initViews finds the views, calls initPageView, fills the texts and device
 * name, then calls loadAnimation. loadAnimation uses the first animation resource it finds, or
 * falls back to three static images. The overridden setters store into the same fields as the base
 * setters.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.app.Activity;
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
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosAuthConfig;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;

import config.AppConfig;
import config.ThemeColors;

public class FragDuerosFarSuccess_Tips2 extends FragDuerosBase {
    private TextView closeMicText;
    private ImageView firstImage = null;
    private ImageView secondImage = null;
    private ImageView thirdImage = null;
    Button nextButton;
    private TextView deviceNameText;
    private ImageView settingIcon;

    /**
     * Hides all three static images before showing the GIF view, so only the animation is visible;
     * the layout must contain the gif view.
     */
    private void showGif(int resId){

        firstImage.setVisibility(View.GONE);
        secondImage.setVisibility(View.GONE);
        thirdImage.setVisibility(View.GONE);
        GifView gifView1 = rootView.findViewById(R.id.gif);
        gifView1.setVisibility(View.VISIBLE);
        gifView1.setMovieResource(resId);
    }

    /**
     * The resolver decides from the device item which of the three images to show.
     */
    private void showFallbackImages() {
        com.galsaza.view.pagesmsccontent.amazon.AlexaAnimationResolver.showDeviceImages(
                dataInfo.deviceItem,
                firstImage,
                secondImage,
                thirdImage
        );
    }

    // Tries the skin's animation resources first, then the device-specific one, then static images
    private void loadAnimation(){
        // getIdentifier returns 0 when no drawable of that name exists in the app package, which
        // is the signal to try the next source.
        int resId = WAApplication.appInstance.getResources().getIdentifier("alexa_anim_far", "drawable",WAApplication.appInstance.getPackageName());
        if(resId != 0){
            showGif(resId);
            return;
        }

        // A second skin-level name is tried before any device-specific lookup.
        resId = WAApplication.appInstance.getResources().getIdentifier("amazon_alexa_001", "drawable",WAApplication.appInstance.getPackageName());
        if(resId != 0) {
            showGif(resId);
            return;
        }

        // A device-specific animation from the resolver; 0 means it has none for this device.
        resId = com.galsaza.view.pagesmsccontent.amazon.AlexaAnimationResolver.getAnimationResource(dataInfo.deviceItem);
        if(resId != 0){
            showGif(resId);
            return;
        }

        // Static images are used only when all three lookups returned 0.
        showFallbackImages();
    }

    private void applyStyles(){
        Drawable drawable = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.alexa_button1));
        ColorStateList cls = SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd);
        drawable = SkinResources.tintDrawable(drawable, cls);
        if(nextButton != null && drawable != null){
            nextButton.setBackground(drawable);
            nextButton.setTextColor(ThemeColors.buttonTextColor);
        }

        // INVISIBLE keeps the icon's space, so the layout does not move when the setting is
        // disabled.
        int visibility = AppConfig.showDuerosSetting ? View.VISIBLE : View.INVISIBLE;
        settingIcon.setVisibility(visibility);

    }

    @Override
    public void initViews() {
       deviceNameText = rootView.findViewById(R.id.device_name);
       settingIcon = rootView.findViewById(R.id.dueros_setting);
       closeMicText = rootView.findViewById(R.id.vtxt_close_microphone);

       firstImage = rootView.findViewById(R.id.vimg1);
       secondImage = rootView.findViewById(R.id.vimg2);
       thirdImage = rootView.findViewById(R.id.vimg3);
       nextButton = rootView.findViewById(R.id.vbtn1);

       // Here initPageView runs before the texts are filled; it only touches the background and
       // header.
       initPageView(rootView);
       closeMicText.setText(SkinResources.getString("dueros_far_tips2_tips1"));
       nextButton.setText(SkinResources.getString("dueros_Next"));

       // dataInfo must be non-null; an empty Name falls back to ssidName, as on the first tip
       // page.
       DeviceItem deviceItem = dataInfo.deviceItem;
       if(deviceItem != null){
           String name = deviceItem.Name;
           if(StringUtils.isEmpty(name)){
               name = dataInfo.deviceItem.ssidName;
           }

           if(deviceNameText != null){
               SkinTextHelper.setText(deviceNameText, name, 0);
           }
       }
        // Runs last because showGif and the fallback both use the image fields assigned above.
        loadAnimation();
    }

    @Override
    public void bindListeners() {
        nextButton.setOnClickListener(clickListener);
        settingIcon.setOnClickListener(clickListener);
    }

    /**
     * The field is initialised at construction, before onCreateView, so bindListeners never
     * attaches a null listener.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = getActivity();
            if(v == nextButton){
                if(activity == null){
                    return;
                }
                // fromAddr picks the exit. A value of 1 opens the direct network switch page or
                // finishes the activity, 0 closes the content pages, 2 finishes the activity, and
                // any other value does nothing. For example, fromAddr 1 with
                // directSwitchNetworkEnabled false simply finishes the activity.
                int fromAddr = dataInfo.fromAddr;
                if(fromAddr == 1){
                    // All three conditions must hold, and the cast runs only after the instanceof
                    // check succeeds.
                    if(AppConfig.directSwitchNetworkEnabled && NetworkUtils2.isAndroidOOrAbove() && activity instanceof LinkDeviceAddActivity){
                        FragDirectSwitchNetwork_Android_O directSwitchNetwork = new FragDirectSwitchNetwork_Android_O();
                        ((LinkDeviceAddActivity)activity).showFragment(directSwitchNetwork, false);
                    }
                    else{
                        activity.finish();
                    }
                }
                else if (fromAddr == 0) {
                    // With fromAddr 0 in any other host activity, the tap has no effect.
                    if(activity instanceof MusicContentPagersActivity){
                        ((MusicContentPagersActivity) activity).closePages(true);
                    }
                }
                else if(fromAddr == 2){
                    activity.finish();
                }
            }
            else if(v == settingIcon){
                openExtensionPage();
            }
        }
    };

    @Override
    public void applyTheme() {
        applyStyles();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_dueros_login_success_tips2, container, false);
        initViews();
        bindListeners();
        applyTheme();
        return rootView;
    }

    /**
     * Stores into the same base field as FragDuerosBase.setAuthConfig, so either path leaves the
     * same state.
     */
    @Override
    public void setAuthConfig(DuerosAuthConfig sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    @Override
    public void setDataInfo(DuerosDataInfo arg) {
        this.dataInfo = arg;
    }

    @Override
    public void setLoginInfo(DuerosLoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }
}
