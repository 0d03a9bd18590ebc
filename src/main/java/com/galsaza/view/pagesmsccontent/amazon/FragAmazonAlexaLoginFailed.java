/*
 * Runs the final Alexa sign-in step for a device and, when it fails, shows a failure screen with
 * Back and Retry or Skip buttons. The caller supplies dataInfo, tokenInfo and profileInfo through
 * the setters before the view is created, and onActivityCreated starts the first attempt.
 * startLogin picks one of two paths from the device's alexa_ver and
 * AppConfig.useAlexaNewTokenFlow. Either the speaker receives the auth code directly, or the token
 * is fetched by code and then pushed to the speaker with bindAccount. Success goes through
 * navigateNext to the next page. Failure goes through showLoginFailure, which stops the spinner
 * and shows the buttons again.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.zalsabex.SkinTextHelper;
import com.galsaza.R;
import com.galsaza.action.alexa.AlexaAccountService;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.amazon.AlexaAuthCode;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;

import config.AppConfig;
import config.ThemeColors;

/**
 * Each success or failure callback ends in either navigateNext or showLoginFailure. Both of these
 * move their UI work onto the main thread, so callbacks may arrive on any thread.
 */
public class FragAmazonAlexaLoginFailed extends FragAmazonBase {
    private View rootView = null;
    private Handler handler = new Handler();
    private Button prevButton = null;
    private Button nextButton = null;
    private TextView statusText = null;
    private String timeoutMessage = "";
    private String loadingMessage = "";
    private ImageView staticIcon = null;
    private ImageView spinnerIcon = null;
    private TextView deviceNameText = null;
    private Drawable staticDrawable = null;
    private Drawable spinnerDrawable = null;
    /**
     * Holds the auth code on entry, and TokenCodeCallback writes the access and refresh tokens
     * into this same object. The object passed to setTokenInfo is therefore updated in place.
     */
    private AlexaAuthCode tokenInfo = null;
    DataInfo dataInfo = null;
    AlexaProfileInfo profileInfo = null;
    /**
     * Chooses the hosting flow. When true, navigation and exit assume a LinkDeviceAddActivity;
     * otherwise they use the frame in dataInfo.frameId.
     */
    private boolean linkDeviceMode = false;
    /**
     * Both callbacks are single instances, so their retry counters carry over between attempts
     * until the Retry button resets them.
     */
    TokenCodeCallback tokenCodeCallback = new TokenCodeCallback();
    SetTokenCallback tokenSetCallback = new SetTokenCallback();
    private ImageView settingIcon;

    /**
     * Handles the reply from getAmazonTokenByCode on the older token path. On success it passes
     * the tokens on to bindAccount; on failure it retries the whole login without touching the UI.
     */
    class TokenCodeCallback implements AlexaAccountService.AlexaAccountCallback {
        private int retryCount = 0;

        public void resetRetryCount() {
            retryCount = 0;
        }

        @Override
        public void onSuccess(AlexaAuthCode codeInfo) {
            AppLogger.log("AMAZON-ALEXA", "getAmazonTokenByCode onSuccess");

            // Only a response of type "access_token" leads on to binding. Any other type shows
            // the failure screen.
            if (codeInfo.tokenType.equals("access_token")) {
                retryCount = 0;
                tokenInfo.accessToken = codeInfo.accessToken;
                tokenInfo.refreshToken = codeInfo.refreshToken;
                bindAccount();
            } else {
                showLoginFailure();
            }
        }

        @Override
        public void onFailed(int error, Exception e) {

            AppLogger.log("AMAZON-ALEXA", "getAmazonTokenByCode onFailed " + error + " " + e.getLocalizedMessage());
            // Retry up to three times before reporting the failure
            if (retryCount < 3) {
                // The counter is checked before it is incremented, so failures at counts 0, 1 and
                // 2 each retry. The failure at count 3 shows the toast, giving four requests in
                // all.
                retryCount++;
                // Passing false keeps the loading text, spinner and hidden buttons from the first
                // attempt as they are.
                startLogin(false);
            } else {
                WAApplication.appInstance.showToast(getActivity(), true, "Code = " + error);
                showLoginFailure();
            }
        }
    }

