/*
 * Shows a spinning indicator while signing the current device into Amazon with the authorization
 * code and profile set by the caller, then opens the language or options screen on success or the
 * failure screen otherwise. onResume starts the sign-in once, and bindSpeaker chooses between
 * sending the code straight to the speaker and exchanging it for tokens that are then sent to the
 * speaker. Outcomes reach onLoginSuccess or showLoginFailed, which store them in loginResult and
 * post the navigation through a main-thread handler that exists only while resumed, so an outcome
 * reached while paused is shown on the next onResume.
 */
package com.zentalia.alexa;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.R;
import com.galsaza.action.alexa.AlexaAccountService;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaAuthCode;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.model.rightfrag_obervable.MessageDataItem;
import com.galsaza.model.rightfrag_obervable.MessageObservable;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;

import config.AppConfig;
import config.ThemeColors;

public class AlexaLoggingFragment extends BaseAlexaFragment {

    private TextView loggingText;

    private TextView deviceNameText;

    private ImageView loadingIcon;

    /**
     * Holds the authorization code from the caller; the token path also writes the exchanged
     * access and refresh tokens into it.
     */
    private AlexaAuthCode tokenInfo = null;

    /**
     * Supplies the profile used for the token exchange and the url sent to the speaker with the
     * code.
     */
    private AlexaProfileInfo profileInfo;

    /**
     * Exists only between onResume and onPause; while it is null the result methods keep their
     * outcome in loginResult for onResume.
     */
    private Handler handler = null;

    /**
     * True while a login request or its retries are still running.
     */
    private volatile boolean loginRunning = false;

    /**
     * The outcome of the login (true: signed in) until its screen is shown; onResume shows it
     * rather than sending the single-use code again.
     */
    private volatile Boolean loginResult = null;

    public void setTokenInfo(AlexaAuthCode tInfo){
        this.tokenInfo = tInfo;
    }

    public void setProfileInfo(AlexaProfileInfo info){
        this.profileInfo = info;
    }

    private void applyTheme(){
        // applyBackground and rootView come from the base fragment; the icon keeps its layout
        // image when the skin drawable is missing.
        applyBackground(rootView);

        Drawable drawable = SkinResources.getDrawable("sourcemanage_amazon_alexa_003");

        drawable = SkinResources.tintDrawable(drawable, ThemeColors.textColorPrimary);

        if(drawable != null){

            loadingIcon.setImageDrawable(drawable);
        }

        loggingText.setTextColor(ThemeColors.titleColor);

        deviceNameText.setTextColor(ThemeColors.titleColor);

    }

