/*
 * Runs the web sign-in step of Alexa setup inside a WebView and turns its redirect into an
 * authorization code. onCreateView inflates the layout once, caches the views, applies title and
 * theme, then calls loadSignInPage, which builds an authorize URL from the profile set by
 * setProfileInfo. SignInWebViewClient watches each navigation: a redirect carrying code and scope
 * parameters passes the code to onAuthCodeReceived, which opens AlexaLoggingFragment, and an
 * access_denied error goes back a screen. The pageLoading and pageReloading flags are shared by
 * loadSignInPage and the client callbacks and decide when the loading indicator is cleared.
 * setProfileInfo must be called before the view is created, because the page is requested only
 * there.
 */
package com.zentalia.alexa;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.amazon.AlexaAuthCode;
import com.galsaza.model.amazon.AlexaProfileInfo;

import config.AppConfig;
import config.ThemeColors;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

public class AlexaSignInFragment extends BaseAlexaFragment
{

    /**
     * Supplies client_id, name, dsn and url for the authorize request; while it is null,
     * loadSignInPage and onAuthCodeReceived both return without doing anything.
     */
    private AlexaProfileInfo profileInfo;
    private View headerView;
    private RelativeLayout loadingLayout;
    private ImageView loadingImage;
    private TextView titleText, loadingText;
    private Button prevButton, nextButton;
    private TextView refreshText;

    private WebView webView = null;

    /**
     * Public flags shared with SignInWebViewClient; pageReloading becomes true when a page starts
     * while pageLoading is already true, and only then does onPageFinished clear the loader.
     */
    public boolean pageReloading = false;
    public boolean pageLoading = false;

    /**
     * Shows the loader, enables JavaScript and DOM storage, and installs both clients before
     * loadUrl so that the first navigation is already observed.
     */
    private void loadSignInPage(){

        if (webView == null || profileInfo == null)
        {
            return;
        }

        pageLoading = true;
        showLoading(true);
        // The cast assumes the loading image's background is an AnimationDrawable;
        // setOneShot(false) makes it loop until the view is hidden.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getBackground();
        animationDrawable.setOneShot(false);
        animationDrawable.start();

        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);

