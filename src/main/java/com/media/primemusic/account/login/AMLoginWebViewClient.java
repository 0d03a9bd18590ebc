/*
 * Finishes an Amazon sign-in that started in a WebView. When the page navigates to the redirect
 * address with a code, a background thread posts the code as a form to the token service under
 * amazon.auth.domain. It then uses the returned access token to read the account, saves its user
 * name and e-mail, and reports the token to the view on the main thread. A redirect without a
 * code, and any failure along the way, end in reloadLoginPage.
 */
package com.media.primemusic.account.login;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.utils.AMConstants;
import com.zentalia.amazonmusic_library.utils.AMUtils;
import com.zentalia.amazonmusic_library.utils.JsonParser;
import com.zentalia.amazonmusic_library.view.account.contract.AMLoginView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Watches the sign-in page for Amazon's redirect: its code is traded for tokens at Amazon's token
 * service, the account's user and e-mail are read from Amazon Music, and the page is told. A
 * redirect without a code (refused or cancelled) shows the sign-in page again.
 */
public class AMLoginWebViewClient extends WebViewClient {
    private final Activity activity;
    private final String clientId;
    private final String clientSecret;
    private final String redirectUrl;
    private final AMLoginView view;
    /**
     * The work runs on a plain Thread, so every view callback is posted through this main-looper
     * handler.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public AMLoginWebViewClient(Activity activity, String clientId, String clientSecret, String redirectUrl, AMLoginView view) {
        this.activity = activity;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.redirectUrl = redirectUrl;
        this.view = view;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        // The newer request-based form is routed to the string form, so both WebView entry points
        // behave the same.
        return shouldOverrideUrlLoading(webView, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Any other address, including the sign-in pages themselves, loads in the WebView as
        // usual.
        if (!url.startsWith(redirectUrl)) return false;
        final String code = Uri.parse(url).getQueryParameter("code");
        if (code == null || code.isEmpty()) {
            view.reloadLoginPage();
            // Returning true stops the WebView from loading the redirect address itself.
            return true;
        }
        // Android forbids network I/O on the main thread, so the exchange runs here.
        new Thread(() -> {
            try {
                AMTokenBean bean = JsonParser.fromJson(post(System.getProperty("amazon.auth.domain", "https://www.amazon.com/") + "auth/o2/token",
                        "grant_type=authorization_code&code=" + enc(code) + "&client_id=" + enc(clientId)
                                + "&client_secret=" + enc(clientSecret) + "&redirect_uri=" + enc(redirectUrl)), AMTokenBean.class);
                HttpURLConnection c = (HttpURLConnection) new URL(AMConstants.apiBase() + "account").openConnection();
                c.setRequestProperty("Authorization", "Bearer " + bean.getAccess_token());
                JSONObject account;
                try {
                    account = new JSONObject(read(c.getInputStream()));
                } finally {
                    c.disconnect();
                }
                // optString gives "" for a missing key, so the account is saved even when a field
                // is absent. Saving happens before onLoginSuccess runs.
                AMUtils.saveAccount(activity, account.optString("username"), account.optString("email"));
                main.post(() -> view.onLoginSuccess(bean));
            } catch (Exception e) {
                // This is reached on a failed connection or an unparseable answer.
                // HttpURLConnection.getInputStream throws for error statuses, so a refused
                // exchange lands here as well.
                main.post(view::reloadLoginPage);
            }
        }).start();
        return true;
    }

    private static String post(String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try {
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            // The answer is read only after the whole form has been written and the output stream
            // closed.
            return read(c.getInputStream());
        } finally {
            c.disconnect();
        }
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try {
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        } finally {
            // The stream is closed even when a read fails.
            in.close();
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
