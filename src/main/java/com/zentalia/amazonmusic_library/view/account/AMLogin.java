/*
 * Hosts the Amazon Music sign-in page in a WebView. initViews creates the presenter and token
 * store, sets up the WebView with a login client built from this fragment's client id, secret and
 * redirect address, and sets the activity title. initData then loads the presenter's login URL and
 * tells the global login helper the page is visible. When onLoginSuccess is called, the token is
 * saved, the PrimeIndex screen for the current region replaces this one, and the token is stored
 * under the region and account. The region and account setters write the shared AMConstants
 * fields, which onLoginSuccess reads.
 */
package com.zentalia.amazonmusic_library.view.account;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;
import com.media.primemusic.account.login.AMLoginPresenter;
import com.media.primemusic.account.login.AMLoginWebViewClient;
import com.media.primemusic.account.login.AMTokenStore;
import com.zentalia.amazonmusic_library.base.BaseFragment;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.utils.AMConstants;
import com.zentalia.amazonmusic_library.utils.AMGlobals;
import com.zentalia.amazonmusic_library.utils.AMLoginHelper;
import com.zentalia.amazonmusic_library.utils.AMNavigator;
import com.zentalia.amazonmusic_library.utils.AMUtils;
import com.zentalia.amazonmusic_library.view.account.contract.AMLoginView;
import com.zentalia.amazonmusic_library.view.index.PrimeIndex;

public class AMLogin extends BaseFragment implements AMLoginView {

    private WebView webView;
    private AMLoginPresenter loginPresenter;
    /**
     * Empty until setAccountId is called; it is passed as the account key when the token is
     * stored.
     */
    private String accountId = "";
    private AMTokenStore tokenStore;
    private ImageView backButton;
    private TextView titleView;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_amazon_music_login;
    }

    @Override
    protected void initData() {

        Log.d("AMLOGIN", "" + loginPresenter.getLoginUrl());
        // loginPresenter is already set here, because BaseFragment runs initViews before initData.
        webView.loadUrl(loginPresenter.getLoginUrl());

        AMLoginHelper loginHelper = AMGlobals.loginHelper;
        // The global helper may be unset, in which case no visibility notice is sent.
        if (loginHelper != null) {
            loginHelper.onLoginPageVisible(true);
        }
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is handled only by the global helper; with none set, the tap does nothing.
                AMLoginHelper loginHelper = AMGlobals.loginHelper;
                if (loginHelper != null) {
                    loginHelper.onBackClick(getActivity());
                }
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initViews() {
        loginPresenter = new AMLoginPresenter(getActivity(), this);
        tokenStore = new AMTokenStore();

        webView = (WebView) rootView.findViewById(R.id.amazon_music_login_wv);
        backButton = (ImageView) rootView.findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        // The title view is looked up in the host activity rather than in rootView.
        titleView = getActivity().findViewById(R.id.view_head);
        // 打开页面时， 自适应屏幕
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are turned on, and the lint warning for JavaScript is
        // suppressed on this method.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.requestFocus();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // The client receives the id, secret and redirect address through the getters below, and
        // this fragment as the view it reports back to.
        webView.setWebViewClient(new AMLoginWebViewClient(getActivity(), getClientId(), getClientSecret(), getRedirectUrl(), this));
        titleView.setText(getResources().getString(R.string.primemusic_primemusic_Amazon_Login));
    }

    /**
     * 清除帐号的Cookie
     */
    public void clearCookies() {
        // createInstance sets up the legacy sync manager before CookieManager is used.
        // removeAllCookie clears every cookie in the app's WebView store, not only the sign-in
        // ones.
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * 登陆成功后调用
     */
    @Override
    public void onLoginSuccess(AMTokenBean bean) {
        // The token is saved through AMUtils before the index screen replaces this one. It is then
        // also kept in the token store under the current region and account id.
        AMUtils.saveToken(getActivity(), bean);
        PrimeIndex primeIndex = new PrimeIndex();
        primeIndex.setIndex(AMConstants.regionIndex);
        AMNavigator.replaceFragment(getActivity(), AMConstants.regionIndex, primeIndex, false);
        tokenStore.storeToken(getActivity(), AMConstants.regionIndex, accountId, bean);
    }

    public void setRegionIndex(int i) {
        // Writes only the shared static field; this fragment keeps no region of its own.
        AMConstants.regionIndex = i;
    }

    public void setAccountId(String accountId){
        // Kept both here, for storeToken, and in the shared AMConstants.
        this.accountId = accountId;
        AMConstants.accountId = accountId;
    }

    @Override
    public String getClientId() {
        return AMConstants.clientId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void reloadLoginPage() {
        // Cookies are cleared before the reload, so the page cannot reuse the previous session's
        // cookies.
        this.clearCookies();
        webView.loadUrl(loginPresenter.getLoginUrl());
    }

    @Override
    public String getClientSecret() {
        return AMConstants.clientSecret;
    }

    @Override
    public String getRedirectUrl() {
        // A fixed redirect address that is handed to the web client.
        return "https://login.example/alexa.php";
    }

}
