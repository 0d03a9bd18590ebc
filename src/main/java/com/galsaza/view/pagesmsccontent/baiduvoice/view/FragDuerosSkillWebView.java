/*
 * Hosts the skill store web page, whose address comes from the skin string table, inside a
 * fragment with a loading overlay, a title bar and back-key handling. onCreateView builds and
 * configures the WebView, and the first onResume requests the store page. SkillWebViewClient then
 * drives the overlay through the shared urlStarted and redirecting flags and records currentUrl.
 * updateScrollLock uses currentUrl and the fragment's visibility to set the static swipe flag in
 * RUDY_ViewPagerCompat. closeSkillPage chooses how to leave based on dataInfo.fromAddr, and
 * pausing, the back key and closing all release the swipe lock first.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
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
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.RUDY_ViewPagerCompat;

import android.net.http.SslError;
import config.ThemeColors;

public class FragDuerosSkillWebView extends FragDuerosBase {

    private WebView webView;
    private RelativeLayout loadingLayout = null;
    private ImageView loadingIcon = null;
    private TextView loadingText = null;
    WebSettings webSettings = null;
    TextView titleView;
    Button backButton;
    Button closeButton;

    /**
     * Holds the last URL that finished loading, which updateScrollLock compares with the store
     * address; it starts empty to mean no page yet.
     */
    private String currentUrl = "";

    /**
     * Cleared on the first onResume so the store page is requested once per fragment instance.
     */
    private boolean firstResume = true;


    /**
     * Set when a page starts after the first load has begun; onPageFinished hides the overlay only
     * while this is true.
     */
    public boolean redirecting = false;
    /**
     * Marks that the initial load has begun, so later page starts are counted as redirects rather
     * than as the first load.
     */
    public boolean urlStarted = false;

    /** Whether the speaker's DuerOS account was signed in when the menu opened this page. */
    public boolean loggedIn = false;

    public void setLoginStatus(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }


    /**
     * 更新手势左右滑动锁
     *
     * @param b
     */
    private void updateScrollLock(boolean b) {
        String url = SkinResources.getString("dueros_skills_store_url");

        // Passing false asks for the lock, but it is applied only when currentUrl is non-empty,
        // contains the store address and contains "#/?_k=". For example, with b false on the store
        // address plus "#/?_k=x", swiping is disabled; the same page with b true, or any other
        // URL, enables swiping.
        if (!b) {
            if (!StringUtils.isEmpty(currentUrl) && currentUrl.contains(url) && currentUrl.contains("#/?_k=")) {
                RUDY_ViewPagerCompat.bScrollLeftRight = false;//禁止手指滑动
                return;
            }
        }
        RUDY_ViewPagerCompat.bScrollLeftRight = true;//允许手指滑动
    }

    private void setLoadingVisible(boolean visible) {
        loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Releases the swipe lock before leaving and stops there if the fragment is detached. A
     * fromAddr of 0 asks a MusicContentPagersActivity host to close its pages and leaves any other
     * host open; every other value finishes the activity.
     */
    private void closeSkillPage() {
        updateScrollLock(true);
        final Activity activity = this.getActivity();
        if (null == activity) {
            return;
        }
        if (dataInfo.fromAddr == 0) {
            if (activity instanceof MusicContentPagersActivity) {
                MusicContentPagersActivity ma = (MusicContentPagersActivity) getActivity();
                ma.closePages(true);
            }
        } else if (dataInfo.fromAddr == 1) {
            activity.finish();
        } else {
            activity.finish();
        }
    }

    /**
     * The back and close buttons share this listener, and both leave through closeSkillPage;
     * clicks from any other view are ignored.
     */
    View.OnClickListener backCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                closeSkillPage();
            } else if (v == closeButton) {
                closeSkillPage();
            }
        }
    };


    /**
     * Returns without loading when dataInfo or its deviceItem is missing. urlStarted is set before
     * loadUrl, so the first onPageStarted marks redirecting, which lets onPageFinished hide the
     * overlay shown here.
     */
    private synchronized void loadStoreUrl() {
        if (dataInfo == null) return;
        if (dataInfo.deviceItem == null) return;

        urlStarted = true;

        String url = SkinResources.getString("dueros_skills_store_url");
        AppLogger.log("DUEROS_TAG", "Dueros skills url:  " + url);
        webView.loadUrl(url);
        setLoadingVisible(true);
    }

    /**
     * Shares the fragment's flags: onPageStarted and shouldOverrideUrlLoading change redirecting,
     * and onPageFinished reads it and stores currentUrl.
     */
    final class SkillWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (redirecting) {
                setLoadingVisible(false);
            }
            currentUrl = url;
            // Re-evaluates the swipe lock for the new URL, locking only while the fragment is
            // visible to the user.
            updateScrollLock(!FragDuerosSkillWebView.this.getUserVisibleHint());
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // This is false only when a load starts before loadStoreUrl has set the flag, and in
            // that case this start shows the overlay itself.
            if (!urlStarted) {
                urlStarted = true;
                setLoadingVisible(true);
            } else {
                redirecting = true;
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            AppLogger.log("DUEROS_TAG", "Dueros onReceivedError:");
            // Hides the overlay on a load error so the spinner does not stay over the page.
            setLoadingVisible(false);
        }


        public void onReceivedSslError(WebView view, final SslErrorHandler handler,
                                       SslError error) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(FragDuerosSkillWebView.this.getActivity());
            alertDialog.setMessage(SkinResources.getString("Need_to_verify_certificate_information"));
            alertDialog.setPositiveButton(SkinResources.getString("Continue"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    handler.cancel();
                }
            });
            alertDialog.setNegativeButton(SkinResources.getString("content_Cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    handler.cancel();
                }
            });
            alertDialog.create().show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads each link in this same WebView and reports it as handled. Clearing redirecting
            // here means the overlay is hidden on finish only after the next onPageStarted sets
            // the flag again.
            view.loadUrl(url);
            redirecting = false;
            return true;
        }
    }


    /**
     * 按键监听
     */
    private void bindKeyListener() {
        // The WebView must hold focus to receive key events through the listener set below.
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        webView.requestFocus();
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key-down so that one press is handled once. Back walks the WebView
                // history first, closes the page when there is no history, and is always consumed;
                // other keys return false for default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        updateScrollLock(true);
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            closeSkillPage();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void initViews() {
        webView = (WebView) rootView.findViewById(R.id.id_webView);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.vlayout);
        loadingIcon = (ImageView) rootView.findViewById(R.id.iv_loading);
        loadingText = (TextView) rootView.findViewById(R.id.txt_loading);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        closeButton = (Button) rootView.findViewById(R.id.vclose);

        loadingText.setText(SkinResources.getString("adddevice_Please_wait"));

        // Relies on the loading icon's background being an AnimationDrawable; setOneShot(false)
        // makes it loop.
        AnimationDrawable anim = (AnimationDrawable) loadingIcon.getBackground();
        anim.setOneShot(false);
        anim.start();

        // Resets the load flags so a newly built view starts from the first-load state.
        redirecting = false;
        urlStarted = false;

        initPageView(rootView);
        webSettings = webView.getSettings();
        // Enables JavaScript and DOM storage for the hosted page, and allows zoom with the
        // built-in controls.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.requestFocus();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);//设置是否支持变焦
        webSettings.setBuiltInZoomControls(true);//设置是否使用内置的变焦控件
        webView.setWebViewClient(new SkillWebViewClient());

        updateTitleBar();
    }


    @Override
    public void bindListeners() {
        backButton.setOnClickListener(backCloseListener);
        closeButton.setOnClickListener(backCloseListener);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and rebuilt on every call. Listeners and theme are applied after
        // initViews because they use the views it looks up.
        rootView = inflater.inflate(R.layout.frag_dueros_skills, container, false);

        initViews();
        bindListeners();
        applyTheme();
        return rootView;
    }

    public void onHintChanged(boolean hidden) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the swipe lock so the pager can swipe while this page is paused.
        updateScrollLock(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // firstResume is cleared before loadStoreUrl runs, so the URL is requested at most once,
        // even when loadStoreUrl returns early. The key listener is rebound on every resume.
        if (firstResume) {
            firstResume = false;
            loadStoreUrl();
        }

        bindKeyListener();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When visible, the swipe lock is requested, taking effect only on the store hash page;
        // when hidden, swiping is always unlocked.
        updateScrollLock(!isVisibleToUser);
    }

    /**
     * Puts the tinted close icon on the back button, which is the only button left visible. The
     * tint applies only when both the color list and the wrapped icon are non-null; otherwise the
     * layout's background stays.
     */
    public void updateTitleBar() {
        Drawable icon = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_close);
        icon = SkinResources.wrapDrawable(icon);

        ColorStateList color = SkinResources.createColorStateList(ThemeColors.iconColor, ThemeColors.iconPressedColor);

        if (color != null) {
            if (icon != null) {
                Drawable coloredDrawable = SkinResources.tintDrawable(icon, color);
                backButton.setBackground(coloredDrawable);
            }
        }

        backButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);
        if (null != titleView) {
            String str = SkinResources.getString("dueros_skills_store");
            SkinTextHelper.setText(titleView, str, 0);
        }

    }

}