        webView.requestFocus();
        ws.setLoadWithOverviewMode(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        // Both branches hide the inline loadingLayout, so only the application-level loader
        // started by showLoading is visible.
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    loadingLayout.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, progress);
            }
        });

        webView.setWebViewClient(new SignInWebViewClient());

        // The scope goes through decodeUrl, so a plus sign becomes a space: with useProfileScope
        // set, "profile+alexa:all" is sent as "profile alexa:all".
        String encodedAll = decodeUrl("alexa:all");
        if (AppConfig.useProfileScope) {
            String encodedProfile = decodeUrl("profile+alexa:all");
            encodedAll = encodedProfile;
        }

        // Logic to call LWA Authorize page and pass the Product ID, Product DSN and redirectUrl
        String url = System.getProperty("amazon.auth.domain", "https://www.amazon.com/") + "ap/oa?client_id=" + this.profileInfo.client_id + "&scope=" + encodedAll + "&scope_data=%7B%22alexa%3Aall%22%3A%7B%22productID%22%3A%22" + this.profileInfo.name + "%22,%22productInstanceAttributes%22%3A%7B%22deviceSerialNumber%22%3A%22" + this.profileInfo.dsn + "%22%7D%7D%7D&response_type=code&redirect_uri=";

        // The stored redirect URI is URL-decoded and appended as the last parameter, redirect_uri;
        // the whole URL is decoded again only to make the log line readable. UTF-8 is a charset
        // every Java runtime must support, so the catch is not expected to run.
        try {
            String encodedUrl = URLDecoder.decode(this.profileInfo.url, "UTF-8");
            url = url + encodedUrl;

            AppLogger.log("AMAZON-ALEXA", "AlexaSignInFragment url: " + URLDecoder.decode(url, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        webView.loadUrl(url);
    }

    final class SignInWebViewClient extends WebViewClient {

        /**
         * The cancel marker is stored with a leading ampersand; the check in
         * shouldOverrideUrlLoading also matches it as the first query parameter.
         */
        String errorSuffix = "&error=access_denied";
        String codeParam = "code";
        String scopeParam = "scope";

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

            // On the first load, loadSignInPage has already set pageLoading, so the first
            // onPageStarted sets pageReloading and this finish clears the loader.
            if (pageReloading) {
                pageLoading = false;
                showLoading(false);
            }

            try {
                AppLogger.log("AMAZON-ALEXA", "AlexaSignInFragment onPageFinished url : " + URLDecoder.decode(url, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            AppLogger.log("AMAZON-ALEXA", "onPageStarted");
            // Hides the retry text at the start of every navigation; onReceivedError shows it
            // again.
            refreshText.setVisibility(View.GONE);
            super.onPageStarted(view, url, favicon);

            // show progressbar
            if (pageLoading == false) {
                // Trace: after the first page finishes, pageLoading is false, so the next start
                // shows the loader again; pageReloading stays true, so that page's finish clears
                // it too.
                pageLoading = true;
                showLoading(true);
            } else {
                pageReloading = true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            try {
                AppLogger.log("AMAZON-ALEXA", "AlexaSignInFragment:onReceivedError\uff1a" + errorCode + ", description: " + description + ", failingUrl : " + URLDecoder.decode(failingUrl, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // A failed load hides the loader and shows the refresh text in its place.
            showLoading(false);
            refreshText.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                AppLogger.log("AMAZON-ALEXA", "AlexaSignInFragment:shouldOverrideUrlLoading\uff1a" + URLDecoder.decode(url, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // A redirect must contain both "code=" and "&scope="; for a query such as
            // "?code=ABC&scope=x" the loop finds the key code, forwards "ABC", and returns true so
            // the WebView does not load the redirect target.
            if (url.contains(codeParam + "=") && url.contains("&" + scopeParam + "=")) {

                // user has just logged in/registered
                Uri uri = Uri.parse(url);

                // Only an exact parameter name of code counts; a URL that matches only the
                // substring test, such as one with "xcode=1&scope=", falls through to default
                // handling.
                for (String key: uri.getQueryParameterNames()) {

                    if (key.equals(codeParam)) {

                        String code = uri.getQueryParameter(codeParam);

                        onAuthCodeReceived(code);
                        return true;
                    }
                }

            } else if (url.contains(errorSuffix) || url.contains("?" + errorSuffix.substring(1))) {

                onUserCancel();

                return true;
            }

            // Every other URL loads in the WebView as usual.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private void onUserCancel() {
        AppLogger.log("AMAZON-ALEXA", "AlexaSignInFragment userCancel");
        popToPreviousFragment();
    }

    /**
     * Wraps the code in an AlexaAuthCode and hands it, with the same profile, to a new
     * AlexaLoggingFragment shown through showFragment; the code is dropped when no profile is set.
     */
    private void onAuthCodeReceived(String code) {

        if (profileInfo == null)
        {
            return;
        }

        AppLogger.log("AMAZON-ALEXA", "AlexaSignInFragment setCode");

        AlexaAuthCode authCode = new AlexaAuthCode();
        authCode.code = code;

        AlexaLoggingFragment loggingFragment = new AlexaLoggingFragment();
        loggingFragment.setProfileInfo(this.profileInfo);
        loggingFragment.setTokenInfo(authCode);

        showFragment(loggingFragment, true);
    }

    /**
     * Wires prevButton only. Trace: a default locale of ja_JP gives country "JP", which is
     * lowercased to "jp" and opens a new AlexaSplashFragment with the same profile on the back
     * stack; an empty or any other country pops back.
     */
    public void setupNextButton() {

        if (prevButton != null) {
            prevButton.setOnClickListener((View v1) -> {
                String country = Locale.getDefault().getCountry();
                if (TextUtils.isEmpty(country)) {
                    popToPreviousFragment();
                } else {
                    country = country.toLowerCase();
                    if (country.contains("jp")) {
                        AlexaSplashFragment splashScreen = new AlexaSplashFragment();
                        splashScreen.setProfileInfo(this.profileInfo);
                        replaceFragmentWithBackStack(splashScreen, R.id.rl_alexa_container, true, "ZENTALIA_ALEXA_VIEW");
                    } else {
                        popToPreviousFragment();
                    }
                }
            });
        }
    }

    /**
     * nextButton is made INVISIBLE, not GONE, so it keeps its place in the layout. The header is
     * tinted when there is no tab layout, or with a tab layout only when useProfileScope is set.
     */
    public void applyTheme() {

        applyBackground(rootView);

        if (nextButton != null) {
            nextButton.setVisibility(View.INVISIBLE);
        }

        // apply background to header
        if (AppConfig.hasTabLayout == false) {
            if (headerView != null) {
                headerView.setBackgroundColor(ThemeColors.contentBgColor);
            }
        } else {
            if (AppConfig.useProfileScope) {
                if (headerView != null) {
                    headerView.setBackgroundColor(ThemeColors.contentBgColor);
                }
            }
        }

        // The back icon merges the skin drawable with a gradient built from the accent colors; it
        // is set on prevButton only when the merge returns a drawable.
        Drawable drawable1 = SkinResources.getDrawable(WAApplication.appInstance, 0, "global_deviceaddflow_back_default");
        drawable1 = SkinResources.wrapDrawable(drawable1);
        Drawable background = SkinResources.createGradientDrawable(ThemeColors.accentColor, ThemeColors.accentEndColor);
        drawable1 = SkinResources.mergeDrawables(drawable1, background);

        if (prevButton != null && drawable1 != null) {
            prevButton.setCompoundDrawables(drawable1, null, null, null);
        }

        // apply to fonts
        LPFontUtils.getInstance().applyTextType(titleText, LPFontUtils.LP_Enum_Text_Type.Text_Title);
        LPFontUtils.getInstance().applyTextType(loadingText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
    }

    /**
     * Sets the localized title and primary text color; with upperCaseTitle it reads the text back
     * and passes it through SkinResources.capitalize.
     */
    public void updateTitle() {

        if (titleText != null) {
            titleText.setText(SkinResources.getString("alexa_Amazon_Login"));
            titleText.setTextColor(ThemeColors.textColorPrimary);

            if (AppConfig.upperCaseTitle) {
                String text = titleText.getText().toString();
                text = SkinResources.capitalize(text);
                titleText.setText(text);
            }
        }
    }

    /**
     * Returns the input unchanged when the UTF-8 decode throws UnsupportedEncodingException.
     */
    String decodeUrl(String url) {
        String decodedUrl = url;
        try {
            decodedUrl = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return decodedUrl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and set up only while rootView is null; when the view is reused,
        // the page is not requested again.
        if(rootView == null){
            rootView = inflater.inflate( R.layout.frag_amazon_login, null );

            headerView = rootView.findViewById(R.id.id_header);
            loadingLayout = (RelativeLayout)rootView.findViewById( R.id.vlayout );
            loadingImage = (ImageView)rootView.findViewById( R.id.iv_loading );
            titleText = (TextView)rootView.findViewById( R.id.vtxt_title );
            loadingText = (TextView)rootView.findViewById( R.id.txt_loading );
            prevButton = (Button)rootView.findViewById( R.id.veasy_link_prev );
            nextButton = (Button)rootView.findViewById( R.id.veasy_link_next );
            refreshText = rootView.findViewById(R.id.tv_refresh);

            webView = (WebView)rootView.findViewById(R.id.id_webView);

            // Both flags are reset before loadSignInPage so that the first onPageStarted follows
            // the trace described there.
            pageReloading = false;
            pageLoading = false;

            updateTitle();

            setupNextButton();

            applyTheme();
            loadSignInPage();
        }

        return rootView;
    }

    /**
     * Toggles the application-level loader for this activity and hides loadingLayout whatever b
     * is.
     */
    private void showLoading(boolean b) {
        WAApplication.appInstance.showLoading(getActivity(), b, true, "");
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Must run before onCreateView, since the only page load happens there.
     */
    public void setProfileInfo(AlexaProfileInfo profileInfo)
    {
        this.profileInfo = profileInfo;
    }
}
