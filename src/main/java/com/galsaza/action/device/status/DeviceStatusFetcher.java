/*
 * Sends getStatusEx to a speaker through its DataService and turns the reply body into a
 * DeviceProperty with parse. Parse failures and request failures both reach the caller's onError.
 * parse is also public for code that already holds a status body.
 */
package com.galsaza.action.device.status;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.utils.callback.ResultCallback;

/** Asks a speaker for its status (getStatusEx) and hands it over parsed. */
public class DeviceStatusFetcher {

    public interface StatusCallback {
        void onStatus(DeviceProperty status);

        void onError(Throwable error);
    }

    private static final DeviceStatusFetcher INSTANCE = new DeviceStatusFetcher();

    public static DeviceStatusFetcher getInstance() {
        return INSTANCE;
    }

    public void fetchStatus(DeviceItem device, final StatusCallback callback) {
        // The request goes through the device's own DataService, so the status comes from that
        // device and not from the current one.
        DataService.getInstance(device).command("getStatusEx", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                DeviceProperty status;
                try {
                    // Only the parse is inside the try. onStatus is called outside it, so an
                    // exception thrown by the listener is not reported to it a second time as
                    // onError.
                    status = parse(((ResponseData) result).body);
                } catch (RuntimeException e) {
                    callback.onError(e);
                    return;
                }
                callback.onStatus(status);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onError(e);
            }
        });
    }

    /** A status reply read into a DeviceProperty. */
    public static DeviceProperty parse(String json) {
        DeviceProperty status = DeviceProperty.withJsonConvert(json);
        // A null DeviceProperty becomes an exception here, so callers of fetchStatus get onError
        // and never a null status.
        if (status == null) throw new IllegalArgumentException("empty status");
        return status;
    }
}
