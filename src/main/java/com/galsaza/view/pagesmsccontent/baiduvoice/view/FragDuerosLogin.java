/*
 * Runs an OAuth 2.0 authorization-code login inside an embedded WebView and hands the returned
 * code on to FragDuerosLoginRequest. onCreateView builds the views and WebView settings. The first
 * onResume calls startLogin, which shows the loading overlay and posts message 1. The handler then
 * builds the authorize URL from authConfig and loads it. LoginWebViewClient watches each
 * navigation, and when a URL carries a code query parameter, submitCode stores it in loginInfo and
 * replaces this page. With no authConfig the handler goes straight to FragDuerosLoginFailed
 * instead.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.zalsabex.SkinTextHelper;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosAuthConfig;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FragDuerosLogin extends FragDuerosBase {
    TextView titleView;
    Button backButton;
    private WebView webView;
    private RelativeLayout loadingLayout = null;
    private ImageView loadingImage = null;
    private TextView loadingText = null;
    WebSettings webSettings = null;
    /**
     * Set by setDataInfo before the page is shown. Its fromAddr picks how the next page is shown,
     * and its frameId names the container that page replaces.
     */
    private DuerosDataInfo dataInfo = null;
    DuerosAuthConfig authConfig = null;
    /**
     * Only submitCode assigns this field within this class, creating the object the first time a
     * code arrives.
     */
    DuerosLoginInfo loginInfo = null;

    /**
     * Handles only message 1 from startLogin; other what values fall through untouched. The
     * no-argument Handler is bound to the looper of the thread that constructs the fragment.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                // Without an authConfig there is no client id to build a URL from. The page hides
                // the global loading dialog and moves to the failed page with both auth config and
                // login info set to null.
                if (authConfig == null) {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                    FragDuerosLoginFailed nextPage = new FragDuerosLoginFailed();
                    nextPage.setDataInfo(dataInfo);
                    nextPage.setAuthConfig((DuerosAuthConfig) null);
                    nextPage.setLoginInfo((DuerosLoginInfo) null);
                    // For fromAddr 1 the activity is cast to LinkDeviceAddActivity and its
                    // showFragment is used. Values 0 and 2 both replace dataInfo.frameId, and any
                    // other value leaves this page in place.
                    if (dataInfo.fromAddr == 1) {
                        LinkDeviceAddActivity act = (LinkDeviceAddActivity) getActivity();
                        act.showFragment(nextPage, true);
                    } else if (dataInfo.fromAddr == 2) {
                        FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, nextPage, false);
                    } else if (dataInfo.fromAddr == 0) {
                        FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, nextPage, false);
                    }
                } else {
                    StringBuffer sb = new StringBuffer();
                    // The URL is the domain from the system property baidu.oauth.domain (or the
                    // default given here), then the authorize path and client_id, then fixed
                    // display, scope and response_type parameters, and last redirect_uri.
                    sb.append(System.getProperty("baidu.oauth.domain", "https://openapi.baidu.com/") + "oauth/2.0/authorize?client_id=")
                            .append(authConfig.clientId)
                            .append("&display=mobile&scope=basic&response_type=code&redirect_uri=");

                    try {
                        // redirectUri is URL-decoded before it is appended, so percent escapes
                        // such as %3A turn back into plain characters in the final query. UTF-8 is
                        // a standard charset, so the catch branch only logs.
                        sb.append(URLDecoder.decode(authConfig.redirectUri, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    AppLogger.log("MUZO-UI", "Dueros Login url:  " + sb.toString());
                    webView.loadUrl(sb.toString());
                }
            }
        }
    };

    @Override
    public void initViews() {
        webView = rootView.findViewById(R.id.id_webView);
        loadingLayout = rootView.findViewById(R.id.vlayout);
        loadingImage = rootView.findViewById(R.id.iv_loading);
        loadingText = rootView.findViewById(R.id.txt_loading);
        titleView = rootView.findViewById(R.id.vtitle);
        backButton = rootView.findViewById(R.id.vback);

        // The frame animation on the image background is set to loop rather than play once. Both
        // load flags are reset so LoginWebViewClient counts page starts afresh for this view.
        loadingText.setText(SkinResources.getString("adddevice_Please_wait"));
        AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getBackground();
        frameAnimation.setOneShot(false);
        frameAnimation.start();
        loadFinishedFlag = false;
        loadingShown = false;

        initPageView(rootView);
        backButton.setVisibility(View.VISIBLE);

        if (titleView != null) {
            SkinTextHelper.setText(titleView, SkinResources.getString("dueros_login"), 0);
        }

        // JavaScript and DOM storage are enabled for the login page. All cookies are removed so no
        // earlier login session cookie is sent with the authorize request.
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        CookieSyncManager.createInstance(getContext());
        CookieManager.getInstance().removeAllCookie();
        webView.requestFocus();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        webView.setWebViewClient(new LoginWebViewClient());
    }

    @Override
    public void bindListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back does nothing until both an activity and dataInfo are present. fromAddr 1
                // pops the fragment back stack; every other value replaces the frame with
                // FragDuerosReadyInfo.
                if (getActivity() == null || dataInfo == null) {
                    return;
                }
                if (dataInfo.fromAddr == 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    FragDuerosReadyInfo nextPage = new FragDuerosReadyInfo();
                    nextPage.setDataInfo(dataInfo);
                    FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, nextPage, false);
                }
            }
        });
    }

    @Override
    public void applyTheme() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_dueros_login, container, false);
        initViews();
        bindListeners();
        applyTheme();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // startLogin runs only on the first resume, so coming back to this page does not reload
        // the authorize URL.
        if (firstResume) {
            startLogin();
            firstResume = false;
        }
    }

    @Override
    public void setDataInfo(DuerosDataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    @Override
    public void setAuthConfig(DuerosAuthConfig config) {
        this.authConfig = config;
    }

    private boolean firstResume = true;
    /**
     * loadingShown and loadFinishedFlag work as a pair in LoginWebViewClient. The first page start
     * only shows the overlay, a later start sets loadFinishedFlag, and only after that does
     * onPageFinished hide the overlay. Example: startLogin already sets loadingShown, so the
     * authorize page's own start sets loadFinishedFlag and its finish hides the overlay.
     */
    public boolean loadFinishedFlag = false;
    public boolean loadingShown = false;

    /**
     * Drives the loading overlay from page events and catches the redirect that carries the code
     * before the WebView loads it.
     */
    final class LoginWebViewClient extends WebViewClient {
        /**
         * Name of the query parameter that holds the authorization code on the redirect.
         */
        String queryParamName = "code";

        @Override
        public void onPageFinished(WebView view, String url) {
            if (loadFinishedFlag) {
                setLoadingVisible(false);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if (!loadingShown) {
                loadingShown = true;
                setLoadingVisible(true);
            } else {
                loadFinishedFlag = true;
            }
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            AppLogger.log("MUZO-UI", "Dueros onReceivedError:");

            // An error only hides the overlay; the user is not moved to the failed page.
            setLoadingVisible(false);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // the query of the callback url carries the authorization code and is left out of the log
            AppLogger.log("DUEROS_TAG", "shouldOverrideUrlLoading url: "
                    + (url.contains("?" + queryParamName + "=") ? url.substring(0, url.indexOf('?')) : url));

            // A quick substring test runs first, then Uri parsing confirms that code is a real
            // parameter name. For example, a URL ending in ?code=abc&state=x yields abc. Returning
            // true keeps the WebView from loading the redirect target.
            if (url.contains("?" + queryParamName + "=")) {
                Uri uri = Uri.parse(url);
                for (String parameterName : uri.getQueryParameterNames()) {
                    if (parameterName.equals(queryParamName)) {
                        String code = uri.getQueryParameter(queryParamName);
                        submitCode(code);
                        return true;
                    }
                }
            }

            // Any other URL is left to the default handling, so the WebView loads it.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Stores the code, then passes dataInfo, authConfig and loginInfo to a new
     * FragDuerosLoginRequest. The routing by fromAddr is the same as in the handler's failed
     * branch.
     */
    private void submitCode(String code) {
        AppLogger.log("DUEROS_TAG", "FragDuerosLogin setCode");

        if (loginInfo == null) {
            loginInfo = new DuerosLoginInfo();
        }
        loginInfo.code = code;

        FragDuerosLoginRequest nextPage = new FragDuerosLoginRequest();
        nextPage.setDataInfo(dataInfo);
        nextPage.setAuthConfig(authConfig);
        nextPage.setLoginInfo(loginInfo);
        if (dataInfo.fromAddr == 1) {
            LinkDeviceAddActivity act = (LinkDeviceAddActivity) getActivity();
            act.showFragment(nextPage, true);
        } else if (dataInfo.fromAddr == 2) {
            FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, nextPage, false);
        } else if (dataInfo.fromAddr == 0) {
            FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, nextPage, false);
        }
    }

    private void setLoadingVisible(boolean visible) {
        loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * Returns without showing anything when dataInfo or its deviceItem is missing, which leaves
     * the WebView blank. Setting loadingShown here makes the authorize page's first start count as
     * the start after which a finish hides the overlay. Sending a message defers the URL load to
     * the handler instead of loading it in this call.
     */
    private synchronized void startLogin() {
        if (dataInfo == null || dataInfo.deviceItem == null) {
            return;
        }

        loadingShown = true;
        setLoadingVisible(true);

        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }
}
