/*
 * Connects a WebView to the sign-in flow. attach turns on JavaScript and installs a client whose
 * two URL-loading hooks both pass the address to handle. handle lets other addresses load as
 * usual. For an address starting with REDIRECT_URI, it stops the load and reports one outcome
 * through the callback.
 */
package com.musicsdk.tidal.account;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.musicsdk.tidal.listener.LoginCallback;

/**
 * Watches the service's sign-in page in a WebView: when the page sends the browser to
 * REDIRECT_URI, the code (or the error) it carries ends the sign-in.
 */
public class TidalWebLogin {
    public static final String REDIRECT_URI = "galsaza://tidal/login";

    public static void attach(Activity activity, WebView webView, final LoginCallback callback) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handle(request.getUrl().toString(), callback);
            }

            // Older platform versions call this String overload instead of the request one, so
            // both must route to handle.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handle(url, callback);
            }
        });
    }

    static boolean handle(String url, LoginCallback callback) {
        // Returning false lets the WebView load the page itself; the prefix match also accepts the
        // redirect with its query string.
        if (url == null || !url.startsWith(REDIRECT_URI)) return false;
        Uri uri = Uri.parse(url);
        String code = uri.getQueryParameter("code");
        String error = uri.getQueryParameter("error");
        // A non-empty code wins even if error is also set. Only "access_denied" counts as a
        // cancel. Anything else, including no parameters, is an error, for example "sign-in error
        // = null".
        if (code != null && !code.isEmpty()) {
            callback.onSuccess(code);
        } else if ("access_denied".equals(error)) {
            callback.onCancel();
        } else {
            callback.onError(new Exception("sign-in error = " + error));
        }
        return true;
    }
}
