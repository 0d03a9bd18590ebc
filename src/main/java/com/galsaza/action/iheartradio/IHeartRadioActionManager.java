package com.galsaza.action.iheartradio;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.IHeartRadioLogoutResult;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.service.callback.ServiceCallback;

import org.teleal.cling.c.a.a.z.e;

import java.util.Map;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.google.gson.Gson;

/** Asks a speaker which iHeartRadio account is signed in on it. */
public class IHeartRadioActionManager {

    public interface IHeartRadioUserInfoCallback {
        void onSuccess(NIHeartRadioGetUserInfoItem item);

        void onFailure(Throwable error);
    }

    public interface LogoutCallback {
        void onSuccess(IHeartRadioLogoutResult result);

        void onFailure(Throwable throwable);
    }

    private static final IHeartRadioActionManager INSTANCE = new IHeartRadioActionManager();

    public static IHeartRadioActionManager getInstance() {
        return INSTANCE;
    }

    /** The speaker's answer to getUserInfo:source (msg "not login" when no one is signed in). */
    public void getUserInfo(DeviceItem device, String source, final IHeartRadioUserInfoCallback callback) {
        DataService.getInstance(device).command("getUserInfo:" + source, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    callback.onSuccess(new Gson().fromJson(((ResponseData) result).body, NIHeartRadioGetUserInfoItem.class));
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

    /** As getUserInfo, for a callback that takes the parsed account as its result. */
    public void requestUserInfo(DeviceItem device, String source, final ResultCallback callback) {
        getUserInfo(device, source, new IHeartRadioUserInfoCallback() {
            @Override
            public void onSuccess(NIHeartRadioGetUserInfoItem item) {
                callback.onSuccess(item);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error instanceof Exception ? (Exception) error : new Exception(error));
            }
        });
    }

    /**
     * Signs the speaker in to iHeartRadio: the account goes to the speaker in an iHeartRadio queue
     * context, the speaker signs in at the web API, and its account (getUserInfo) is the answer.
     */
    public void login(final DeviceItem device, String email, String password, final IHeartRadioUserInfoCallback callback) {
        DeviceService service = device == null ? null : DeviceServiceManager.getInstance().getService(device.uuid);
        if (service == null) {
            callback.onFailure(new IllegalStateException("no speaker"));
            return;
        }
        String context = "<?xml version=\"1.0\"?><PlayList><ListName>iHeartRadio</ListName><ListInfo><SourceName>iHeartRadio</SourceName>"
                + "<Login_username>" + e.b(email) + "</Login_username><Login_password>" + e.b(password)
                + "</Login_password></ListInfo></PlayList>";
        service.createQueue(context, new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                getUserInfo(device, "iHeartRadio", callback);
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onFailure(throwable);
            }
        });
    }

    /** Signs the speaker out (an empty account); msg "ok" once no account is signed in. */
    public void logout(DeviceItem device, String source, final LogoutCallback callback) {
        login(device, "", "", new IHeartRadioUserInfoCallback() {
            @Override
            public void onSuccess(NIHeartRadioGetUserInfoItem item) {
                IHeartRadioLogoutResult result = new IHeartRadioLogoutResult();
                result.msg = "not login".equals(item.msg) ? "ok" : "still signed in";
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }
}
