package com.zentalia.wiimu.common.router.interceptor;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.galsaza.action.log.AppLogger;
import com.galsaza.presenter.autotrack.SpotifyInfoTrackItem;
import com.galsaza.presenter.autotrack.ToggleWiFiResultAppItem;
import com.galsaza.utils.cloudRequest.model.CloudDeviceStates;
import com.google.gson.JsonObject;

/**
 * Sees each routed navigation that is not a green-channel one (fragment routes are): it writes
 * the route and its arguments to the app log for the usage reports, then lets it go on. It also
 * builds the JSON blocks of the usage records: a speaker as the cloud saw it, the phone's network,
 * a Spotify endpoint.
 */
@Interceptor(priority = 8)
public class ReportDataMapper implements IInterceptor {

    public static final ReportDataMapper INSTANCE = new ReportDataMapper();

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        AppLogger.log("Router", "open " + postcard.getPath() + " " + postcard.getExtras());
        callback.onContinue(postcard);
    }

    @Override
    public void init(Context context) {
    }

    public JsonObject deviceJson(CloudDeviceStates device) {
        JsonObject json = new JsonObject();
        if (device == null) return json;
        json.addProperty("routerssid", device.getResult().getData().getRouterssid());
        json.addProperty("bssid", device.getResult().getData().getBssid());
        return json;
    }

    /** As deviceJson, for a speaker found again after the phone's Wi-Fi was turned off and on. */
    public JsonObject recoverDeviceJson(CloudDeviceStates device) {
        return deviceJson(device);
    }

    public JsonObject appJson(ToggleWiFiResultAppItem app) {
        JsonObject json = new JsonObject();
        if (app == null) return json;
        json.addProperty("ssid", app.ssid);
        json.addProperty("bssid", app.bssid);
        json.addProperty("ip", app.ip);
        json.addProperty("gateway", app.gateway);
        return json;
    }

    public JsonObject spotifyDeviceJson(SpotifyInfoTrackItem item) {
        JsonObject json = new JsonObject();
        json.addProperty("ip", item.getIp());
        json.addProperty("port", item.getPort());
        json.addProperty("uuid", item.getUuid());
        return json;
    }
}
