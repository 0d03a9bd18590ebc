/*
 * Signs a speaker's Tidal account out by queueing, through the speaker's service, a playlist
 * document with empty login fields; once the speaker accepts it, the app drops its own record and
 * stored login and reports msg "ok".
 */
package com.galsaza.action.tidal;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.tidal.TiDalLoginBaseItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.service.callback.ServiceCallback;
import com.musicsdk.tidal.account.TidalUserStore;

import java.util.Map;

/** Signs a speaker's Tidal account out (the speaker gets an empty account); the app forgets it too. */
public class TidalLoginAction {

    public interface LoginCallback {
        void onFailure(Throwable error);

        void onSuccess(TiDalLoginBaseItem item);
    }

    private static final TidalLoginAction INSTANCE = new TidalLoginAction();

    public static TidalLoginAction getInstance() {
        return INSTANCE;
    }

    public void logout(final DeviceItem device, String source, final LoginCallback callback) {
        // A null device, or a speaker with no service, fails at once without a request, since the
        // sign-out can only travel through that service.
        DeviceService service = device == null ? null : DeviceServiceManager.getInstance().getService(device.uuid);
        if (service == null) {
            callback.onFailure(new IllegalStateException("no speaker"));
            return;
        }
        // source names both the list and its source, so Tidal gives <ListName>Tidal</ListName>;
        // the blank username and password leave the speaker with an empty account.
        String context = "<?xml version=\"1.0\"?><PlayList><ListName>" + source + "</ListName><ListInfo><SourceName>" + source
                + "</SourceName><Login_username></Login_username><Login_password></Login_password></ListInfo></PlayList>";
        service.createQueue(context, new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                // Cleared only on success, so a failed sign-out leaves the app's account as it
                // was.
                TidalUserManager.getInstance().setUserInfo(device.uuid, null);
                TidalUserStore.clear();
                TiDalLoginBaseItem item = new TiDalLoginBaseItem();
                item.msg = "ok";
                callback.onSuccess(item);
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onFailure(throwable);
            }
        });
    }
}
