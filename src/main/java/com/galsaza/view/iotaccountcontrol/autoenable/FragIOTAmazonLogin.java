/*
 * Runs the web sign-in step of linking a skill. It loads the authorization page for the skill's
 * first auth entry in a WebView, watches the redirects, and hands the returned code to
 * FragIOTAmazonToken. Loading starts on the first onResume or from the refresh button, goes
 * through checkCodeAndLoad, and ends in handler, which builds and loads the URL. AuthWebClient
 * switches the loading panel and refresh button from page events. It ends the page either by
 * forwarding the code or, on an access-denied redirect, by popping the back stack. setSkillInfo
 * and setDataInfo must be called before the view is created, since the title, the load gate and
 * the URL all read them.
 */
package com.galsaza.view.iotaccountcontrol.autoenable;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.model.amazon.AlexaAuthCode;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Set;

public class FragIOTAmazonLogin extends FragIOTAccountLoginBase {

    private View rootView=null;
    private WebView webView=null;
    WebSettings webSettings = null;
    private RelativeLayout loadingLayout=null;
    private ImageView loadingImage=null;
    private TextView loadingText=null;
    TextView refreshButton;
    LPIoTSkillInfo skillInfo = null;
    DataInfo dataInfo = null;
    /**
     * Only message 1 is handled. It gives up silently when skillInfo or its auth list is missing,
     * which leaves in place the loading panel that checkCodeAndLoad already showed. Otherwise it
     * uses only the first auth entry.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String requestURI = null;

            if (msg.what == 1) {

                if (skillInfo == null)
                    return;

                if(skillInfo.skillAuth == null || skillInfo.skillAuth.size() == 0)
                    return;

                // The skin string is a format template (the page's path on Amazon's sign-in host,
                // the setting amazon.auth.domain). Its two placeholders take clientId and then
                // linkRedirectUri, in that order.
                requestURI = System.getProperty("amazon.auth.domain", "https://www.amazon.com/")
                        + String.format(SkinResources.getString("http_iot_amazon_get_autocode_url"),
                        skillInfo.skillAuth.get(0).clientId,
                        skillInfo.skillAuth.get(0).linkRedirectUri);

                // Decoding runs on the whole assembled URL, so percent escapes in the template or
                // in the inserted clientId and redirect URI become literal characters before
                // loading. If UTF-8 were unsupported, the still-encoded URL would be loaded as is.
                try {
                    requestURI = URLDecoder.decode(requestURI, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                AppLogger.info("AMAZON-ALEXA", "FragIOTAmazonLogin requestURI = " + requestURI);
                webView.loadUrl(requestURI);
            }
        }
    };

    /**
     * Nothing loads unless dataInfo carries a device item. Setting loadStarted before the load
     * means AuthWebClient.onPageStarted treats even the first page as a redirect, so
     * onPageFinished will hide the loading panel.
     */
    private void checkCodeAndLoad() {

        if (dataInfo == null || dataInfo.deviceItem == null)
            return;

        loadStarted = true;
        setLoadingVisible(true);
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    /**
     * Limits the automatic load to the first onResume, so coming back to this fragment later does
     * not restart sign-in; the refresh button is the way to reload.
     */
    private boolean firstResume = true;

    /**
     * Set by onPageStarted once a load is already under way; onPageFinished hides the loading
     * panel only when it is set.
     */
    public boolean redirecting = false;

    public boolean loadStarted = false;

    private void navigateBack()
    {
        if(getActivity() != null)
        {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Wraps the code in a new AlexaAuthCode and hands it, with the skill and data info, to the
     * token page. That page reads all three as soon as its view is built, so the setters must run
     * before showFragment.
     */
    private void requestToken(final String code)
    {
        AppLogger.info("IOT_SERVICE", "FragIOTAmazonLogin getCode");
        AlexaAuthCode alexaAuthCode = new AlexaAuthCode();
        alexaAuthCode.code = code;

        FragIOTAmazonToken fragIOTAmazonToken = new FragIOTAmazonToken();
        fragIOTAmazonToken.setTokenInfo(alexaAuthCode);
        fragIOTAmazonToken.setSkillInfo(skillInfo);
        fragIOTAmazonToken.setDataInfo(dataInfo);

        ((AccountLoginActivity)getActivity()).showFragment(fragIOTAmazonToken, true);

    }

    @Override public void onBackClick() {
        super.onBackClick();
        navigateBack();
    }

    public void setupClickListener()
    {
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCodeAndLoad();
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        if(firstResume)
        {
            checkCodeAndLoad();
            firstResume = false;
        }
    }
    public void setupPage()
    {
        applyTheme(rootView);
        setupHeader();
    }
    @SuppressLint("JavascriptInterface")
    public void initViews()
    {
        View header = rootView.findViewById(R.id.id_header);
        webView = (WebView) rootView.findViewById(R.id.id_webView);

        loadingLayout = (RelativeLayout)rootView.findViewById(R.id.vlayout);
        refreshButton = rootView.findViewById(R.id.tv_refresh);

        loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);
        loadingText = (TextView) rootView.findViewById(R.id.txt_loading);
        // The loading image's background must be an AnimationDrawable or this cast fails; it is
        // set to loop and started once here.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getBackground();
        animationDrawable.setOneShot(false);
        animationDrawable.start();

        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webView.requestFocus();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new AuthWebClient());

        redirecting = false;
        loadStarted = false;
        loadingText.setText(SkinResources.getString("content_Please_wait"));

        setBackVisible(rootView, true);
        setMoreVisible(rootView, false);
        String title = "";

        if (skillInfo != null && !TextUtils.isEmpty(skillInfo.skillName)) {
            title = SkinResources.getString(skillInfo.skillName);
        }

        setTitle(rootView, title);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_amazon_login, null);
            initViews();
            setupClickListener();
            setupPage();
            bindClickListeners(rootView);

        }

