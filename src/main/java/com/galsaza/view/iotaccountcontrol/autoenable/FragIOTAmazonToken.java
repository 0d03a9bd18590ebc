/*
 * Finishes linking a skill after web sign-in. It trades the authorization code for an access
 * token, fetches a second code for the signed-in account, and asks IOTAccountManager to enable the
 * skill. All setters must run before the view is created, because initViews starts the chain
 * through checkDevice and fetchTokenForDevice, which read tokenInfo, skillInfo, profileInfo and
 * dataInfo. Each step's callback starts the next: token success calls fetchAuthCode, a "0" result
 * code calls enableSkill, and an enable result of 0 opens FragLinkAlexaSkillSuccess. Failures go
 * through showFailure, which shows a toast and closes the activity, as Cancel and back also do.
 */
package com.galsaza.view.iotaccountcontrol.autoenable;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.alexa.AlexaAccountService;
import com.galsaza.action.iotaccountcontrol.IOTAccountManager;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaAuthCode;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.CircularProgressBar.developer.SimpleProgressBar;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;

import config.ThemeColors;

public class FragIOTAmazonToken extends FragIOTAccountLoginBase {

    private View rootView;
    LPIoTSkillInfo skillInfo = null;
    DataInfo dataInfo = null;
    private AlexaAuthCode tokenInfo = null;
    Handler handler = new Handler();
    private TextView titleLabel;
    /**
     * Holds the client id, secret and URL sent with the token exchange and the enable call;
     * applySkillInfo fills them from the skill's first auth entry.
     */
    private AlexaProfileInfo profileInfo;
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Parses the response body as a NormalCallBack. A missing or empty code ends the chain with no
     * message and no navigation. Code "0" passes the result content to enableSkill, and any other
     * code fails.
     */
    private void fetchAuthCode() {

        IOTAccountManager.Companion.getInstance().getAuthCode(IOTLocalPreference.Companion.getAccountId(),
                new DataService.DataCallback<Object>() {

                    @Override
                    public void onSuccess(Object data) {

                        ResponseData responseData = (ResponseData) data;
                        AppLogger.info("IOT_SERVICE", "FragIOTAmazonToken getAuthCode received");


                        NormalCallBack tempCallback = new Gson().fromJson(responseData.body, NormalCallBack.class);
                        if(StringUtils.isEmpty(tempCallback.getCode())){
                            return;
                        }
                        if (tempCallback.getCode().equals("0")) {
                            enableSkill(tempCallback.getResult().getContent());
                        } else {
                            showFailure("");
                        }

                    }


                    @Override
                    public void onFailure(Exception ex) {
                        AppLogger.error("IOT_SERVICE", "FragIOTAmazonToken getAuthCode, failed:" + ex.getMessage());
                        showFailure("");
                    }
                });
    }

    /**
     * profileInfo is created before the null checks, so it exists after any setSkillInfo call,
     * even when there is no auth entry. Fields are copied only from the first entry.
     */
    private void applySkillInfo() {

        if (profileInfo == null)
            profileInfo = new AlexaProfileInfo();

        if(skillInfo == null)
            return;

        if(skillInfo.skillAuth == null || skillInfo.skillAuth.size() <= 0)
        {
            return;
        }

        profileInfo.client_id = skillInfo.skillAuth.get(0).clientId;
        profileInfo.client_secert = skillInfo.skillAuth.get(0).clientSecret;
        profileInfo.url = skillInfo.skillAuth.get(0).linkRedirectUri;

    }

    private void showSkillPage()
    {
        applyTheme(rootView);
    }

    /**
     * Replaces the URL copied from the skill with a fixed address before enabling. The call pairs
     * the access token stored by fetchTokenForDevice with this account code.
     */
    private void enableSkill(String code) {
        profileInfo.url = "https://cloud-us.vendor.example/user/code";

        IOTAccountManager.Companion.getInstance().enableSkills(tokenInfo.accessToken, code,
                skillInfo.skillId, skillInfo.stage, profileInfo, new EnableSkillCallback() {

                    @Override
                    public void onResult(int errId, String accountId) {
                        AppLogger.info("IOT_SERVICE", "FragIOTAmazonToken enableSkills, result:" + errId);
                        // On success the discover report is fired without waiting. Its body is
                        // only logged and a failure is ignored, so it never holds back the success
                        // page.
                        if (errId == 0) {

                            IOTAccountManager.Companion.getInstance().discoverReportEvent(IOTLocalPreference.Companion.getLoginInfo(),
                                    new DataService.DataCallback() {
                                        @Override
                                        public void onSuccess(Object data) {
                                            ResponseData responseData = (ResponseData) data;
                                            AppLogger.info("IOT_SERVICE", "FragIOTAmazonToken iotDiscoverReoprtEvent, result: " + responseData.body);
                                        }

                                        @Override
                                        public void onFailure(Exception ex) {
                                            //nothing to do here
                                        }
                                    });


                            FragLinkAlexaSkillSuccess skillSuccess = new FragLinkAlexaSkillSuccess();
                            skillSuccess.setSkillInfo(skillInfo);
                            skillSuccess.setDataInfo(dataInfo);

                            ((AccountLoginActivity) getActivity()).showFragment(skillSuccess, true);

                        } else {
                            showFailure("");
                        }
                    }
                });
    }

