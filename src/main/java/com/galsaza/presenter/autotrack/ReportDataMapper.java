package com.galsaza.presenter.autotrack;

import com.galsaza.utils.cloudRequest.model.CloudDeviceStates;
import com.google.gson.JsonObject;

/** The JSON blocks of the analytics records: a speaker as the cloud saw it, the phone's network, a Spotify endpoint. */
public class ReportDataMapper {

    public static final ReportDataMapper INSTANCE = new ReportDataMapper();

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
