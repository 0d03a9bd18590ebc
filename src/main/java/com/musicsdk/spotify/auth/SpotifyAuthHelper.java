/*
 * Installs a WebViewClient that watches Spotify's sign-in page for the redirect address. It ends
 * the sign-in through the AuthCallback with the code, a cancel or an error.
 */
package com.musicsdk.spotify.auth;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.musicsdk.spotify.callback.AuthCallback;
import com.musicsdk.spotify.url.SpotifyUrls;

/**
 * Watches Spotify's sign-in page in a WebView: when the page sends the browser to the redirect
 * address, the code (or the error) it carries ends the sign-in.
 */
public class SpotifyAuthHelper {
    public static void authorize(Activity activity, WebView webView, final AuthCallback callback) {
        // Without a WebView, nothing is installed and the callback is never called.
        if (webView == null) return;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Both the old string form and the newer request form go to handle, so either WebView
            // version ends the sign-in the same way.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handle(request.getUrl().toString(), callback);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handle(url, callback);
            }
        });
    }

    static boolean handle(String url, AuthCallback callback) {
        // Returning false lets the WebView load any address that is not the redirect.
        if (url == null || !url.startsWith(SpotifyUrls.REDIRECT_URI)) return false;
        Uri uri = Uri.parse(url);
        String code = uri.getQueryParameter("code");
        String error = uri.getQueryParameter("error");
        // A code wins even if an error is also present.
        if (code != null && !code.isEmpty()) {
            callback.onSuccess(code);
        } else if ("access_denied".equals(error)) {
            callback.onCancel();
        } else {
            // Any other outcome, including a redirect carrying neither value, arrives here, so the
            // message can read "sign-in error = null".
            callback.onError(new Exception("sign-in error = " + error));
        }
        // True stops the WebView from loading the redirect address.
        return true;
    }
}
