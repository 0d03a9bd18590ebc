package com.galsaza.action.alexa;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaAuthCode;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.DataService;
import com.voice.alexa.login.AlexaLoginManager;
import com.zentalia.wiimu.common.CommonUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A speaker's Alexa sign-in: its profile and status, handing it the sign-in code or tokens, its
 * Alexa language and sign-out (the speaker's web commands), and trading a sign-in code for tokens
 * at Amazon's token service (address from the setting amazon.auth.domain).
 */
public class AlexaAccountService {

    /** Answers of the token trade and of the status check. */
    public interface AlexaAccountCallback {
        void onSuccess(AlexaAuthCode authCode);

        void onFailed(int errorCode, Exception e);
    }

    private static void command(DeviceItem device, String command, ResultCallback callback) {
        DataService.getInstance(device).command(command, callback);
    }

    /** The speaker's Alexa profile: an AlexaProfileInfo, or onFailure when it has none. */
    public static void getAlexaProfile(DeviceItem device, final ResultCallback callback) {
        command(device, "getAlexaProfile", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                AlexaProfileInfo info = AlexaLoginManager.parseProfile(result.toString());
                if (info == null) {
                    callback.onFailure(new Exception("no Alexa profile: " + result));
                } else {
                    callback.onSuccess(info);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /** Whether the speaker is signed in to the voice service: status "login" or "not login". */
    public static void checkLoginStatus(DeviceItem device, String voice, final AlexaAccountCallback callback) {
        command(device, "getVoiceLoginStatus:" + voice, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                AlexaAuthCode code = new AlexaAuthCode();
                try {
                    code.status = new JSONObject(result.toString()).optString("msg", "not login");
                } catch (Exception e) {
                    code.status = "not login";
                }
                callback.onSuccess(code);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailed(-1, e);
            }
        });
    }

    /** Hands the speaker the sign-in code (and the redirect it was given for); it answers "OK". */
    public static void setCodeForSpeaker(DeviceItem device, String code, String redirectUri, ResultCallback callback) {
        command(device, "setAlexaAuthCode:" + code + ":" + redirectUri, callback);
    }

    /** Hands the speaker the tokens the app traded the code for. */
    public static void setAmazonAccessToken(DeviceItem device, String accessToken, String refreshToken, final ResultCallback callback) {
        command(device, "setAlexaToken:" + accessToken + ":" + refreshToken, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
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

    /** The speaker's Alexa language: a ResponseData whose body is the language code. */
    public static void getLanguage(DeviceItem device, ResultCallback callback) {
        command(device, "getAlexaLanguage", onMain(callback));
    }

    public static void setLanguage(DeviceItem device, String code, ResultCallback callback) {
        command(device, "setAlexaLanguage:" + code, onMain(callback));
    }

    /** The language pages take the speaker's answer on the main thread (they move on to the next page). */
    private static ResultCallback onMain(final ResultCallback callback) {
        return new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                CommonUtils.runOnUiThread(() -> callback.onSuccess(result));
            }

            @Override
            public void onFailure(Exception e) {
                CommonUtils.runOnUiThread(() -> callback.onFailure(e));
            }
        };
    }

    public static void logout(DeviceItem device, ResultCallback callback) {
        command(device, "alexaLogout", callback);
    }

    /** Trades a sign-in code for tokens at Amazon's token service; tokenType "access_token" on success. */
    public static void getAmazonTokenByCode(final AlexaProfileInfo profile, final String code, final AlexaAccountCallback callback) {
        new Thread(() -> {
            try {
                String base = System.getProperty("amazon.auth.domain", "https://www.amazon.com/");
                String form = "grant_type=authorization_code&code=" + enc(code) + "&client_id=" + enc(profile.client_id)
                        + "&client_secret=" + enc(profile.client_secert) + "&redirect_uri=" + enc(profile.url);
                HttpURLConnection c = (HttpURLConnection) new URL(base + "auth/o2/token").openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setConnectTimeout(5000);
                c.setReadTimeout(10000);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream os = c.getOutputStream()) {
                    os.write(form.getBytes(StandardCharsets.UTF_8));
                }
                int status = c.getResponseCode();
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                    if (in != null) {
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
                    }
                } finally {
                    c.disconnect();
                }
                String body = bo.toString("UTF-8");
                if (status != 200) {
                    callback.onFailed(status, new Exception(body));
                    return;
                }
                JSONObject o = new JSONObject(body);
                AlexaAuthCode token = new AlexaAuthCode();
                token.code = code;
                token.accessToken = o.optString("access_token");
                token.refreshToken = o.optString("refresh_token");
                token.tokenType = token.accessToken.isEmpty() ? o.optString("token_type") : "access_token";
                callback.onSuccess(token);
            } catch (Exception e) {
                callback.onFailed(-1, e);
            }
        }, "amazon-token").start();
    }

    private static String enc(String s) throws java.io.UnsupportedEncodingException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }
}
