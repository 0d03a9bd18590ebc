/*
 * Shows a web splash page before sign-in and lets the page drive the next step through a
 * JavaScript bridge registered as "AlexaSplashScreen". onCreateView inflates once, hides the
 * header, wires the back button to closeFragment, and calls setupWebView, which installs the
 * clients and loads a URL built from the profile's client_id, name and dsn. When the page calls
 * setUpAlexa, startAlexaSetup opens AlexaSignInFragment with the same profile; when it calls
 * skipAlexa, returnToAlexaHome runs. closeOnHttpError is set in shouldOverrideUrlLoading and read
 * in onReceivedHttpError. setProfileInfo must come before the view is created.
 */
package com.zentalia.alexa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsabex.SkinResources;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FabriqDevSettingActivity;

import config.AppConfig;
import config.ThemeColors;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

public class AlexaSplashFragment extends BaseAlexaFragment
{
    private WebView webView;
    private RelativeLayout loadingLayout = null;
    private ImageView loadingImage = null;
    private TextView loadingText = null;
    private View headerView;
    private Button prevButton, nextButton;

    /**
     * Stays false until navigation reaches the setup host's "/null" path; from then on, any HTTP
     * error closes the screen.
     */
    private boolean closeOnHttpError = false;

    private AlexaProfileInfo profileInfo;

    /**
     * The exit depends on the host: in MusicContentPagersActivity it shows the menu again and
     * refreshes the slide menu, in the three setup activities it finishes the activity, and in any
     * other host it does nothing. When detached it returns at once.
     */
    private void closeFragment()
    {
        if (getActivity() == null)
        {
            return;
        }

        if (getActivity() instanceof MusicContentPagersActivity)
        {
            // With a tab layout, setMenuVisible(true) runs both before and after the menu refresh;
            // without one, it runs only after.
            if (AppConfig.hasTabLayout) {
                ((MusicContentPagersActivity)getActivity()).setMenuVisible(true);
            }
            MenuSlideManager.getInstance().refresh();
            ((MusicContentPagersActivity)getActivity()).setMenuVisible(true);
        }
        else if (getActivity() instanceof FabriqDevSettingActivity ||
                getActivity() instanceof LinkDeviceAddActivity ||
                getActivity() instanceof AlexaActivity)
        {
            getActivity().finish();
        }
    }