        return rootView;
    }

    private void setLoadingVisible(boolean visible)
    {
        loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDataInfo(DataInfo dataInfo)
    {
        this.dataInfo = dataInfo;
    }

    public void setSkillInfo(LPIoTSkillInfo skillInfo)
    {
        this.skillInfo = skillInfo;
    }

    private void setupHeader(){}

    final class AuthWebClient extends WebViewClient {

        /**
         * Query markers for the two ways the sign-in page can end: a redirect carrying code and
         * scope, or an access-denied error.
         */
        String errorSuffix = "&error=access_denied";
        String codeParam = "code";
        String scopeParam = "scope";

        @Override
        public void onPageFinished(WebView view,String url) {
            super.onPageFinished(view, url);
            AppLogger.info("IOT_SERVICE", "FragIOTAmazonLogin onPageFinished");

            if(redirecting){
                setLoadingVisible(false);
            }
            AppLogger.info("IOT_SERVICE", "FragIOTAmazonLogin onPageFinished   " + url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            AppLogger.info("AMAZON-ALEXA","FragIOTAmazonLogin onPageStarted");
            // Any new page hides the refresh button that onReceivedError may have shown.
            refreshButton.setVisibility(View.GONE);
            super.onPageStarted(view, url, favicon);

            if(!loadStarted)
            {
                loadStarted = true;
                setLoadingVisible(true);
            }
            else
            {
                redirecting = true;
            }
        }
        /**
         * A load error hides the loading panel and shows the refresh button, whose click calls
         * checkCodeAndLoad to build and load the URL again.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
            super.onReceivedError(view, errorCode, description, failingUrl);
            AppLogger.info("IOT_SERVICE", "FragIOTAmazonLogin onReceivedError："+ errorCode+", description: "+description+", failingUrl : "+failingUrl);
            setLoadingVisible(false);
            refreshButton.setVisibility(View.VISIBLE);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppLogger.info("IOT_SERVICE", "FragIOTAmazonLogin shouldOverrideUrlLoading");

                // Both "code=" and "&scope=" must appear. For example, a redirect ending in
                // ?code=abc&scope=profile has a parameter named exactly code, so requestToken gets
                // "abc" and the WebView does not load the redirect. If no parameter is named
                // exactly code, the loop ends and the URL loads normally.
                if (url.contains(codeParam+"=") && url.contains("&" + scopeParam + "=")) {

                    Uri uri = Uri.parse(url);
                    final Set<String> args = uri.getQueryParameterNames();

                    for(String arg : args) {
                        if (arg.equals(codeParam)) {
                            requestToken(uri.getQueryParameter(codeParam));
                            return true;

                        }
                    }
                } else if (url.contains(errorSuffix) || url.contains("?" + errorSuffix.substring(1))) {
                    // Denial is recognised either as a later parameter (&error=access_denied) or
                    // as the first one (?error=access_denied, built by dropping the leading &).
                    // Either way the page is left by popping the back stack.
                    navigateBack();
                    return true;
                }
            return super.shouldOverrideUrlLoading(view,url);
        }
    }

}
