package com.galsaza.view.pagesdevcenter.audioinput.devicesource.data;

/** Posted when a speaker's source got a new name: which speaker (uuid), which source, the name. */
public class DeviceSourceHelper$Event$EventModel {
    public final String uuid;
    public final String type;
    public final String recommendName;

    public DeviceSourceHelper$Event$EventModel(String uuid, String type, String recommendName) {
        this.uuid = uuid;
        this.type = type;
        this.recommendName = recommendName;
    }

    public boolean isTheRecommendName(com.galsaza.model.DeviceItem device, String type) {
        return device != null && device.uuid.equals(uuid) && this.type.equals(type);
    }

    public boolean isTheDevice(com.galsaza.model.DeviceItem device) {
        return device != null && device.uuid.equals(uuid);
    }
}
