/*
 * Hosts a web-based Alexa splash page inside a fragment and turns the page's choice into native
 * navigation. onCreateView inflates the layout once and runs initViews, which starts the loading
 * animation, sets up a JavaScript-enabled WebView with its client and chrome client, and loads a
 * splash URL built from the AlexaProfileInfo given to setProfileInfo. Page script calls back
 * through the JsBridge registered as "AlexaSplashScreen": setUpAlexa swaps in
 * FragAmazonAlexaLogin, and skipAlexa leaves the screen. How the screen is left depends on the
 * host activity's type and on fromSetupFlow. setProfileInfo, setDataInfo and setFromSetupFlow must
 * be called before the view is created, because initViews reads profileInfo only once.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentalia.alexa.AlexaActivity;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FabriqDevSettingActivity;

import config.AppConfig;
import config.ThemeColors;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

public class FragAlexaSplash extends FragAmazonBase {
    View headerView;
    Button prevButton;
    Button nextButton;
    DataInfo dataInfo = null;
    /**
     * Chooses what skipToNextScreen does: inside the setup flow it moves on in device setup, and
     * outside it the screen simply closes.
     */
    private boolean fromSetupFlow = false;
    private RelativeLayout loadingLayout = null;
    private ImageView loadingImage = null;
    private TextView loadingText = null;
    private WebView webView;
    private AlexaProfileInfo profileInfo;
    /**
     * Becomes true once the WebView navigates to the exact ".../null" setup URL. After that, any
     * HTTP error closes the host activity.
     */
    private boolean urlMatched = false;

    public FragAlexaSplash() {
    }

    public void setFromSetupFlow(boolean fromSetupFlow) {
        this.fromSetupFlow = fromSetupFlow;
    }

    @Override
    public void bindListeners() {
        if (prevButton != null) {
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishHostActivity();
                }

            });
        }

    }

    @Override
    public void loadData() {
        onDataLoaded();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragMenuContentCT.setFooterHidden(getActivity(), true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so the WebView, its clients and the page load
        // are set up only once per fragment instance and are not reloaded.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_login, null);
            initViews();
            bindListeners();
            loadData();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Brings back the footer that onActivityCreated hid, so it stays hidden only while this
        // fragment is alive.
        FragMenuContentCT.setFooterHidden(getActivity(), false);

    }


    @SuppressLint("JavascriptInterface")
    @Override
    public void initViews() {
        headerView = rootView.findViewById(R.id.id_header);
        // The header, and with it the prev button that closes the screen, stays hidden until a
        // load error occurs or the winback page is requested.
        headerView.setVisibility(View.GONE);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.vlayout);
        loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);
        loadingText = (TextView) rootView.findViewById(R.id.txt_loading);
        prevButton = (Button) rootView.findViewById(R.id.veasy_link_prev);
        nextButton = (Button) rootView.findViewById(R.id.veasy_link_next);
        if (nextButton != null) {
            nextButton.setVisibility(View.INVISIBLE);
        }

        loadingText.setText(SkinResources.getString("content_Please_wait"));
        loadingText.setTextColor(ThemeColors.titleColor);
        // The loading image's background must be an AnimationDrawable, otherwise this cast throws.
        // setOneShot(false) makes the spinner loop until onProgressChanged hides the overlay.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getBackground();
        animationDrawable.setOneShot(false);
        animationDrawable.start();
        webView = (WebView) rootView.findViewById(R.id.id_webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Only JsBridge methods marked @JavascriptInterface can be reached from page script, under
        // the global name AlexaSplashScreen.
        webView.addJavascriptInterface(new JsBridge(getActivity()), "AlexaSplashScreen");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // onLoadResource fires for every subresource, so the header appears as soon as
                // anything under the winback-screen-mobile path is requested.
                if (!TextUtils.isEmpty(url) && url.contains("https://alexa-voice-service-setup.amazon.com/winback-screen-mobile")) {
                    headerView.setVisibility(View.VISIBLE);
                }
            }

            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                AppLogger.debug("AMAZON-ALEXA", "onReceivedHttpError " + errorResponse);
                // HTTP errors before the ".../null" navigation are only logged. Errors after it
                // close the host.
                if (urlMatched == true)
                    finishHostActivity();
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                AppLogger.debug("AMAZON-ALEXA", "onReceivedSslError " + error);
            }

            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request != null) {
                    try {
                        AppLogger.info("AMAZON-ALEXA", "shouldOverrideUrlLoading " + URLDecoder.decode(request.getUrl().toString(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // This is an exact string match, and it only records the fact. Returning the
                    // super result still lets the WebView load the URL itself.
                    if (TextUtils.equals(request.getUrl().toString(), "https://alexa-voice-service-setup.amazon.com/null")) {
                        urlMatched = true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                AppLogger.debug("AMAZON-ALEXA", "onPageStarted");
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                AppLogger.debug("AMAZON-ALEXA", "onPageFinished");
            }

            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Shows the header on any resource error so the user can reach the prev button and
                // leave, even when the page itself cannot offer a way out.
                headerView.setVisibility(View.VISIBLE);
            }

            // Legacy overload used by older WebView versions. It only logs the decoded failing
            // URL.
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                try {
                    AppLogger.info("AMAZON-ALEXA", "onReceivedError " + errorCode + description + URLDecoder.decode(failingUrl, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.i("AMAZON-ALEXA123", "onProgressChanged: " + newProgress);
                // At 100% the overlay is hidden after a 500 ms delay. The timer runs on its own
                // thread, so the hide is posted with runOnUiThread and skipped if the fragment is
                // detached, and each Timer cancels itself after firing once. Any lower value, such
                // as the next page starting, shows the overlay again.
                if (newProgress == 100) {
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingLayout.setVisibility(View.GONE);
                                    }
                                });
                            }
                            timer.cancel();
                        }
                    }, 500);
                } else {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // With no profile, the WebView is configured but nothing loads, so the spinner keeps
        // running.
        if (profileInfo == null) {
            return;
        }
        String url = null;
        // Both client id and secret are needed to build a usable splash URL. If either is empty,
        // the screen closes at once.
        if (TextUtils.isEmpty(profileInfo.client_id) || TextUtils.isEmpty(profileInfo.client_secert)) {
            finishHostActivity();
        } else {
            url = buildSplashUrl(profileInfo);
            webView.loadUrl(url);
            try {
                // The log label says onPageFinished, but it logs the decoded URL that was just
                // requested.
                AppLogger.info("AMAZON-ALEXA", "onPageFinished " + URLDecoder.decode(url, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The base comes from system property "alexa.setup.domain" and must end in "/" because
     * "splash-screen?" is appended directly. client_id, name and dsn are inserted as-is into
     * percent-encoded JSON scope data. For example, name "P1" and dsn "S9" produce a URL ending in
     * "productID%22%3A%22P1%22,...deviceSerialNumber%22%3A%22S9%22%7D%7D%7D".
     */
    private String buildSplashUrl(AlexaProfileInfo profileInfo) {
        return System.getProperty("alexa.setup.domain", "https://alexa-voice-service-setup.amazon.com/") + "splash-screen?"
                + "client_id="
                + profileInfo.client_id
                + "&"
                + "scope_data=%7B%22alexa:all%22:%7B%22productID%22%3A%22"
                + profileInfo.name
                + "%22,%22productInstanceAttributes%22%3A%7B%22deviceSerialNumber%22%3A%22"
                + profileInfo.dsn + "%22%7D%7D%7D";
    }

    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    public void setProfileInfo(AlexaProfileInfo profile) {
        this.profileInfo = profile;
    }

    private void onDataLoaded() {

    }

    /**
     * Leaves the screen in the way that suits the host. Three host types are finished outright.
     * MusicContentPagersActivity instead optionally shows its menu again (per AppConfig), hides
     * the slide menu and closes its pages. Any other host, or a detached fragment, is left
     * untouched.
     */
    private void finishHostActivity() {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof LinkDeviceAddActivity) {
            getActivity().finish();
        } else if (getActivity() instanceof MusicContentPagersActivity) {
            if (AppConfig.enableMenuOnAlexaExit) {
                ((MusicContentPagersActivity) getActivity()).setMenuVisible(true);
            }
            MenuSlideManager.getInstance().hide();
            ((MusicContentPagersActivity) getActivity()).closePages(true);
        } else if (getActivity() instanceof FabriqDevSettingActivity) {
            getActivity().finish();
        } else if (getActivity() instanceof AlexaActivity) {
            getActivity().finish();
        }
    }

    public boolean isFromSetupFlow() {
        return fromSetupFlow;
    }

    /**
     * The host must forward key events to this method. Only Back inside LinkDeviceAddActivity has
     * an effect (finishing it). The method returns nothing, so the caller cannot tell whether the
     * key was handled.
     */
    public void handleKeyDown(int keyCode, KeyEvent event) {
        AppLogger.info("AMAZON-ALEXA", "onKeyDown ");
        if (getActivity() == null) {
            return;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getActivity() instanceof LinkDeviceAddActivity) {
                getActivity().finish();
            }
        }
    }

    /**
     * WebView calls these methods on a background thread, not the UI thread, so every UI change
     * below is posted with runOnUiThread.
     */
    public class JsBridge {

        JsBridge(Context context) {
        }

        /**
         * In the setup flow, only LinkDeviceAddActivity reacts: direct mode finishes it, otherwise
         * FragDirectSwitchNetwork_Android_O is shown next. Outside the setup flow, a pager host
         * closes its pages and any other host is finished.
         */
        private void skipToNextScreen() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFromSetupFlow()) {
                        if (getActivity() instanceof LinkDeviceAddActivity) {
                            if (WAApplication.appInstance.directModeEnabled) {
                                getActivity().finish();
                            } else {
                                FragDirectSwitchNetwork_Android_O frag = new FragDirectSwitchNetwork_Android_O();
                                ((LinkDeviceAddActivity) getActivity()).showFragment(frag, false);
                            }
                        }
                    } else {
                        if (getActivity() instanceof MusicContentPagersActivity) {
                            ((MusicContentPagersActivity) getActivity()).closePages(true);
                        } else {
                            getActivity().finish();
                        }
                    }
                }
            });
        }

        private void startAlexaLogin() {
            // A local copy is taken so the posted Runnable uses the profile as it was when the
            // page called in.
            AlexaProfileInfo profile = profileInfo;
            if (profile == null) {
                return;
            }
            // All four profile fields are required before login can start. If any is empty, a
            // time-out toast asks the user to retry.
            if (TextUtils.isEmpty(profile.name) || TextUtils.isEmpty(profile.client_id) || TextUtils.isEmpty(profile.client_secert)
                    || TextUtils.isEmpty(profile.url)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), SkinResources.getString("alexa_Time_out__please_retry"), Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            long dialogDuration = 1500L;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A loading indicator with a fixed duration covers the switch while
                    // FragAmazonAlexaLogin replaces this fragment in the frame given by
                    // dataInfo.frameId. It inherits the profile, the dataInfo and the setup-flow
                    // flag.
                    WAApplication.appInstance.showLoading(getActivity(), true, "", dialogDuration);
                    FragAmazonAlexaLogin frag = new FragAmazonAlexaLogin();
                    frag.setProfileInfo(profile);
                    frag.setDataInfo(dataInfo);
                    frag.setLinkDeviceMode(isFromSetupFlow());
                    FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, frag, true);
                }
            });
        }

        @JavascriptInterface
        public void setUpAlexa(String deviceName) {
            startAlexaLogin();
        }

        @JavascriptInterface
        public void skipAlexa(String deviceName) {
            skipToNextScreen();
        }

    }
}
