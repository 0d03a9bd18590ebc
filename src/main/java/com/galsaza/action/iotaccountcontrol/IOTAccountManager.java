package com.galsaza.action.iotaccountcontrol;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.action.log.AppLogger;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the account cloud. Every call POSTs a JSON body to the cloud's base address (the
 * setting "iot.cloud.domain") and hands the reply, {code, message, result} as JSON text, to the
 * callback as a ResponseData on the main thread. Calls that act for the signed-in account send its
 * access token. Callers reach it as IOTAccountManager.Companion.getInstance().
 */
public class IOTAccountManager {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private final IOTAccountManager instance = new IOTAccountManager();

        public IOTAccountManager getInstance() {
            return instance;
        }
    }

    /** The same instance, for Kotlin callers (which can't reach the Companion field). */
    public static IOTAccountManager getInstance() {
        return Companion.getInstance();
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "iot-account");
        t.setDaemon(true);
        return t;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static String baseUrl() {
        String base = System.getProperty("iot.cloud.domain", "http://127.0.0.1:8093/");
        return base.endsWith("/") ? base : base + "/";
    }

    /** Checks whether a member of this name exists: result.userStatus is UNCONFIRMED or CONFIRMED. */
    public void lookUpMember(String username, DataService.DataCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        post("account/lookup", body, callback);
    }

    /** Creates an unconfirmed member; the cloud mails a verification code to the e-mail. */
    public void signUp(String username, String password, String email, DataService.DataCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("password", password);
        body.addProperty("email", email);
        post("account/signup", body, callback);
    }

    public void resendVerificationCode(String username, DataService.DataCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        post("account/resend", body, callback);
    }

    /** Confirms a new member with the code mailed to its e-mail. */
    public void confirmVerifyCode(String email, String code, DataService.DataCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("code", code);
        post("account/confirm", body, callback);
    }

    /**
     * Signs in with a username or e-mail; result carries accessToken, refreshToken and accountId.
     * The account id is kept here, as nothing else asks for it.
     */
    public void signInAccount(String account, String password, DataService.DataCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("username", account);
        body.addProperty("password", password);
        post("account/signin", body, new DataService.DataCallback() {
            @Override
            public void onSuccess(Object data) {
                NormalReply reply = NormalReply.parse(((ResponseData) data).body);
                if (reply != null && "0".equals(reply.code) && reply.result != null && reply.result.has("accountId")) {
                    IOTLocalPreference.Companion.saveAccountId(reply.result.get("accountId").getAsString());
                }
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) callback.onFailure(e);
            }
        });
    }

    /** Mails a reset code to the account (username or e-mail); result carries username and email. */
    public void forgetPasswordAccount(String account, DataService.DataCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("account", account);
        post("account/forgot", body, callback);
    }

    /** Sets a new password with the code mailed by forgetPasswordAccount. */
    public void forgetPasswordVerification(String username, String password, String code, DataService.DataCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("password", password);
        body.addProperty("code", code);
        post("account/reset", body, callback);
    }

    /** Ends the session of the stored access token on the cloud. */
    public void logout(DataService.DataCallback callback) {
        post("account/logout", new JsonObject(), callback);
    }

    /** Binds a speaker to the signed-in account; binding it again updates its name. */
    public void registerDevice(String uuid, String mac, String name, String oldName, DataService.DataCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("uuid", uuid);
        body.addProperty("mac", mac);
        body.addProperty("name", name);
        body.addProperty("oldName", oldName);
        post("device/register", body, callback);
    }

    /** A fresh code, for the signed-in account, that the Alexa app takes to enable the skill. */
    public void getVerifiedCode(DataService.DataCallback callback) {
        post("skill/code", new JsonObject(), callback);
    }

    /** Registers this app as a client of the signed-in account; the reply lists the account's speakers. */
    public void registerClient(DataService.DataCallback callback) {
        post("client/register", new JsonObject(), callback);
    }

    /** Unbinds a speaker from the signed-in account; the activation code is the one its binding got. */
    public void deleteDevice(String deviceUid, String activationCode, DataService.DataCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("deviceUid", deviceUid);
        body.addProperty("activationCode", activationCode);
        post("device/delete", body, callback);
    }

    /** Renames a speaker bound to the signed-in account. */
    public void updateDevice(String uuid, String name, DataService.DataCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("uuid", uuid);
        body.addProperty("name", name);
        post("device/update", body, callback);
    }

    /** Tells the smart-home skill to rediscover the account's speakers; result lists them as the skill sees them. */
    public void discoverReportEvent(JsonObject loginInfo, DataService.DataCallback callback) {
        post("skill/discover", loginInfo, callback);
    }

    /** The speaker projects the app serves: result lists projectName and projectId. */
    public void getPidByAppId(String appId, DataService.DataCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("appId", appId);
        post("project/pid", body, callback);
    }

    /** The Alexa skills of a project: result lists LPIoTSkillInfo entries. */
    public void getSkillByProject(String projectId, DataService.DataCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("projectId", projectId);
        post("skill/project", body, callback);
    }

    /** The signed-in member's id for the skill services: result.memberUid. */
    public void lookupMemberUid(String accessToken, DataService.DataCallback callback) {
        post("member/uid", new JsonObject(), callback);
    }

    /** Whether the member has the skill enabled: result.state. */
    public void getSkillState(String memberUid, String skillId, DataService.DataCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("memberUid", memberUid);
        body.addProperty("skillId", skillId);
        post("skill/state", body, callback);
    }

    /** A code with which the skill links to the account: result.content. */
    public void getAuthCode(String accountId, DataService.DataCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("accountId", accountId);
        post("skill/authcode", body, callback);
    }

    /**
     * Enables the skill on the Amazon account of the token and links it to the cloud account with
     * the code (given for the profile's redirect address).
     */
    public void enableSkills(String amazonAccessToken, String code, String skillId, String stage,
                             com.galsaza.model.amazon.AlexaProfileInfo profile,
                             com.galsaza.view.iotaccountcontrol.autoenable.EnableSkillCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("amazonAccessToken", amazonAccessToken);
        body.addProperty("code", code);
        body.addProperty("skillId", skillId);
        body.addProperty("stage", stage);
        body.addProperty("redirectUri", profile.url);
        post("skill/enable", body, new DataService.DataCallback() {
            @Override
            public void onSuccess(Object data) {
                NormalReply reply = NormalReply.parse(((ResponseData) data).body);
                boolean ok = reply != null && "0".equals(reply.code);
                callback.onResult(ok ? 0 : 1, ok && reply.result != null && reply.result.has("accountId")
                        ? reply.result.get("accountId").getAsString() : "");
            }

            @Override
            public void onFailure(Exception e) {
                callback.onResult(-1, "");
            }
        });
    }

    /** The signed-in account's speakers again (as registerClient lists them). */
    public void refreshAccount(DataService.DataCallback callback) {
        post("client/register", new JsonObject(), callback);
    }

    void post(String path, JsonObject body, DataService.DataCallback callback) {
        final String token = IOTLocalPreference.Companion.getAccessToken();
        EXECUTOR.execute(() -> {
            try {
                ResponseData data = send(baseUrl() + path, body.toString(), token);
                mainHandler.post(() -> {
                    if (callback != null) callback.onSuccess(data);
                });
            } catch (Exception e) {
                AppLogger.error("IOT_SERVICE", path + " failed: " + e);
                mainHandler.post(() -> {
                    if (callback != null) callback.onFailure(e);
                });
            }
        });
    }

    private static ResponseData send(String url, String json, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(15000);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        if (token != null && !token.isEmpty()) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        try {
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int code = c.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
            }
            byte[] bytes = bo.toByteArray();
            return new ResponseData(code, bytes, new String(bytes, StandardCharsets.UTF_8));
        } finally {
            c.disconnect();
        }
    }

    /** The cloud's reply envelope, read where the manager itself needs the result. */
    static final class NormalReply {
        String code;
        String message;
        JsonObject result;

        static NormalReply parse(String json) {
            try {
                return new com.google.gson.Gson().fromJson(json, NormalReply.class);
            } catch (RuntimeException e) {
                return null;
            }
        }
    }
}
