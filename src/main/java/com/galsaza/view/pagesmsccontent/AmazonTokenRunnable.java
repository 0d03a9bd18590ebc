/*
 * Runs on the fragment's handler after a successful user-info request and chooses the page that
 * fills R.id.vfrag. If tokenData is a DeviceTokenBean whose username equals the login username
 * stored by AMUtils, its refresh and access tokens are decrypted, saved through AMUtils.saveToken,
 * and a PrimeIndex page is opened. Every other case clears the stored token and shows an AMLogin
 * page. The screen reset before the choice and the tail after it match
 * AmazonLoginCallback.onNotLogin.
 */
package com.galsaza.view.pagesmsccontent;

import android.text.TextUtils;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.bean.DeviceTokenBean;
import com.zentalia.amazonmusic_library.utils.AMNavigator;
import com.zentalia.amazonmusic_library.utils.AMUtils;
import com.zentalia.amazonmusic_library.view.account.AMLogin;
import com.zentalia.amazonmusic_library.view.index.PrimeIndex;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

import config.AppConfig;

class AmazonTokenRunnable implements Runnable {
    final AmazonLoginCallback callback;
    /**
     * The raw onSuccess payload; when it is not null it is cast to DeviceTokenBean, so a payload
     * of another type throws ClassCastException at that cast.
     */
    final Object tokenData;

    public void run() {
        this.callback.fragment.selectIndex(this.callback.position);
        DeviceItem deviceitem = WAApplication.appInstance.currentDevice;
        String uuid = "";
        if (!(deviceitem == null || deviceitem.devStatus == null)) {
            uuid = deviceitem.devStatus.uuid;
        }
        // This is the same uuid check as in onNotLogin. The 16-character minimum is what keeps
        // the substring below in range.
        if (TextUtils.isEmpty(uuid) || uuid.length() < 16) {
            // Reuses the callback's onFailure, so a bad uuid here looks the same to the user as
            // one in onNotLogin: loading off and a failure toast.
            this.callback.onFailure(4, new Exception("uuid error"));
            return;
        }
        // The reset runs for all three outcomes below, before any page is chosen.
        FragmentNavigator.hideAll(this.callback.fragment.getActivity());
        if (AppConfig.useFooter) {
            FragMenuContentCT.setFooterHidden(this.callback.fragment.getFragmentActivity(), false);
        }
        FragmentNavigator.clearAll(callback.fragment.getActivity());
        this.callback.fragment.resetPager();
        if (this.tokenData != null) {
            DeviceTokenBean dTokenBean = (DeviceTokenBean) this.tokenData;
            String username = AMUtils.getLoginUsername(this.callback.fragment.getActivity());
            // Both usernames are logged so a mismatch that leads to the login page can be traced.
            AppLogger.log("PRIMELOGIN", "getUserInfo  loginusername: " + username);
            AppLogger.log("PRIMELOGIN", "getUserInfo  getUsername: " + dTokenBean.getUsername());
            // Three cases fall back to the same login page: null tokenData, a null username in the
            // bean, or a username that differs. Example: a stored login name "a" and a bean name
            // "b" take the else branch below.
            if (dTokenBean.getUsername() != null) {
                if (dTokenBean.getUsername().equals(username)) {
                    AMTokenBean tokenbean = new AMTokenBean();
                    // the first 16 characters of the device uuid are the key for the device's tokens
                    String pwd = uuid.substring(0, 16);
                    String refrToken = dTokenBean.getRefresh_token();
                    // The refresh and access tokens are decrypted with the same key. The expiry is
                    // copied over without being decrypted.
                    String NrefreshToken = AMUtils.decryptToken(refrToken, pwd, callback.fragment.getContext());
                    String accessToken = dTokenBean.getToken();
                    String NaccessToken = AMUtils.decryptToken(accessToken, pwd, callback.fragment.getContext());
                    tokenbean.setExpires_in(dTokenBean.getExpires_in());
                    tokenbean.setRefresh_token(NrefreshToken);
                    tokenbean.setAccess_token(NaccessToken);
                    // Only whether the access token is empty is logged, never its value.
                    AppLogger.log("PRIMELOGIN", "getUserInfo  access_token: " + (TextUtils.isEmpty(NaccessToken) ? "empty" : "***"));
                    if (AppConfig.useFooter) {
                        FragMenuContentCT.setFooterHidden(this.callback.fragment.getFragmentActivity(), false);
                    }
                    // The decrypted token is saved before PrimeIndex is placed. A later onNotLogin
                    // reads it through AMUtils.getToken and goes to AMTokenStore instead of the
                    // login page.
                    AMUtils.saveToken(callback.fragment.getActivity(), tokenbean);
                    PrimeIndex primeIndex = new PrimeIndex();
                    primeIndex.setPageKey(uuid);
                    primeIndex.setIndex(R.id.vfrag);
                    // PrimeIndex gets the full uuid as its page key, not the 16-character prefix
                    // used for decryption.
                    AMNavigator.replaceFragment(this.callback.fragment.getFragmentActivity(), R.id.vfrag, primeIndex, false);
                } else {
                    // Clearing the token here means a later onNotLogin finds no token and opens
                    // the login page.
                    AMUtils.clearToken();
                    AMLogin amLogin = new AMLogin();
                    amLogin.setRegionIndex(R.id.vfrag);
                    amLogin.setAccountId(uuid);
                    AMNavigator.replaceFragment(this.callback.fragment.getFragmentActivity(), R.id.vfrag, amLogin, false);
                }
            } else {
                AMUtils.clearToken();
                AMLogin amLogin = new AMLogin();
                amLogin.setRegionIndex(R.id.vfrag);
                amLogin.setAccountId(uuid);
                AMNavigator.replaceFragment(this.callback.fragment.getFragmentActivity(), R.id.vfrag, amLogin, false);
            }
        } else {
            AMUtils.clearToken();
            AMLogin amLogin = new AMLogin();
            amLogin.setRegionIndex(R.id.vfrag);
            amLogin.setAccountId(uuid);
            AMNavigator.replaceFragment(this.callback.fragment.getFragmentActivity(), R.id.vfrag, amLogin, false);
        }
        // This tail runs whichever page was placed. The pager work is queued so it runs after this
        // run() returns, and the loading view is hidden last.
        this.callback.fragment.showSourceFrame(true);
        FragMenuContentCT.setHeaderVisible(false);
        this.callback.fragment.getHandler().postDelayed(this.callback.fragment.pagerRunnable, 0);
        WAApplication.appInstance.showLoading(this.callback.fragment.getActivity(), false, "");
    }

    /**
     * Built only by AmazonLoginCallback.onSuccess, which passes itself so the fragment and
     * position can be reached.
     */
    AmazonTokenRunnable(AmazonLoginCallback callback, Object tokenData) {
        this.callback = callback;
        this.tokenData = tokenData;
    }
}
