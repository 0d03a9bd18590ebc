/*
 * Hosts an Amazon authorization page in a WebView and turns its redirect into an authorization
 * code for the Alexa login flow. onCreateView builds and skins the views, and the first onResume
 * calls startAlexaLogin, which builds the authorization URL from the profile info and loads it.
 * AlexaWebViewClient watches each navigation: a redirect carrying code and scope hands the code to
 * handleAuthCode, and an access_denied redirect returns to the previous screen. Each finished page
 * is also requested again through DataService so that a fixed failure body can show a toast and go
 * back. setDataInfo and setProfileInfo must be called before the first resume, or no login page is
 * loaded.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import com.galsaza.model.amazon.AlexaAuthCode;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.ThemeColors;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Set;

/**
 * Login screen fragment; the caller supplies dataInfo, profileInfo and the two mode flags through
 * the setters before it is shown.
 */
public class FragAmazonAlexaLogin extends FragAmazonBase {
    public View headerView;
    public View rootView = null;
    private RelativeLayout loadingLayout = null;
    private ImageView loadingIcon = null;
    private TextView loadingText = null;
    private WebView webView = null;
    WebSettings webSettings = null;
    Button prevButton, nextButton;
    /**
     * Filled only when a redirect yields a code, and then passed to the next fragment as its token
     * info.
     */
    AlexaAuthCode authCode = null;
    /**
     * Supplies deviceItem for DataService requests and frameId for fragment replacement; while it
     * or its deviceItem is null, startAlexaLogin does nothing.
     */
    DataInfo dataInfo = null;
    /**
     * When true, the next fragment is shown through the hosting LinkDeviceAddActivity instead of
     * FragmentNavigator.
     */
    private boolean linkDeviceMode = false;
    /**
     * Read back only through isNavigateNext.
     */
    private boolean loginStarted = false;
    TextView titleText, refreshText;
    AlexaProfileInfo profileInfo = null;
    /**
     * Makes onResume start the login only once per fragment instance, so returning to this screen
     * does not reload the page.
     */
    private boolean autoLoginPending = true;