    /**
     * A failure reported while paused is shown on resume.
     */
    private void showLoginFailed(){
        loginResult = false;
        // Clearing loginRunning here lets onResume tell a finished login from one still in
        // progress.
        loginRunning = false;
        if(handler == null)
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null result means an earlier posted run already handled this outcome, so each
                // outcome navigates at most once.
                if(loginResult == null)
                    return;
                loginResult = null;
                // The cast requires this fragment to be hosted by AlexaActivity; observers learn
                // of the changed login state through the device UUID.
                DeviceItem deviceItem = ((AlexaActivity)getActivity()).getDeviceItem();

                if(deviceItem != null) {
                    deviceItem.bAlexaLogin = false;
                    MessageDataItem dataItem = new MessageDataItem();
                    dataItem.strDevUUID = deviceItem.devInfoExt.getDeviceUUID();
                    MessageObservable.getInstance().notifyMessage(dataItem);
                }

                AlexaLoginFailedFragment frag = new AlexaLoginFailedFragment();

                showFragment(frag,true);
            }
        });
    }

    private void onLoginSuccess(){
        loginResult = true;
        loginRunning = false;
        if(handler == null)
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Same once-only guard as in showLoginFailed.
                if(loginResult == null)
                    return;
                loginResult = null;
                DeviceItem deviceItem = ((AlexaActivity)getActivity()).getDeviceItem();

                if(deviceItem != null) {
                    deviceItem.bAlexaLogin = true;
                    MessageDataItem dataItem = new MessageDataItem();
                    dataItem.strDevUUID = deviceItem.devInfoExt.getDeviceUUID();
                    MessageObservable.getInstance().notifyMessage(dataItem);
                }

                DataInfo info = new DataInfo();

                info.deviceItem = deviceItem;
                // The next screens place their fragments in this activity's container.
                info.frameId = R.id.rl_alexa_container;

                // The options screen opens directly only when far-field support and the language
                // skip are both enabled; otherwise the language chooser opens, marked as coming
                // from login.
                if(AppConfig.alexaFarFieldEnabled && AppConfig.alexaSkipLanguageChoose){

                    AlexaOptions_Far frag = new AlexaOptions_Far();
                    frag.setDataInfo(info);
                    showFragment(frag,false);
                } else {
                    AlexaLanguageChooseFragment frag = new AlexaLanguageChooseFragment();
                    frag.setDataInfo(info);
                    frag.setFromLogin(true);
                    showFragment(frag,false);
                }
            }
        });
    }

    private void startLoadingAnimation() {

        if (loadingIcon == null || getActivity() == null)
            return;

        // Posted to the UI thread so it can be started from any thread.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Rotates about the icon's centre, at half its width and half its height.
                RotateAnimation animation = new RotateAnimation(0.f, 360.f, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                animation.setRepeatMode(Animation.INFINITE);

                // With 3000 ms per turn and Integer.MAX_VALUE repeats, the spin lasts until
                // stopLoadingAnimation clears it.
                animation.setRepeatCount(Integer.MAX_VALUE);

                animation.setDuration(3000);

                animation.setInterpolator(new AccelerateDecelerateInterpolator());

                loadingIcon.startAnimation(animation);

            }
        });

    }

    private void stopLoadingAnimation(){
        if (loadingIcon == null || getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                loadingIcon.clearAnimation();

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView persists in the base fragment, so the views are found and themed only on the
        // first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_alexa_logging, null);
            loadingIcon = (ImageView) rootView.findViewById(R.id.img_logging);
            deviceNameText = (TextView) rootView.findViewById(R.id.tv_device_name);
            loggingText = (TextView) rootView.findViewById(R.id.tv_logging);
            loggingText.setText(SkinResources.getString("alexa_Logging_into_Amazon"));
            LPFontUtils.getInstance().applyTextType(loggingText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
            LPFontUtils.getInstance().applyTextType(deviceNameText, LPFontUtils.LP_Enum_Text_Type.Text_Title);

            applyTheme();
        }



        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner; onResume starts it again.
        stopLoadingAnimation();

        if (handler != null) {
            // Drops any pending navigation; onResume shows the outcome kept in loginResult, and
            // sends the login requests only when none are running.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Nothing starts unless the host is AlexaActivity with a device, a code and a profile; the
        // spinner stays still in that case.
        if(getActivity() == null || !(getActivity() instanceof AlexaActivity))
            return;

        DeviceItem deviceItem = ((AlexaActivity)getActivity()).getDeviceItem();

        if(deviceItem == null)
            return;

        if(tokenInfo == null || profileInfo == null)
            return;

        deviceNameText.setText(deviceItem.getSpeakerName());

        // Created again after each onPause nulls it, and bound to the main looper so the posted
        // navigation touches views on the UI thread.
        if(handler == null){
            handler = new Handler(Looper.getMainLooper());
        }

        startLoadingAnimation();

        // Three cases: with nothing sent yet the requests start; an outcome stored while paused is
        // replayed; a login still running is left to finish and will post through the new handler.
        if(!loginRunning && loginResult == null){
            loginRunning = true;
            bindSpeaker(deviceItem);
        } else if(loginResult != null){
            if(loginResult) onLoginSuccess(); else showLoginFailed();
        }

    }

    private void bindSpeaker(final DeviceItem item){
        if(item == null || profileInfo == null || tokenInfo == null)
            return;

        boolean espVersionCorrect = false;

        // newer firmware takes the auth code itself
        if(item != null && item.devStatus != null && !StringUtils.isEmpty(item.devStatus.alexa_ver) && Integer.parseInt(item.devStatus.alexa_ver) >=20180604 ){
            espVersionCorrect = true;
        }

        // For example, alexa_ver "20180604" or later with code login supported sends the code to
        // the speaker, while "20180101", an empty value or code login turned off goes through the
        // token exchange; alexa_ver must parse as a decimal integer.
        if(!AppConfig.supportAlexaCodeLogin || !espVersionCorrect){
            requestAccessToken(item);
        } else {
            setSpeakerCode(item);
        }


    }

    private void setAccessToken(final DeviceItem deviceItem){
        if(deviceItem == null || profileInfo == null)
            return;

        if(tokenInfo == null)
            return;

        AlexaAccountService.setAmazonAccessToken(deviceItem, tokenInfo.accessToken, tokenInfo.refreshToken, new ResultCallback() {

            // Lives in this callback instance, and retries pass the same instance, so the count
            // carries over: at most four attempts before the failure screen.
            private int retryCount = 0;

            @Override
            public void onSuccess(Object task) {
                AppLogger.log("AMAZON-ALEXA","setTokenCallback success");
                retryCount = 0;
                onLoginSuccess();
            }

            @Override
            public void onFailure(Exception e) {

                AppLogger.log("AMAZON-ALEXA","setAmazonAccessToken failure   " + e.getLocalizedMessage());

                if(retryCount < 3){
                    retryCount ++ ;
                    // Resends the same tokens at once, with no delay.
                    AlexaAccountService.setAmazonAccessToken(deviceItem, tokenInfo.accessToken, tokenInfo.refreshToken, this);
                    return;
                }

                showLoginFailed();
            }
        });
    }

    private void setSpeakerCode(final DeviceItem deviceItem){
        if(deviceItem == null || profileInfo == null)
            return;

        if(tokenInfo == null)
            return;

        // Sends the single-use code and the profile url to the speaker; this path makes no retry.
        AlexaAccountService.setCodeForSpeaker(deviceItem, tokenInfo.code, profileInfo.url, new ResultCallback() {

            @Override
            public void onSuccess(Object task) {

                super.onSuccess(task);

                if(task == null)
                    return;

                ResponseData loginData = (ResponseData) task;

                if(loginData == null)
                    return;

                String response = loginData.body;

                AppLogger.log("AMAZON-ALEXA","setCodeForSpeaker onSuccess:"+response);

                // Only a body of exactly "OK" counts as success; any other body, including an
                // empty one, shows the failure screen.
                if(!StringUtils.isEmpty(response) && response.equals("OK")) {
                    onLoginSuccess();
                } else {
                    showLoginFailed();
                }

            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                AppLogger.log("AMAZON-ALEXA","setCodeForSpeaker failure   " + e.getLocalizedMessage());
                showLoginFailed();
            }
        });
    }

    private void requestAccessToken(final DeviceItem deviceItem){

        if(deviceItem == null || profileInfo == null)
            return;

        if(tokenInfo == null)
            return;

        // Exchanges the code for tokens with the profile; on success the tokens are copied into
        // tokenInfo so setAccessToken sends them to the speaker.
        AlexaAccountService.getAmazonTokenByCode(profileInfo, tokenInfo.code, new AlexaAccountService.AlexaAccountCallback() {

            private int retryCount = 0;

            @Override
            public void onSuccess(AlexaAuthCode info) {
                AppLogger.log("AMAZON-ALEXA","getAmazonTokenByCode onSuccess");

                // Only an "access_token" result goes on; any other type gets the failure screen.
                if(info.tokenType.equals("access_token")){
                    retryCount = 0;
                    tokenInfo.accessToken = info.accessToken;
                    tokenInfo.refreshToken = info.refreshToken;
                    setAccessToken(deviceItem);
                }else{
                    showLoginFailed();
                }
            }

            @Override
            public void onFailed(int errorCode, Exception e) {
                AppLogger.log("AMAZON-ALEXA","getAmazonTokenByCode onFailed "+ errorCode+ " "+e.getLocalizedMessage());

                // Three retries after the first failure, each reusing this callback and its
                // counter; after that the error code is shown in a toast before the failure
                // screen.
                if(retryCount < 3){
                    retryCount++;
                    AlexaAccountService.getAmazonTokenByCode(profileInfo, tokenInfo.code, this);
                    return;
                }

                WAApplication.appInstance.showToast(getActivity(),true, "Code = " + errorCode);
                showLoginFailed();
            }

        });
    }

}
