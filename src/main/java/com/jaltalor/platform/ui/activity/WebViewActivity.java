package com.jaltalor.platform.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The SDK's web page (the album pay page): opens the url with the order's cookies on baseUrl and
 * finishes with RESULT_OK once the page goes to the pay-success address, RESULT_CANCELED on the
 * error address. The tag comes back in the result.
 */
public class WebViewActivity extends Activity {
    public static String baseUrl;
    public static String cookies;
    static final String SUCCESS_MARK = "jaltalor_platform_pay_success";
    static final String ERROR_MARK = "error.";

    public static Intent createIntent(Context context, String url, String title, int flags, String tag) {
        return new Intent(context, WebViewActivity.class).putExtra("url", url).putExtra("title", title)
                .putExtra("flags", flags).putExtra("tag", tag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        if (baseUrl != null && cookies != null) {
            for (String cookie : cookies.split(";")) CookieManager.getInstance().setCookie(baseUrl, cookie.trim());
        }
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains(SUCCESS_MARK) || url.contains(ERROR_MARK)) {
                    setResult(url.contains(SUCCESS_MARK) ? RESULT_OK : RESULT_CANCELED,
                            new Intent().putExtra("tag", getIntent().getStringExtra("tag")));
                    finish();
                    return true;
                }
                return false;
            }
        });
        setContentView(web);
        web.loadUrl(getIntent().getStringExtra("url"));
    }
}
