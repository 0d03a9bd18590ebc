/*
 * Hosts the TuneIn login and premium-purchase pages in a WebView built in code, or, when web login
 * is off, replaces the container with the index page instead. Callers set it up with the setters
 * before it is attached, because initView, initData and initListener read those fields when the
 * activity is created. The WebView clients intercept redirects. An authorization code goes to
 * handleAuthCode, and an access-denied error or a confirmed premium purchase closes the flow.
 * Windows opened by page script appear in a second WebView stacked in the same container, and both
 * WebViews are removed and destroyed in onDestroy.
 */
package com.zentalia.tuneIn.view.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.app.res.Layouts;
import com.app.res.Strings;
import com.app.res.ViewIds;
import com.zentalia.tuneIn.BaseFragment;
import com.zentalia.tuneIn.api.callback.BuyCallback;
import com.zentalia.tuneIn.api.callback.LoginCallback;
import com.zentalia.tuneIn.bean.callback.RefreshTokenCallBack;
import com.zentalia.tuneIn.presenter.TuneInPlayer;
import com.zentalia.tuneIn.utils.AccountManager;
import com.zentalia.tuneIn.util.AuthCodeValidator;
import com.zentalia.tuneIn.util.EventNotifier;
import com.zentalia.tuneIn.utils.ItemNavigator;
import com.zentalia.tuneIn.util.LocationHelper;
import com.zentalia.tuneIn.utils.PageNavigator;
import com.zentalia.tuneIn.utils.TuneInState;
import com.zentalia.tuneIn.util.UrlConfig;
import com.zentalia.tuneIn.view.account.contract.LoginView;
import com.zentalia.tuneIn.view.page.FragTuneInIndex;

import java.util.Set;

/**
 * add use webkit for register and login
 * if you use webkit,you can use this fragment
 */
public class FragmentTuneInLogin extends BaseFragment implements LoginView {
    private static String TAG = "FragmentTuneInLogin";
    private WebView webView;
    /**
     * Passed to the login URL builder and saved in initView; stays "unknow" unless setLoginType is
     * called.
     */
    private String loginType="unknow";
    /**
     * Any value other than "login" makes initData open the purchase page.
     */
    private String pageType="login";
    private CookieManager cookieManager;
    /**
     * Created by onCreateWindow for script-opened windows; the legacy client loads unmatched URLs
     * into it.
     */
    private WebView popupWebView;
    private RelativeLayout webContainer;
    private TuneInPlayer loginHelper;
    private LoginCallback callback;
    /**
     * Container id received through setPageId; used to place the index page and passed along when
     * a purchase fails.
     */
    private int containerId;
    private boolean useWebLogin;
    private int hiddenViewId;
    private ImageView closeButton;
    private TextView titleView;
    private String source = "other";