    /**
     * Handles the reply from setAmazonAccessToken. Success moves on to the next page; failure
     * calls bindAccount again with the same stored tokens, with the same four-attempt limit as
     * TokenCodeCallback.
     */
    class SetTokenCallback extends ResultCallback {
        private int retryCount = 0;

        public void resetRetryCount() {
            retryCount = 0;
        }

        @Override
        public void onSuccess(Object result) {
            AppLogger.log("AMAZON-ALEXA", "setTokenCallback success");
            retryCount = 0;
            // Collection runs only as a hint to the runtime before the fragment switch.
            System.gc();
            navigateNext();
        }

        @Override
        public void onFailure(Exception e) {
            AppLogger.log("AMAZON-ALEXA", "setAmazonAccessToken failure   " + e.getLocalizedMessage());
            // Retry up to three times before reporting the failure
            if (retryCount < 3) {
                retryCount++;
                bindAccount();
            } else {
                WAApplication.appInstance.showToast(getActivity(), true, "Code = -1000");
                showLoginFailure();
            }
        }
    }

    /**
     * Used only by the Skip button on the newer token path. In link-device mode inside a
     * LinkDeviceAddActivity, it either finishes the activity (direct mode) or moves on to the
     * network-switch page. In link-device mode with any other activity, nothing happens. Outside
     * link-device mode, the music pager closes its pages, and any other activity is finished.
     */
    private void exitFlow() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getLinkDeviceMode()) {
                    if (getActivity() instanceof LinkDeviceAddActivity) {
                        if (WAApplication.appInstance.directModeEnabled) {
                            getActivity().finish();
                        } else {
                            FragDirectSwitchNetwork_Android_O fragSwitchNetwork = new FragDirectSwitchNetwork_Android_O();
                            ((LinkDeviceAddActivity) getActivity()).showFragment(fragSwitchNetwork, false);
                        }
                    }
                } else if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).closePages(true);
                } else {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Swaps the static icon for the spinner icon and rotates it about its own centre, one turn
     * every 3000 ms. The repeat count of Integer.MAX_VALUE keeps it turning until stopSpinner
     * clears the animation.
     */
    private void startSpinner() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                spinnerIcon.setVisibility(View.VISIBLE);
                staticIcon.setVisibility(View.GONE);

                RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setRepeatMode(Animation.INFINITE);
                anim.setRepeatCount(Integer.MAX_VALUE);
                anim.setDuration(3000);
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                spinnerIcon.startAnimation(anim);
            }
        });
    }

    /**
     * Reverses startSpinner. Clearing the animation is needed because hiding the view does not
     * stop it.
     */
    private void stopSpinner() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                staticIcon.setVisibility(View.VISIBLE);
                spinnerIcon.setVisibility(View.GONE);
                spinnerIcon.clearAnimation();
            }
        });
    }

    /**
     * Tints both button backgrounds with a colour state list built from the theme's two button
     * gradient colours. The next button's text also takes the gradient start colour so it matches
     * its outline drawable.
     */
    private void applySkin() {
        if (statusText != null) {
            statusText.setTextColor(ThemeColors.titleColor);
        }

        Drawable prevbg = SkinResources.tintDrawable(SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.alexa_button1)), SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));

        if (prevButton != null) {
            prevButton.setBackground(prevbg);
        }

        Drawable nextbg = SkinResources.tintDrawable(SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.alexa_button2)), SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
        nextButton.setBackground(nextbg);
        nextButton.setTextColor(ThemeColors.buttonGradientStart);

    }

    /**
     * Reached from loadSkin through reapplySkin; both steps just pass through to applySkin.
     */
    private void refreshSkin() {
        reapplySkin();
    }

    private void reapplySkin() {
        applySkin();
    }

    /**
     * Posts to the fragment's Handler, so the page switch runs on that handler's looper rather
     * than on the callback's thread.
     */
    private void navigateNext() {
        handler.post(new Runnable() {
            @Override
            public void run() {

                // In link-device mode the language chooser always comes next, shown by the host
                // activity, and AppConfig and the device mode are not consulted.
                if (getLinkDeviceMode()) {
                    FragAmazonLanguageChoose fragLanguageChoose = new FragAmazonLanguageChoose();
                    fragLanguageChoose.setDataInfo(dataInfo);
                    fragLanguageChoose.setAddDeviceFlow(getLinkDeviceMode());
                    ((LinkDeviceAddActivity) getActivity()).showFragment(fragLanguageChoose, false);

                } else {
                    if (AppConfig.showAlexaLanguageChoose) {
                        FragAmazonLanguageChoose fragLanguageChoose = new FragAmazonLanguageChoose();
                        fragLanguageChoose.setDataInfo(dataInfo);
                        fragLanguageChoose.setAddDeviceFlow(getLinkDeviceMode());
                        FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, fragLanguageChoose, false);
                        return;
                    }
                    // The mode from AlexaAnimationResolver picks the next page: 1 or 2 open the
                    // login-success page, 3 or 4 the far-field variant, and 0 the main Alexa page.
                    // Any other value replaces nothing, so this screen stays with its spinner
                    // running.
                    int mode = AlexaAnimationResolver.getAlexaMode(dataInfo.deviceItem);
                    Log.d("MYAlexaMode", "mode=" + mode);
                    if (mode == 2 || mode == 1) {
                        FragAmazonAlexaLoginSuccess fragAlexaSuccess = new FragAmazonAlexaLoginSuccess();
                        fragAlexaSuccess.setDeviceInfo(dataInfo);
                        fragAlexaSuccess.setFromLinkFlow(getLinkDeviceMode());
                        FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, fragAlexaSuccess, false);
                    } else if (mode == 4 || mode == 3) {
                        FragAmazonAlexaLoginSuccess_FarField fragAlexaLoginSuccess_farField = new FragAmazonAlexaLoginSuccess_FarField();
                        fragAlexaLoginSuccess_farField.setDeviceInfo(dataInfo);
                        fragAlexaLoginSuccess_farField.setFromLinkFlow(getLinkDeviceMode());
                        FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, fragAlexaLoginSuccess_farField, false);
                    } else if (mode == 0) {
                        FragAmazonAlexa fragAlexa = new FragAmazonAlexa();
                        fragAlexa.setDataInfo(dataInfo);
                        fragAlexa.setFromSetup(getLinkDeviceMode());
                        FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, fragAlexa, false);
                    }
                }
            }
        });
    }

    /**
     * Sends the stored access and refresh tokens to the device. It returns silently when detached,
     * and shows the failure screen when any required input is missing.
     */
    private void bindAccount() {
        if (getActivity() == null) {
            return;
        }

        if (dataInfo == null || dataInfo.deviceItem == null || tokenInfo == null || profileInfo == null) {
            showLoginFailure();
            return;
        }

        // The service call is started from the main thread, as startLogin does for
        // getAmazonTokenByCode.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlexaAccountService.setAmazonAccessToken(dataInfo.deviceItem, tokenInfo.accessToken, tokenInfo.refreshToken, tokenSetCallback);
            }
        });

    }

    /**
     * Newer token path: hands the raw auth code and the profile URL to the speaker in one call.
     * Unlike the older path, this call makes no retries; one failure goes straight to the failure
     * screen.
     */
    private void exchangeAccessToken() {
        AlexaAccountService.setCodeForSpeaker(dataInfo.deviceItem, tokenInfo.code, profileInfo.url, new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                // A null response returns without touching the screen, so the loading state from
                // startLogin remains.
                if (response == null) {
                    return;
                }

                ResponseData result = (ResponseData) response;
                if (result == null) {
                    return;
                }

                String ret = result.body;

                AppLogger.log("AMAZON-ALEXA", "setAmazonAccessToken onSuccess:" + ret);
                // Only a body of exactly "OK" counts as success. An empty or null body and any
                // other text both lead to the failure screen.
                if (StringUtils.isEmpty(ret) == false && ret.equals("OK")) {
                    navigateNext();
                } else {
                    showLoginFailure();
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                AppLogger.log("AMAZON-ALEXA", "setAmazonAccessToken failure   " + e.getLocalizedMessage());
                WAApplication.appInstance.showToast(getActivity(), true, "Code = -1000");
                showLoginFailure();
            }
        });
    }

    /**
     * Ends every failed attempt: it shows the timeout text, makes both buttons visible and
     * clickable, and stops the spinner. It does nothing once the fragment is detached.
     */
    private void showLoginFailure() {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SkinTextHelper.setText(statusText, timeoutMessage, View.VISIBLE);

                // The arguments (true, true) undo the (false, false) set by startLogin.
                // updateButtons also relabels the next button as Retry or Skip.
                updateButtons(true, true);
                stopSpinner();
            }
        });
    }

	/*
     * 初始化UI控件
	 */
    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();

        // Views come from rootView, so onCreateView must set it before calling this.
        prevButton = (Button) rootView.findViewById(R.id.vbtn_prev);
        nextButton = (Button) rootView.findViewById(R.id.vbtn_next);
        statusText = (TextView) rootView.findViewById(R.id.vtxt1);
        staticIcon = (ImageView) rootView.findViewById(R.id.vimg1);
        spinnerIcon = (ImageView) rootView.findViewById(R.id.vimg2);
        deviceNameText = (TextView) rootView.findViewById(R.id.device_name);
        settingIcon = (ImageView) rootView.findViewById(R.id.alexa_setting);

        SkinTextHelper.setText(prevButton, SkinResources.getString("alexa_Back"), View.VISIBLE);
        SkinTextHelper.setText(nextButton, SkinResources.getString("adddevice_Retry"), View.VISIBLE);

        staticDrawable = SkinResources.getDrawable(WAApplication.appInstance, 0, "sourcemanage_amazon_alexa_012");
        spinnerDrawable = SkinResources.getDrawable(WAApplication.appInstance, 0, "sourcemanage_amazon_alexa_003");
        // Only the spinner image is tinted with the primary text colour; the static image keeps
        // its own colours.
        spinnerDrawable = SkinResources.tintDrawable(spinnerDrawable, ThemeColors.textColorPrimary);

        if (spinnerDrawable != null) {
            spinnerIcon.setImageDrawable(spinnerDrawable);
        }

        if (staticDrawable != null) {
            staticIcon.setImageDrawable(staticDrawable);
        }

        timeoutMessage = SkinResources.getString("alexa_Amazon_login_timeout");
        loadingMessage = SkinResources.getString("alexa_Logging_into_Amazon");

        if (dataInfo != null && dataInfo.deviceItem != null) {
            // An empty Name falls back to the SSID name. For example, a device with Name "" and
            // ssidName "Speaker-01" shows "Speaker-01".
            String deviceName = dataInfo.deviceItem.Name;
            if (StringUtils.isEmpty(deviceName)) {
                deviceName = dataInfo.deviceItem.ssidName;
            }

            if (deviceNameText != null) {
                SkinTextHelper.setText(deviceNameText, deviceName, View.VISIBLE);
            }
        }

        if (settingIcon != null) {
            settingIcon.setVisibility(View.GONE);
        }

        // Centres the device-name row in its parent. The cast assumes the row sits inside a
        // RelativeLayout in this layout.
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.ll_devname);
        RelativeLayout.LayoutParams params;
        if (layout != null) {
            params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.setLayoutParams(params);
        }

        initPageView(rootView);
    }

	/*
     * 绑定控件事件
	 */
    @Override
    public void bindListeners() {
        // Back returns to the Alexa ready-info page in the same frame, keeping dataInfo and the
        // current mode.
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (getActivity() == null || dataInfo == null) {
                    return;
                }

                FragAmazonAlexaReadyInfo fragAlexaReadyInfo = new FragAmazonAlexaReadyInfo();
                fragAlexaReadyInfo.setDataInfo(dataInfo);
                fragAlexaReadyInfo.setFromSetupFlow(getLinkDeviceMode());
                FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, fragAlexaReadyInfo, false);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DeviceItem device = dataInfo == null ? null : dataInfo.deviceItem;
                // Both counters start again from zero so a manual retry gets its own four attempts
                // on each path.
                tokenCodeCallback.resetRetryCount();
                tokenSetCallback.resetRetryCount();

                // This check mirrors the one in updateButtons, so it skips exactly when the button
                // reads Skip. A device with alexa_ver 20180603 falls below the threshold and
                // retries, while 20180604 or higher exits when the new flow is on.
                if (device != null && device.devStatus != null && !StringUtils.isEmpty(device.devStatus.alexa_ver)) {
                    int version = Integer.parseInt(device.devStatus.alexa_ver);
                    if (AppConfig.useAlexaNewTokenFlow && version >= 20180604) {
                        exitFlow();
                        return;
                    }
                }

                startLogin(true);
            }
        });
    }

    @Override
    public void loadSkin() {
        // Called after initViews from onCreateView, so the buttons already exist when applySkin
        // runs.
        refreshSkin();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The footer is hidden for as long as this page exists; onDestroy shows it again.
        FragMenuContentCT.setFooterHidden(getActivity(), true);
        // The first attempt starts here rather than in onCreateView, so it runs once per activity
        // attach, not on each view re-creation.
        startLogin(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The inflated view is kept and reused, but initViews, bindListeners and loadSkin run on
        // every call. Labels, listeners and tint are therefore set again on the same views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_login_failed, null);
        }

        initViews();
        bindListeners();
        loadSkin();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FragMenuContentCT.setFooterHidden(getActivity(), false);
    }

    /*
    ************************************************************
    公开方法
    ************************************************************
    */
    public boolean getLinkDeviceMode() {
        return linkDeviceMode;
    }

    public void setLinkDeviceMode(boolean linkDeviceMode) {
        this.linkDeviceMode = linkDeviceMode;
    }

    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    public void setProfileInfo(AlexaProfileInfo profileInfo) {
        this.profileInfo = profileInfo;
    }

    public void setTokenInfo(AlexaAuthCode tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    /**
     * Entry point for every attempt: the first one, manual retries, and the automatic retries from
     * TokenCodeCallback. Missing inputs go straight to the failure screen without a network call.
     */
    private void startLogin(boolean update) {
        if (getActivity() == null) {
            return;
        }

        if (dataInfo == null || dataInfo.deviceItem == null || tokenInfo == null || profileInfo == null) {
            showLoginFailure();
            return;
        }

        // Only the first attempt and manual retries (update true) switch to the loading text, hide
        // and disable the buttons, and start the spinner.
        if (update) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SkinTextHelper.setText(statusText, loadingMessage, View.VISIBLE);

                    updateButtons(false, false);

                    startSpinner();
                }
            });
        }
        // Devices with alexa_ver from 20180604 on take the auth code directly
        boolean newToken = false;
        DeviceItem deviceItem = dataInfo.deviceItem;
        if (deviceItem != null && deviceItem.devStatus != null && !StringUtils.isEmpty(deviceItem.devStatus.alexa_ver))
        {
            // The version string is parsed as a whole integer and compared against a fixed
            // threshold. The threshold value itself counts as the new path because of >=.
            int version = Integer.parseInt(deviceItem.devStatus.alexa_ver);
            if (version >= 20180604)
            {
                newToken = true;
            }
        }
        // Both the app-wide switch and a recent enough device are needed. Otherwise the older path
        // fetches tokens by code and then binds them through tokenCodeCallback.
        if(AppConfig.useAlexaNewTokenFlow && newToken)
        {
            exchangeAccessToken();
        } else
        {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlexaAccountService.getAmazonTokenByCode(profileInfo, tokenInfo.code, tokenCodeCallback);
                }
            });
        }
    }

    /**
     * The first flag sets visibility and the second sets clickability; this code always passes the
     * same value for both. A device with no alexa_ver or devStatus always gets the Retry label.
     */
    private void updateButtons(boolean enable, boolean newEnable) {
        prevButton.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        if (dataInfo == null || dataInfo.deviceItem == null || dataInfo.deviceItem.devStatus == null || StringUtils.isEmpty(dataInfo.deviceItem.devStatus.alexa_ver)) {
            SkinTextHelper.setText(nextButton, SkinResources.getString("adddevice_Retry"), View.VISIBLE);
        } else {
            int version = Integer.parseInt(dataInfo.deviceItem.devStatus.alexa_ver);
            // This uses the same condition as the next button's click handler, so a Skip label
            // always leads to exitFlow rather than another login.
            if (AppConfig.useAlexaNewTokenFlow && version >= 20180604) {
                SkinTextHelper.setText(nextButton, SkinResources.getString("alexa_Skip"), View.VISIBLE);
            } else {
                SkinTextHelper.setText(nextButton, SkinResources.getString("adddevice_Retry"), View.VISIBLE);
            }
        }

        prevButton.setEnabled(newEnable);
        nextButton.setEnabled(newEnable);

    }

}