    /**
     * Posts to handler, which is bound to the looper of the thread that constructed the fragment,
     * so the toast and finish run there whatever thread calls this. If the fragment is already
     * detached, nothing is shown. errId is appended after the failure text, so an empty string
     * leaves just the text and a space.
     */
    private void showFailure(String errId) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if(getActivity() != null) {

                    WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("homenetwerks_iot_Fail") + " " + errId);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Cancel ends the whole activity instead of returning to the sign-in page.
     */
    @Override public void onMoreClick() {
        super.onMoreClick();
        if(getActivity() != null)
            getActivity().finish();
    }
    @Override public void onBackClick() {

        super.onBackClick();
        if(getActivity() != null)
        {
            getActivity().finish();
        }
    }
    public void initListeners() {
    }

    public void setupListeners()
    {
        showSkillPage();
    }

    public void initViews() {
        SimpleProgressBar progressBar = (SimpleProgressBar) rootView.findViewById(R.id.anim_load);

        titleLabel = (TextView) rootView.findViewById(R.id.tv_label1);
        titleLabel.setText(SkinResources.getString("Logging into Amazon"));
        setBackVisible(rootView, false);
        setMoreVisible(rootView, true);
        setTitle(rootView,SkinResources.getString("Link alexa skill"));
        setMoreText(rootView,SkinResources.getString("Cancel"));
        // The Cancel text gets the theme's disabled and pressed colors, and its background is
        // cleared.
        ColorStateList colorStateList = SkinResources.createColorStateList(ThemeColors.disabledColor, ThemeColors.pressedColor);
        setMoreTextColor(rootView, colorStateList);
        setMoreBackground(rootView, (Drawable) null);

        // The token exchange starts as soon as the view exists. A missing dataInfo, device item or
        // skill info fails at once.
        checkDevice(dataInfo != null ? dataInfo.deviceItem : null);

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_amazon_token, null);
            initViews();
            initListeners();
            setupListeners();
            bindClickListeners(rootView);
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void checkDevice(DeviceItem deviceItem) {

        if (deviceItem == null || skillInfo == null) {
            showFailure("");
            return;
        }

        fetchTokenForDevice(deviceItem);
    }

    public void setTokenInfo(AlexaAuthCode authCode)
    {
        tokenInfo = authCode;
    }
    public void setDataInfo(DataInfo dataInfo)
    {
        this.dataInfo = dataInfo;
    }
    /**
     * Also copies the auth settings into profileInfo right away, which is why skill info has to be
     * set before the view is created.
     */
    public void setSkillInfo(LPIoTSkillInfo skillInfo)
    {
        this.skillInfo = skillInfo;
        applySkillInfo();
    }
    private void fetchTokenForDevice(DeviceItem deviceItem) {

        if (deviceItem == null || skillInfo == null) {
            showFailure("");
            return;
        }

        // Exchanges tokenInfo.code, the code taken from the sign-in page, using profileInfo's
        // client settings.
        AlexaAccountService.getAmazonTokenByCode(profileInfo, tokenInfo.code,
                new AlexaAccountService.AlexaAccountCallback() {
                    // Lives on this one callback object, and retries pass the same object as this,
                    // so the count carries across attempts.
                    private int retryCount = 0;

                    @Override
                    public void onSuccess(AlexaAuthCode receivedTokenInfo) {

                        AppLogger.info("IOT_SERVICE", "FragIOTAmazonToken getAmazonTokenByCode onSuccess");
                        // Only a token type of exactly access_token counts. The new access and
                        // refresh tokens are written into tokenInfo, which enableSkill later
                        // reads.
                        if (receivedTokenInfo.tokenType.equals("access_token")) {
                            retryCount = 0;
                            tokenInfo.accessToken = receivedTokenInfo.accessToken;
                            tokenInfo.refreshToken = receivedTokenInfo.refreshToken;
                            fetchAuthCode();
                        } else {
                            showFailure("");

                        }
                    }

                    @Override
                    public void onFailed(int errId, Exception ex) {

                        AppLogger.info("IOT_SERVICE", "FragIOTAmazonToken getAmazonTokenByCode onFailed " +
                                errId + " " + ex.getLocalizedMessage());

                        // retry up to three times before giving up
                        if (retryCount < 3) {
                            // The initial call plus three retries gives four attempts in all. The
                            // fourth failure sees retryCount 3 and reports that call's errId; for
                            // example, 500 gives the failure text followed by " 500".
                            retryCount++;
                            AlexaAccountService.getAmazonTokenByCode(profileInfo, tokenInfo.code, this);
                        } else {
                            showFailure(errId + "");
                        }
                    }
                });
    }

}