    public void setSource(String source) {
        this.source = source;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    /**
     * Writes the shared TuneInState rather than a field, so every reader of the account id sees
     * it.
     */
    public void setAccountId(String id) {
        TuneInState.accountId = id;

    }

    @Override
    public void onLoginComplete() {
        ItemNavigator.handleLoginComplete(getActivity());
        // callback must have been set with setCallback before login finishes.
        callback.onLoginFinished();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "requestCode=" + requestCode + " resultCode=" + resultCode + "  data=" + data);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each WebView is removed from the container before destroy, and the field is nulled so no
        // later code reaches a destroyed instance.
        if (popupWebView != null) {
            webContainer.removeView(popupWebView);
            popupWebView.destroy();
            popupWebView = null;
        }
        if (webView != null) {
            webContainer.removeView(webView);
            webView.destroy();
            webView = null;
        }
        // Tells the host that no web page is showing any more, undoing the true flags set in
        // initData.
        if (AccountManager.actionCallback != null) {

            AccountManager.actionCallback.onWebPageShowing(getActivity(), false);
        }
        if (AccountManager.actionCallback!=null) {
            AccountManager.actionCallback.setWebPageShowing(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return Layouts.frag_tunein_login;
    }


    @Override
    protected void initData() {
        // Three cases. A login without web login hides the host's view and replaces the container
        // with the index page. A login with web login loads the login URL. Any other pageType
        // loads the purchase page behind a loading indicator.
        if (pageType.equals("login")) {
            titleView.setText("Login");
            if (!useWebLogin) {
                if (hiddenViewId != 0 && getActivity() != null) {
                    View hideView = getActivity().findViewById(hiddenViewId);
                    if (hideView != null) {
                        hideView.setVisibility(View.GONE);
                    }
                }
                if (AccountManager.actionCallback != null) {
                    AccountManager.actionCallback.setWebPageShowing(false);
                    AccountManager.actionCallback.onWebPageShowing(getActivity(), false);
                }
                FragTuneInIndex indexPage = new FragTuneInIndex();
                indexPage.setPageId(containerId);
                indexPage.setSource(source);
                PageNavigator.replaceFragment(getActivity(), containerId, indexPage, false);

            } else {
                if (AccountManager.actionCallback != null) {
                    AccountManager.actionCallback.setWebPageShowing(true);
                    AccountManager.actionCallback.onWebPageShowing(getActivity(), true);
                }


                Log.i(TAG, "initData url=" + UrlConfig.getLoginUrl(loginType, ItemNavigator.getLoginUrlParam(getActivity())));
                // The URL is built from loginType and the parameters ItemNavigator derives from
                // the activity; the same call is repeated for the log line.
                webView.loadUrl(UrlConfig.getLoginUrl(loginType, ItemNavigator.getLoginUrlParam(getActivity())));
            }
        } else {
            if (AccountManager.actionCallback != null) {
                AccountManager.actionCallback.setWebPageShowing(true);
                AccountManager.actionCallback.onWebPageShowing(getActivity(), true);
            }
            showLoading();
            titleView.setText("TuneIn Premium");
            webView.loadUrl(UrlConfig.BUY_URL);
            Log.i(TAG, "BUY_URL=" + UrlConfig.BUY_URL);
        }
    }

    @Override
    protected void initListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.goBack(getActivity());
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {

        // initView runs before initData, so every view and the WebView used there are created
        // here.
        ItemNavigator.saveLoginType(getActivity(), loginType);

        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // The current location is looked up and stored before any page loads.
        Location location = LocationHelper.getInstance(getActivity()).getLocation();
        ItemNavigator.saveLocation(getActivity(), location);

        loginHelper = new TuneInPlayer(getActivity(), this);
        webContainer =  rootView.findViewById(ViewIds.tunein_login_rl);

        RelativeLayout titleLl = (RelativeLayout) rootView.findViewById(ViewIds.tunein_buy_header);

        closeButton = (ImageView) rootView.findViewById(ViewIds.tunein_buy_close_btn);
        titleView = (TextView) rootView.findViewById(ViewIds.tunein_webview_title);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Placed below the header, so the title bar and close button stay visible over the page.
        params.addRule(RelativeLayout.BELOW, ViewIds.tunein_buy_header);

        webView = new WebView(getActivity());
        webView.setLayoutParams(params);
        webContainer.addView(webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        webSettings.setAllowFileAccess(false);// 不允许访问本地文件
        webSettings.setSupportMultipleWindows(true);
        webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 9;en-us) AppleWebKit/537.36 (KHTML, like Gecko)Version/4.0 Chrome/57.0.2987.132 MQQBrowser/8.1 Mobile Safari/537.36");
        webSettings.setDomStorageEnabled(true);
        // Both windows get the same settings. Script may open windows, multiple windows are
        // supported so onCreateWindow fires, file access is off, DOM storage is on and a fixed
        // user agent is sent.
        webSettings.setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies can only be set per WebView from API 21 on.
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                Log.i(TAG, "onCloseWindow");
                webContainer.removeView(popupWebView);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                Log.i(TAG, "onCreateWindow");

                popupWebView = new WebView(getActivity());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.BELOW, ViewIds.tunein_buy_header);
                popupWebView.setLayoutParams(params);

                WebSettings webSettings = popupWebView.getSettings();
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
                webSettings.setAllowFileAccess(false);// 不允许访问本地文件
                webSettings.setSupportMultipleWindows(true);
                webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 9;en-us) AppleWebKit/537.36 (KHTML, like Gecko)Version/4.0 Chrome/57.0.2987.132 MQQBrowser/8.1 Mobile Safari/537.36");
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.setAcceptThirdPartyCookies(popupWebView, true);

                    popupWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }

                webContainer.addView(popupWebView);
                // Above API 24 the popup gets the same client as the main view. At or below it, it
                // gets the legacy client, which loads every unmatched URL into the popup itself.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    popupWebView.setWebViewClient(new LoginWebViewClient());
                } else {
                    popupWebView.setWebViewClient(new LegacyLoginWebViewClient());
                }

                popupWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onCloseWindow(WebView window) {
                        Log.i(TAG, "onCloseWindow1");
                        webContainer.removeView(popupWebView);
                    }

                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);


                    }
                });
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(popupWebView);
                resultMsg.sendToTarget();

                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.d(TAG, "Progress=" + newProgress);
                // Fires for each progress step above 90, so onPageLoadFinished can run several
                // times for one load, e.g. at 95 and again at 100.
                if (newProgress > 90) {
                    onPageLoadFinished();
                }
            }
        });
        webView.setWebViewClient(new LoginWebViewClient());


    }

    @Override
    public void showLoading() {
        // Passes a null message with the 15000L value to ItemNavigator.showProgress.
        showTimedProgressDialog(null);
    }

    @Override
    public void onPageLoadFinished() {
        showProgressDialog();
    }

    @Override
    public void setPageId(int pageId) {
        // Stores the value as containerId, so BaseFragment.pageId stays unset for this fragment.
        this.containerId = pageId;
    }

    public void setUseWebLogin(boolean useWebLogin) {
        this.useWebLogin = useWebLogin;
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onSongChanged(String songID) {

    }

    public void setHiddenViewId(int hiddenViewId) {
        this.hiddenViewId = hiddenViewId;
        // Also copied into the shared TuneInState, where other code can read it.
        TuneInState.hiddenViewId = hiddenViewId;
    }

    /**
     * Used only for popup windows on API 24 and below.
     */
    final class LegacyLoginWebViewClient extends WebViewClient {
        String errorParam = "error=access_denied";
        String codeParam = "code";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // the query may carry the authorization code, so it is not logged
            Log.i(TAG, "shouldOverrideUrlLoading:" + url.split("\\?")[0]);
            if (url.contains("tunein://")) {
                return true;
            } else if (url.contains("muzoplayer://")) {
                // Only a muzoplayer URL containing premium=true triggers confirmPremium. Otherwise
                // the opt-in failure toast is shown, and the URL is still consumed.
                if (url.contains("premium=true")) {
                    ItemNavigator.confirmPremium(getActivity(), new BuyCallback() {
                        @Override
                        public void onFailure() {
                            // On failure the stored account token is cleared by saving null under
                            // the current account id.
                            ItemNavigator.saveAccount(getActivity(), TuneInState.accountId, null);
                            if (AccountManager.actionCallback != null) {

                                AccountManager.actionCallback.onBuyFailed(getActivity(), containerId);
                            }
                        }

                        @Override
                        public void onSuccess() {

                            // On success the login page closes and BUY_SUCCESS is broadcast to the
                            // EventNotifier observers.
                            exitLoginFlow();
                            EventNotifier.getInstance().notifyEvent("BUY_SUCCESS");
                        }
                    });
                } else {
                    showToast(getActivity().getResources().getString(Strings.newtuneIn_Premium_opt_in_failed));
                }
                return true;
            } else if (url.contains(codeParam + "=")) {
                Uri uri = Uri.parse(url);
                Set<String> keys = uri.getQueryParameterNames();
                for (String key : keys) {
                    if (key.equals(codeParam)) {
                        String code = uri.getQueryParameter(codeParam);
                        handleAuthCode(code);
                        return true;
                    }
                }
            } else if (url.contains(errorParam)) {
                Log.i(TAG, "用户取消");
                exitLoginFlow();
                return true;
            }

            popupWebView.loadUrl(url);
            return true;
        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler, android.net.http.SslError error) {
            // Any SSL error cancels the load instead of proceeding.
            handler.cancel();
        }
    }

    /**
     * Used for the main WebView and, above API 24, for popups.
     */
    final class LoginWebViewClient extends WebViewClient {
        String errorParam = "error=access_denied";
        String codeParam = "code";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // the query may carry the authorization code, so it is not logged
            Log.i(TAG, "shouldOverrideUrlLoading:" + url.split("\\?")[0]);
            if (url.contains("tunein://")) {
                return true;
            } else if (url.contains("muzoplayer://")) {
                if (url.contains("premium=true")) {
                    ItemNavigator.confirmPremium(getActivity(), new BuyCallback() {
                        @Override
                        public void onFailure() {
                            ItemNavigator.saveAccount(getActivity(), TuneInState.accountId, null);
                            if (AccountManager.actionCallback != null) {

                                AccountManager.actionCallback.onBuyFailed(getActivity(), containerId);
                            }
                        }

                        @Override
                        public void onSuccess() {

                            exitLoginFlow();
                            EventNotifier.getInstance().notifyEvent("BUY_SUCCESS");
                        }
                    });
                } else {
                    showToast(getActivity().getResources().getString(Strings.newtuneIn_Premium_opt_in_failed));
                }
                return true;
            }
            // Every URL that is not a tunein or muzoplayer link shows the loading indicator first;
            // the main view's progress handler hides it again past 90.
            showLoading();
            if (url.contains(codeParam + "=")) {
                Uri uri = Uri.parse(url);
                Set<String> keys = uri.getQueryParameterNames();
                for (String key : keys) {
                    if (key.equals(codeParam)) {
                        String code = uri.getQueryParameter(codeParam);
                        handleAuthCode(code);
                        return true;
                    }
                }
            } else if (url.contains(errorParam)) {
                Log.i(TAG, "用户取消");
                exitLoginFlow();
                return true;
            }
            // Unmatched URLs go to the default handling, which lets the WebView load them itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler, android.net.http.SslError error) {
            handler.cancel();
        }
    }

    /**
     * Reports the page closed to the host with code 1000, then navigates back through
     * PageNavigator.
     */
    private void exitLoginFlow() {
        if (AccountManager.actionCallback != null) {
            AccountManager.actionCallback.onLoginPageClosed(getActivity(), 1000);
        }
        PageNavigator.goBack(getActivity());
    }

    private void handleAuthCode(String code) {
        // Only codes that AuthCodeValidator accepts go on. With handleAuthCodeExternally set, the
        // code is wrapped in a RefreshTokenCallBack and given to the caller's callback; otherwise
        // it is passed to TuneInPlayer.login.
        if (!AuthCodeValidator.isInvalid(code)) {
            if (AccountManager.handleAuthCodeExternally) {
                RefreshTokenCallBack callBack = new RefreshTokenCallBack();
                callBack.setAuthCode(code);
                callback.onTokenReceived(callBack);
            } else {
                loginHelper.login(code);
            }
        } else {
            showToast("登录出现异常");
        }

    }


    @Override
    public void onLoginSuccess(RefreshTokenCallBack token) {
        // The token is handed to the caller first and then saved under the shared account id.
        callback.onTokenReceived(token);
        ItemNavigator.saveAccount(getActivity(), TuneInState.accountId, token);


    }


}