    /**
     * Requests the finished page's URL again through the device's DataService and inspects the
     * response body; onFailure ignores errors, so a failed request changes nothing on screen.
     */
    private void checkLoginResult(String url) {
        DataService.getInstance(dataInfo.deviceItem).request(url, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    return;
                }
                if (result instanceof ResponseData) {
                    final String failStr = ((ResponseData) result).body;
                    if (TextUtils.isEmpty(failStr)) {
                        return;
                    }
                    // Spaces are stripped from both sides, so a body such as {"state": "fail",
                    // "code": ""} matches the same way as the compact form; any other body, or an
                    // empty one, is ignored.
                    String failBody = "{\"state\":\"fail\", \"code\":\"\"}";
                    failBody = failBody.replace(" ", "");
                    String compactBody = failStr.replace(" ", "");
                    if (TextUtils.equals(failBody, compactBody)) {
                        AppLogger.info("AMAZON-ALEXA", "FragAmazonAlexaLogin getWebText:" + failBody);
                        WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("Sorry, but we're have trouble signing you in. Please try again."));
                        // The 3000 ms pause leaves the toast visible before leaving; the sleep
                        // runs on a separate thread so the callback does not block while it waits.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                    goBackFromLogin();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

            }

        });
    }


    /**
     * Wraps the code from the redirect in an AlexaAuthCode and moves on to
     * FragAmazonAlexaLoginFailed, passing dataInfo, profileInfo and the link-device flag along
     * with it.
     */
    private void handleAuthCode(String code) {
        AppLogger.info("AMAZON-ALEXA", "FragAmazonAlexaLogin setCode");
        // A redirect can arrive after the fragment is detached; with no activity there is nothing
        // to navigate from.
        if (getActivity() == null) {
            return;
        }
        authCode = new AlexaAuthCode();
        authCode.code = code;
        FragAmazonAlexaLoginFailed patExpFragment = new FragAmazonAlexaLoginFailed();
        patExpFragment.setDataInfo(dataInfo);
        patExpFragment.setTokenInfo(authCode); // use authorization_code
        patExpFragment.setProfileInfo(profileInfo);
        patExpFragment.setLinkDeviceMode(getLinkDeviceMode());
        // Link-device mode assumes the host activity is a LinkDeviceAddActivity; otherwise the
        // fragment replaces the one in dataInfo.frameId.
        if (getLinkDeviceMode()) {
            ((LinkDeviceAddActivity) getActivity()).showFragment(patExpFragment, true);
        } else {
            if (isNavigateNext()) {
                FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, patExpFragment, false);
            } else {
                FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, patExpFragment, false);
            }
        }
    }


    // set when a page starts while the loading indicator is already shown
    public boolean nestedPageStarted = false;
    /**
     * True while a page load is in progress; together with nestedPageStarted it decides when the
     * loading indicator is shown and hidden.
     */
    public boolean loading = false;

    /**
     * Navigation hooks that follow the authorization page, catch its redirect and drive the
     * loading indicator and the refresh text.
     */
    final class AlexaWebViewClient extends WebViewClient {
        String codeParam = "code";
        String scopeParam = "scope";
        String accessDeniedParam = "&error=access_denied";

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            AppLogger.info("AMAZON-ALEXA", "onPageFinished");
            // The indicator is hidden here only after a second start was seen while loading;
            // otherwise it stays up until an error or until the fragment leaves.
            if (nestedPageStarted) {
                loading = false;
                setLoading(loading);
            }
            try {
                AppLogger.info("AMAZON-ALEXA", "onPageFinished " + URLDecoder.decode(url, "UTF-8"));
                // Every finished URL, including redirects, is passed on to the failure-body check.
                checkLoginResult(url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        /**
         * The first start shows the indicator; a start that arrives while loading is true only
         * marks nestedPageStarted, so the next finish can hide it.
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            AppLogger.info("AMAZON-ALEXA", "onPageStarted " + url);
            // A new load hides the refresh prompt that an earlier error may have shown.
            refreshText.setVisibility(View.GONE);
            super.onPageStarted(view, url, favicon);
            if (loading == false) {
                loading = true;
                setLoading(loading);
            } else {
                nestedPageStarted = true;
            }
        }

        /**
         * On a load error the indicator is hidden and the refresh text is shown; tapping it calls
         * startAlexaLogin again.
         */
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            try {
                AppLogger.info("AMAZON-ALEXA", "onReceivedError：" + errorCode + ", description: " + description + ", failingUrl : " + URLDecoder.decode(failingUrl, "UTF-8"));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            setLoading(false);
            refreshText.setVisibility(View.VISIBLE);

        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                AppLogger.info("AMAZON-ALEXA", "shouldOverrideUrlLoading url:  " + URLDecoder.decode(url, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The scope test needs a leading '&', so a URL whose scope is its first query
            // parameter falls through to the default handling.
            if (url.contains(codeParam + "=") && url.contains("&" + scopeParam + "=")) {
                Uri uri = Uri.parse(url);
                Set<String> str = uri.getQueryParameterNames();
                Iterator<String> sIterator = str.iterator();
                while (sIterator.hasNext()) {
                    String key = sIterator.next();
                    if (key.equals(codeParam)) {
                        String value = uri.getQueryParameter(codeParam);
                        handleAuthCode(value);
                        return true;
                    }
                }
            } else if (url.contains(accessDeniedParam) || url.contains("?" + accessDeniedParam.substring(1))) {
                goBackFromLogin();
                return true;
            }

            // Every other URL is left to the default WebViewClient behavior.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Progress is shown through the application-wide loading dialog, and the layout's own loading
     * panel is hidden on every call, whatever the argument.
     */
    private void setLoading(boolean loading) {
        WAApplication.appInstance.showLoading(getActivity(), loading, true, "");
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Synchronized, so that the resume call and a refresh tap cannot build and load the URL at the
     * same time.
     */
    private synchronized void startAlexaLogin() {
        if (dataInfo == null || dataInfo.deviceItem == null) {
            return;
        }
        loading = true;
        setLoading(loading);
        // With no profile there is nothing to build a URL from, so the fragment moves straight to
        // FragAmazonAlexaLoginFailed with null token and profile.
        if (profileInfo == null) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);

            DataInfo dataInfo = this.dataInfo;
            FragAmazonAlexaLoginFailed patExpFragment = new FragAmazonAlexaLoginFailed();
            patExpFragment.setDataInfo(dataInfo);
            patExpFragment.setTokenInfo(null);
            patExpFragment.setProfileInfo(null);
            patExpFragment.setLinkDeviceMode(getLinkDeviceMode());
            if (getLinkDeviceMode()) {
                ((LinkDeviceAddActivity) getActivity()).showFragment(patExpFragment, true);
            } else {
                if (isNavigateNext()) {
                    FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, patExpFragment, false);
                } else {
                    FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, patExpFragment, false);
                }
            }
            return;
        }
        String scope = "alexa:all";

        // Decoding "alexa:all" leaves it unchanged; with the profile flag, "profile+alexa:all"
        // decodes to "profile alexa:all", because URLDecoder turns '+' into a space.
        scope = decodeUrl(scope);
        if (AppConfig.useProfileScope) {
            scope = "profile+" + scope;
            scope = decodeUrl(scope);
        }
        // Already percent-encoded JSON; only profileInfo.name and profileInfo.dsn are inserted as
        // they are, without encoding.
        String scopeData = "%7B%22alexa%3Aall%22%3A%7B%22productID%22%3A%22" + profileInfo.name + "%22,%22productInstanceAttributes%22%3A%7B%22deviceSerialNumber%22%3A%22" + profileInfo.dsn + "%22%7D%7D%7D";
        // The amazon.auth.domain system property can replace the default host; the value must end
        // with '/' because "ap/oa" is appended directly.
        String url = System.getProperty("amazon.auth.domain", "https://www.amazon.com/") + "ap/oa";
        url += "?client_id=" + profileInfo.client_id + "&scope=" + scope + "&scope_data=" + scopeData + "&response_type=code&redirect_uri=";

        try {
            // The stored redirect URI is decoded before it is appended; if decoding throws, the
            // URL ends at redirect_uri= and is loaded anyway.
            url += URLDecoder.decode(profileInfo.url, "UTF-8");
            AppLogger.info("AMAZON-ALEXA", "FragAmazonAlexaLogin url:  " + URLDecoder.decode(url, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        webView.loadUrl(url);
    }

    /**
     * Colors the header (only when the header background option is off), the title and the root,
     * and tints the back icon with a two-color state list.
     */
    private void applySkin() {
        if (!AppConfig.headerBackgroundEnabled) {
            if (headerView != null) {
                headerView.setBackgroundColor(ThemeColors.headerBgColor);
            }
        }
        if (titleText != null) {
            titleText.setTextColor(ThemeColors.titleColor);
        }
        rootView.setBackgroundColor(ThemeColors.contentBgColor);
        Drawable backDrawable = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_menu_back));
        Drawable tintedBackDrawable = SkinResources.tintDrawable(backDrawable, SkinResources.createColorStateList(ThemeColors.accentColor,
                ThemeColors.accentEndColor));
        if (prevButton != null) {
            prevButton.setCompoundDrawables(tintedBackDrawable, null, null, null);
        }
    }

    /**
     * Hides the global loading dialog before popping, so it does not stay over the previous
     * screen.
     */
    private void goBackFromLogin() {
        WAApplication.appInstance.showLoading(getActivity(), false, "");
        FragmentNavigator.goBack(getActivity());
    }

    @Override
    public void initViews() {
        Resources res = WAApplication.appInstance.getResources();

        headerView = rootView.findViewById(R.id.id_header);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.vlayout);
        loadingIcon = (ImageView) rootView.findViewById(R.id.iv_loading);
        loadingText = (TextView) rootView.findViewById(R.id.txt_loading);
        prevButton = (Button) rootView.findViewById(R.id.veasy_link_prev);
        refreshText = (TextView) rootView.findViewById(R.id.tv_refresh);

        // Assumes the layout gives iv_loading an AnimationDrawable background; setOneShot(false)
        // keeps it looping.
        AnimationDrawable animation = (AnimationDrawable) loadingIcon.getBackground();
        animation.setOneShot(false);
        animation.start();
        webView = (WebView) rootView.findViewById(R.id.id_webView);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.requestFocus();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Must be set before startAlexaLogin loads the URL, or the redirect would not be
        // intercepted.
        webView.setWebViewClient(new AlexaWebViewClient());
        nestedPageStarted = false;
        loading = false;

        SkinTextHelper.setText(prevButton, "", 0);
        nextButton = (Button) rootView.findViewById(R.id.veasy_link_next);
        if (nextButton != null) {
            nextButton.setVisibility(View.INVISIBLE);
        }

        loadingText.setText(SkinResources.getString("content_Please_wait"));
        titleText = (TextView) rootView.findViewById(R.id.vtxt_title);
        if (titleText != null) {
            String title = SkinResources.getString("alexa_Amazon_Login");
            SkinTextHelper.setText(titleText, title, 0);
            // When enabled, the text already shown is used as a key for a second lookup, and that
            // result replaces the title.
            if (AppConfig.translateTitles) {
                String titleString = titleText.getText().toString();

                title = SkinResources.getString(titleString);
                titleText.setText(title);
            }
        }
        initPageView(rootView);
        // The custom layout pins the back button to the left edge and places the title just to its
        // right, both centered vertically.
        if (AppConfig.useCustomLayout) {
            if (prevButton != null) {
                RelativeLayout.LayoutParams prevLLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                prevLLP.addRule(RelativeLayout.CENTER_VERTICAL);
                prevLLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                prevLLP.leftMargin = res.getDimensionPixelSize(R.dimen.width_5);
                prevButton.setLayoutParams(prevLLP);
            }
            if (titleText != null) {
                RelativeLayout.LayoutParams titleLLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                titleLLP.addRule(RelativeLayout.CENTER_VERTICAL);
                titleLLP.leftMargin = res.getDimensionPixelSize(R.dimen.width_10);
                titleLLP.addRule(RelativeLayout.RIGHT_OF, R.id.veasy_link_prev);
                titleText.setLayoutParams(titleLLP);
            }
        }
    }

    public void setLinkDeviceMode(boolean linkDeviceMode) {
        this.linkDeviceMode = linkDeviceMode;
    }

    public void setLoginStarted(boolean loginStarted) {
        this.loginStarted = loginStarted;
    }

    @Override
    public void bindListeners() {
        // Back returns without a result; refresh restarts the whole login from a new URL instead
        // of reloading the current page.
        prevButton.setOnClickListener((v) -> {
            FragmentNavigator.goBack(getActivity());
        });
        refreshText.setOnClickListener((v) -> {
            startAlexaLogin();
        });
    }

    @Override
    public void loadSkin() {
        applySkin();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so the WebView and its state survive.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_login, null);
        }
        initViews();
        bindListeners();
        loadSkin();
        return rootView;
    }

    public void onResume() {
        super.onResume();
        // The flag is cleared only after the call, so the login starts once even if onResume runs
        // again.
        if (autoLoginPending) {
            startAlexaLogin();
            autoLoginPending = false;
        }
    }


    public boolean getLinkDeviceMode() {
        return linkDeviceMode;
    }

    /**
     * Both branches that read this call replaceFragment with the same arguments.
     */
    public boolean isNavigateNext() {
        return loginStarted;
    }

    //解码 URL
    String decodeUrl(String str) {
        // On UnsupportedEncodingException the input is returned unchanged; otherwise percent
        // escapes are decoded and '+' becomes a space.
        try {
            str = URLDecoder.decode(str, "UTF-8");

        } catch (UnsupportedEncodingException e) {
        }
        return str;
    }

    /**
     * Needs a non-null deviceItem before the first resume, or startAlexaLogin returns early and
     * loads nothing.
     */
    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    /**
     * With a null profile, startAlexaLogin skips the web login and goes straight to the next
     * fragment.
     */
    public void setProfileInfo(AlexaProfileInfo profile) {
        this.profileInfo = profile;
    }


}