    /**
     * The annotation suppresses the lint warning for addJavascriptInterface. Clients and the
     * bridge are installed before any URL is loaded.
     */
    @SuppressLint("JavascriptInterface")
    private void setupWebView()
    {
        if (webView == null)
        {
            return;
        }

        loadingText.setText(SkinResources.getString("content_Please_wait"));
        loadingText.setTextColor(ThemeColors.titleColor);

        // Assumes the loading image's background is an AnimationDrawable and loops it.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getBackground();
        animationDrawable.setOneShot(false);
        animationDrawable.start();

        // A WebView holds a single client, so the client set further down replaces this one.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the bridge under this name and can call only its @JavascriptInterface
        // methods.
        webView.addJavascriptInterface(new SplashScreenBridge(getActivity()), "AlexaSplashScreen");
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // hide the loading layout shortly after the page has fully loaded
                if (progress == 100) {
                    // At 100 percent, a one-shot timer hides the loader after 500 ms; cancel frees
                    // the timer's thread, and the hide is posted to the UI thread because views
                    // may only change there. Any lower progress shows the loader again.
                    final Timer hideTimer = new Timer();
                    hideTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            hideTimer.cancel();
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingLayout.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    }, 500);
                } else {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, progress);
            }
        });
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onLoadResource(WebView view, String url)
            {
                super.onLoadResource(view, url);
                if (!TextUtils.isEmpty(url)) {
                    // The header with the back button stays hidden until the page loads a resource
                    // from the winback-screen-mobile path, or until any load error, so the user
                    // then has a way out.
                    if (url.contains("https://alexa-voice-service-setup.amazon.com/winback-screen-mobile")) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                super.onReceivedError(view, request, error);
                headerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
            {
                super.onReceivedHttpError(view, request, errorResponse);

                AppLogger.log("AMAZON-ALEXA", "onReceivedHttpError " + errorResponse);

                // Closes only after the "/null" navigation has been seen; earlier HTTP errors are
                // only logged.
                if (closeOnHttpError) {
                    closeFragment();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                if (request != null)
                {
                    try {
                        AppLogger.log("AMAZON-ALEXA", "shouldOverrideUrlLoading "  + URLDecoder.decode(request.getUrl().toString(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // Exact string comparison, so the URL matches only with no query string or
                    // trailing path.
                    if (TextUtils.equals(request.getUrl().toString(), "https://alexa-voice-service-setup.amazon.com/null")) {
                        closeOnHttpError = true;
                    }
                }

                // Never intercepts, so every navigation loads in the WebView.
                return super.shouldOverrideUrlLoading(view, request);
            }

        });

        // With no profile, the clients stay installed but no page is requested.
        if (profileInfo == null)
        {
            return;
        }

        // A missing client_id or client_secert closes the screen before any page is loaded.
        if (TextUtils.isEmpty(profileInfo.client_id) ||
                TextUtils.isEmpty(profileInfo.client_secert)) {
            closeFragment();
            return;
        }

        String alexaSplashScreenUrl = buildSplashUrl(profileInfo);

        try {
            AppLogger.log("AMAZON-ALEXA", "AlexaSplashFragment alexaSplashScreenUrl: " + URLDecoder.decode(alexaSplashScreenUrl, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        webView.loadUrl(alexaSplashScreenUrl);
    }

    /**
     * The domain can be overridden through the "alexa.setup.domain" system property; client_id,
     * name and dsn are inserted as given, with no further encoding.
     */
    private String buildSplashUrl(AlexaProfileInfo profileInfo) {
        return System.getProperty("alexa.setup.domain", "https://alexa-voice-service-setup.amazon.com/") + "splash-screen?client_id=" + profileInfo.client_id + "&scope_data=%7B%22alexa:all%22:%7B%22productID%22%3A%22" + profileInfo.name + "%22,%22productInstanceAttributes%22%3A%7B%22deviceSerialNumber%22%3A%22" + profileInfo.dsn + "%22%7D%7D%7D";
    }

    /**
     * Bridge methods are called on a WebView background thread, which is why every action is
     * posted with runOnUiThread. The context argument is not stored.
     */
    public class SplashScreenBridge
    {

        SplashScreenBridge(Context context)
        {
        }

        /**
         * Acts only inside AlexaActivity and only with a profile set. All four fields must be
         * non-empty to open sign-in; otherwise a retry toast is shown.
         */
        private void startAlexaSetup()
        {
            if(getActivity() != null && getActivity() instanceof AlexaActivity)
            {
                final AlexaProfileInfo info = profileInfo;
                if (info == null) {
                    return;
                }

                if (TextUtils.isEmpty(info.name) ||
                        TextUtils.isEmpty(info.client_id) ||
                        TextUtils.isEmpty(info.client_secert) ||
                        TextUtils.isEmpty(info.url)
                        ) {
                    Toast.makeText(getActivity(), SkinResources.getString("alexa_Time_out__please_retry"), Toast.LENGTH_SHORT).show();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), true, "", 1500L);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openSignIn(info);
                        }
                    });
                }
            }
        }

        /**
         * Posts returnToAlexaHome to the UI thread.
         */
        private void skipAlexaSetup()
        {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    returnToAlexaHome();
                }
            });
        }

        /**
         * The url argument is ignored; the profile is the only input used.
         */
        @JavascriptInterface
        public void setUpAlexa(String url)
        {
            startAlexaSetup();
        }

        @JavascriptInterface
        public void skipAlexa(String url)
        {
            skipAlexaSetup();
        }
    }

    /**
     * Inflates the same layout as the sign-in screen, once. The header stays hidden until the
     * WebView client reveals it, nextButton is made invisible, and the back button closes through
     * closeFragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_login, null);
            headerView = rootView.findViewById(R.id.id_header);
            headerView.setVisibility(View.GONE);

            loadingLayout = (RelativeLayout)rootView.findViewById( R.id.vlayout );
            loadingImage = (ImageView)rootView.findViewById( R.id.iv_loading );
            loadingText = (TextView)rootView.findViewById( R.id.txt_loading );
            prevButton = (Button)rootView.findViewById( R.id.veasy_link_prev );
            nextButton = (Button)rootView.findViewById( R.id.veasy_link_next );

            webView = rootView.findViewById(R.id.id_webView);

            LPFontUtils.getInstance().applyTextType(loadingText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);

            if (nextButton != null) {
                nextButton.setVisibility(View.INVISIBLE);
            }

            if (prevButton != null) {
                prevButton.setOnClickListener((View v) -> closeFragment());
            }

            setupWebView();
        }
        return rootView;
    }

    /**
     * Opens the sign-in step with the same profile through showFragment.
     */
    private void openSignIn(AlexaProfileInfo profileInfo)
    {
        AlexaSignInFragment signInFragment = new AlexaSignInFragment();
        signInFragment.setProfileInfo(profileInfo);
        showFragment(signInFragment, true);
    }

    public void setProfileInfo(AlexaProfileInfo profileInfo)
    {
        this.profileInfo = profileInfo;
    }
}
