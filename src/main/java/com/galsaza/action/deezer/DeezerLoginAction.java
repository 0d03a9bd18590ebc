/*
 * Turns a Deezer account into a playlist context for the current speaker, then reads back the
 * account the speaker reports. Both login with an account and logout go through sendAccount, which
 * calls the speaker's DeviceService.createQueue and, on success, passes on to the one-argument
 * login that sends getUserInfo through DataService and parses the reply. Each step reads
 * WAApplication.appInstance.currentDevice again, so the queue and the lookup go to whichever
 * speaker is current at that moment. The two public wrappers only rewrite fields of the parsed
 * DeezerLoginUserInfoItem before handing it on.
 */
package com.galsaza.action.deezer;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.deezer.DeezerLoginUserInfoItem;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.google.gson.Gson;

import org.teleal.cling.c.a.a.z.e;

import java.util.Map;

/**
 * Deezer sign-in on the current speaker: the account goes to the speaker in a queue context of the
 * source (the speaker signs in at the service itself), then the speaker's account
 * (getUserInfo:source) is the answer. Signing in with no account signs the speaker out.
 */
public class DeezerLoginAction {

    /**
     * The callback for all three public calls; no call here reports through it before the speaker
     * has answered or a request has failed.
     */
    public interface LoginResultCallback {
        void onSuccess(DeezerUserInfoItem userInfo);

        void onError(Throwable throwable);
    }

    /**
     * The class holds no fields of its own, so one shared instance serves every caller.
     */
    private static final DeezerLoginAction INSTANCE = new DeezerLoginAction();

    public static DeezerLoginAction getInstance() {
        return INSTANCE;
    }

    /** Signs in; the answer is a DeezerLoginUserInfoItem, with the service's message when refused. */
    public void login(final String source, String user, String password, String proxy, final LoginResultCallback callback) {
        // The account reaches the speaker first; this wrapper only adjusts the reply that
        // sendAccount's lookup produces.
        sendAccount(source, user, password, proxy, new LoginResultCallback() {
            @Override
            public void onSuccess(DeezerUserInfoItem userInfo) {
                // The cast holds because sendAccount only reports success through login(source,
                // callback), which parses the body as DeezerLoginUserInfoItem.
                DeezerLoginUserInfoItem item = (DeezerLoginUserInfoItem) userInfo;
                // A msg other than "Auto_Define" means the speaker did not sign in; when the reply
                // carries no message of its own, msg is copied into error. For example, msg "fail"
                // with no message gives error "fail". With msg "Auto_Define", error is left as
                // parsed.
                if (!"Auto_Define".equals(item.msg) && (item.message == null || item.message.isEmpty())) {
                    item.error = item.msg;
                }
                callback.onSuccess(item);
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
            }
        });
    }

    /** Which account the speaker is signed in with (msg "Auto_Define" when one is). */
    public void login(String source, final LoginResultCallback callback) {
        // Without a current speaker there is no DataService to ask, so the caller gets an error at
        // once.
        DeviceItem device = WAApplication.appInstance.currentDevice;
        if (device == null) {
            callback.onError(new IllegalStateException("no speaker"));
            return;
        }
        DataService.getInstance(device).command("getUserInfo:" + source, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // A body that Gson cannot read, or a result that is not a ResponseData, ends
                    // in onError. A RuntimeException thrown by the caller's own onSuccess is
                    // caught here as well and also goes to onError.
                    callback.onSuccess(new Gson().fromJson(((ResponseData) result).body, DeezerLoginUserInfoItem.class));
                } catch (RuntimeException ex) {
                    callback.onError(ex);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                callback.onError(ex);
            }
        });
    }

    /** Signs the speaker out; the answer's msg is "ok" once no account is signed in. */
    public void logout(String source, final LoginResultCallback callback) {
        // Empty user, password and proxy make the speaker drop its account. The second lookup then
        // shows whether that worked.
        sendAccount(source, "", "", "", new LoginResultCallback() {
            @Override
            public void onSuccess(DeezerUserInfoItem userInfo) {
                // After a sign-out, "Auto_Define" still means an account is signed in. Any other
                // msg is replaced with "ok", so the caller only checks for that word.
                userInfo.msg = "Auto_Define".equals(userInfo.msg) ? "still signed in" : "ok";
                callback.onSuccess(userInfo);
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
            }
        });
    }

    private void sendAccount(final String source, String user, String password, String proxy, final LoginResultCallback callback) {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        // The device and its DeviceService must both exist. A device without a registered service
        // is reported in the same way as no device.
        DeviceService service = device == null ? null : DeviceServiceManager.getInstance().getService(device.uuid);
        if (service == null) {
            callback.onError(new IllegalStateException("no speaker"));
            return;
        }
        // source goes into ListName and SourceName as given, while user, password and proxy pass
        // through e.b first.
        String context = "<?xml version=\"1.0\"?><PlayList><ListName>" + source + "</ListName><ListInfo><SourceName>" + source
                + "</SourceName><Login_username>" + e.b(user) + "</Login_username><Login_password>" + e.b(password)
                + "</Login_password><Http_proxy>" + e.b(proxy) + "</Http_proxy></ListInfo></PlayList>";
        service.createQueue(context, new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                // The map from createQueue is not read. Success only means the context was taken,
                // so the account is then read back from the speaker.
                login(source, callback);
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onError(throwable);
            }
        });
    }
}
