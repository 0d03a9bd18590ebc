/*
 * Handles a speaker's DuerOS sign-in with the speaker and with Baidu's OAuth token service. The
 * speaker steps send text commands through DataService.getInstance(device).command. getTokenByCode
 * sends its request from a new thread named baidu-token. The steps depend on each other:
 * getTokenByCode needs the config from requestAuthConfig plus a sign-in code, and setAccessToken
 * needs the tokens it returns. Only requestAuthConfig posts its answers to the main thread. The
 * other methods call back on whatever thread delivered the answer.
 */
package com.galsaza.view.pagesmsccontent.dueros.login;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.DataService;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosAuthConfig;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A speaker's DuerOS sign-in: its status and sign-in client (the speaker's web commands), trading
 * Baidu's sign-in code for tokens (token service at the setting baidu.oauth.domain), and handing
 * the speaker the token.
 */
public class DuerosLoginManager {

    /** The sign-in client's answer comes on the main thread, where its pages open the next page. */
    private static final android.os.Handler MAIN = new android.os.Handler(android.os.Looper.getMainLooper());

    /**
     * Results of login and getTokenByCode. errorCode is the HTTP status when the token service
     * answers with anything other than 200, and -1 otherwise.
     */
    public interface DuerosLoginCallback {
        void onSuccess(DuerosLoginInfo info);

        void onFailure(int errorCode, Exception e);
    }

    public interface AuthConfigCallback {
        void onSuccess(DuerosAuthConfig config);

        void onFailure(int errorCode, Exception e);
    }

    /** Whether the speaker is signed in to the voice service: msg "login" or "not login". */
    public static void login(DeviceItem device, String voice, final DuerosLoginCallback callback) {
        // The voice name follows a colon, so a voice "x" sends the command
        // "getVoiceLoginStatus:x".
        DataService.getInstance(device).command("getVoiceLoginStatus:" + voice, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                DuerosLoginInfo info = new DuerosLoginInfo();
                try {
                    // An answer without msg, or one that is not JSON, counts as not signed in
                    // rather than as a failure, so only a failed command reaches onFailure.
                    info.msg = new JSONObject(result.toString()).optString("msg", "not login");
                } catch (Exception e) {
                    info.msg = "not login";
                }
                callback.onSuccess(info);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(-1, e);
            }
        });
    }

    public static void requestAuthConfig(DeviceItem device, final AuthConfigCallback callback) {
        DataService.getInstance(device).command("getDuerosAuthConfig", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject o = new JSONObject(result.toString());
                    DuerosAuthConfig config = new DuerosAuthConfig();
                    // optString gives an empty string for a missing key, so a config with absent
                    // fields still succeeds; only an answer that is not JSON fails.
                    config.clientId = o.optString("client_id");
                    config.clientSecret = o.optString("client_secret");
                    config.scope = o.optString("scope");
                    config.redirectUri = o.optString("redirect_uri");
                    MAIN.post(() -> callback.onSuccess(config));
                } catch (Exception e) {
                    MAIN.post(() -> callback.onFailure(-1, e));
                }
            }

            @Override
            public void onFailure(Exception e) {
                MAIN.post(() -> callback.onFailure(-1, e));
            }
        });
    }

    /** Trades Baidu's sign-in code for tokens; requestType "access_token" on success. */
    public static void getTokenByCode(final DuerosAuthConfig config, final String code, final DuerosLoginCallback callback) {
        new Thread(() -> {
            try {
                // The host comes from the system property, with a built-in default. It has to end
                // with a slash, because the path is appended directly.
                String base = System.getProperty("baidu.oauth.domain", "https://openapi.baidu.com/");
                // Each value is URL-encoded, and a null becomes empty. For example, ":" and "/" in
                // the redirect travel as %3A and %2F.
                String url = base + "oauth/2.0/token?grant_type=authorization_code&code=" + enc(code)
                        + "&client_id=" + enc(config.clientId) + "&client_secret=" + enc(config.clientSecret)
                        + "&redirect_uri=" + enc(config.redirectUri);
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                InputStream in = null;
                int status;
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                try {
                    c.setConnectTimeout(5000);
                    c.setReadTimeout(10000);
                    status = c.getResponseCode();
                    in = status < 400 ? c.getInputStream() : c.getErrorStream();
                    if (in != null) {
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
                    }
                } finally {
                    // Runs in finally, so the stream and connection are released even when reading
                    // throws; the outer catch then reports -1.
                    if (in != null) in.close();
                    c.disconnect();
                }
                // Any status other than 200, including other 2xx and 3xx codes, is a failure, with
                // the status as the code and the body as the message.
                if (status != 200) {
                    callback.onFailure(status, new Exception(bo.toString("UTF-8")));
                    return;
                }
                JSONObject o = new JSONObject(bo.toString("UTF-8"));
                DuerosLoginInfo info = new DuerosLoginInfo();
                info.code = code;
                info.access_token = o.optString("access_token");
                info.refresh_token = o.optString("refresh_token");
                // A 200 answer without an access_token still reaches onSuccess, but with an empty
                // requestType, which is how the caller can tell the two apart.
                info.requestType = info.access_token.isEmpty() ? "" : "access_token";
                callback.onSuccess(info);
            } catch (Exception e) {
                // Covers a bad URL, a timeout (5 s to connect, 10 s to read) and a body that is
                // not JSON. Every callback from this method runs on the baidu-token thread.
                callback.onFailure(-1, e);
            }
        }, "baidu-token").start();
    }

    /** Hands the speaker the tokens; it answers "OK". */
    public static void setAccessToken(DeviceItem device, String accessToken, String refreshToken, final ResultCallback callback) {
        // The command is setDuerosToken, the access token and the refresh token, joined by colons.
        DataService.getInstance(device).command("setDuerosToken:" + accessToken + ":" + refreshToken, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Only an answer that trims to exactly OK succeeds; any other text becomes the
                // failure's message.
                if ("OK".equals(result.toString().trim())) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(new Exception(result.toString()));
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    private static String enc(String s) throws java.io.UnsupportedEncodingException {
        // A null becomes an empty string before encoding. UTF-8 is always supported in Java, so
        // the declared exception does not occur here.
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }
}
