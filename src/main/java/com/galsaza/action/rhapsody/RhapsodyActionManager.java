package com.galsaza.action.rhapsody;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyLoginItem;
import com.galsaza.model.rhapsody.RhapsodyResponse;
import com.galsaza.model.rhapsody.RhapsodyResult;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.google.gson.Gson;

import org.teleal.cling.c.a.a.z.e;

import java.util.Map;

/**
 * The Napster (Rhapsody) account of a speaker: which one is signed in on it, and signing in and out
 * through it (the account goes to the speaker in a queue context of the source; the speaker signs
 * in at the service itself).
 */
public class RhapsodyActionManager {

    public interface RhapsodyUserInfoCallback {
        void onSuccess(RhapsodyGetUserInfoItem item);

        void onFailure(Throwable error);
    }

    public interface LoginCallback {
        void onSuccess(RhapsodyResponse result);

        void onFailure(Throwable error);
    }

    public interface ActionCallback {
        void onSuccess(RhapsodyResult result);

        void onFailure(Throwable error);
    }

    private static final RhapsodyActionManager INSTANCE = new RhapsodyActionManager();

    public static RhapsodyActionManager getInstance() {
        return INSTANCE;
    }

    /** The answer of the speaker with this uuid to getUserInfo:source (msg "not login" when no one is signed in). */
    public void getUserInfo(String uuid, String source, final RhapsodyUserInfoCallback callback) {
        DeviceItem device = DeviceManager.getInstance().getDeviceByUuid(uuid);
        if (device == null) {
            callback.onFailure(new IllegalStateException("no speaker " + uuid));
            return;
        }
        DataService.getInstance(device).command("getUserInfo:" + source, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    callback.onSuccess(new Gson().fromJson(((ResponseData) result).body, RhapsodyGetUserInfoItem.class));
                } catch (RuntimeException e) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /**
     * Signs the speaker in to the current source (NapsterApi.currentSource) with the account; the
     * answer is a RhapsodyLoginItem whose code and message are set when the service refused it.
     */
    public void login(DeviceItem device, String uuid, String user, String password, String proxy, final LoginCallback callback) {
        final String source = NapsterApi.currentSource;
        sendAccount(uuid, source, user, password, proxy, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                RhapsodyLoginItem item = new Gson().fromJson(((ResponseData) result).body, RhapsodyLoginItem.class);
                if ("Auto_Define".equals(item.msg)) {
                    item.code = "";
                    item.message = "";
                }
                callback.onSuccess(item);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /** Signs the speaker out of the source. */
    public void logout(String uuid, String source, final ActionCallback callback) {
        sendAccount(uuid, source, "", "", "", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                callback.onSuccess(new RhapsodyResult());
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /** Hands the account to the speaker, then reads back getUserInfo:source (the ResponseData). */
    private void sendAccount(String uuid, final String source, String user, String password, String proxy, final ResultCallback callback) {
        final DeviceItem device = DeviceManager.getInstance().getDeviceByUuid(uuid);
        DeviceService service = device == null ? null : DeviceServiceManager.getInstance().getService(device.uuid);
        if (service == null) {
            callback.onFailure(new IllegalStateException("no speaker " + uuid));
            return;
        }
        String context = "<?xml version=\"1.0\"?><PlayList><ListName>" + source + "</ListName><ListInfo><SourceName>" + source
                + "</SourceName><Login_username>" + e.b(user) + "</Login_username><Login_password>" + e.b(password)
                + "</Login_password><Http_proxy>" + e.b(proxy) + "</Http_proxy></ListInfo></PlayList>";
        service.createQueue(context, new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                DataService.getInstance(device).command("getUserInfo:" + source, callback);
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onFailure(throwable instanceof Exception ? (Exception) throwable : new Exception(throwable));
            }
        });
    }
}
