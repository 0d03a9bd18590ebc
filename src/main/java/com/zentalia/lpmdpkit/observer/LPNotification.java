package com.zentalia.lpmdpkit.observer;

/** A change reported for a speaker (uuid): its type and its JSON payload. */
public class LPNotification {
    private final LPNotificationType type;
    private final String uuid;
    private final String payload;

    public LPNotification(LPNotificationType type, String uuid, String payload) {
        this.type = type;
        this.uuid = uuid;
        this.payload = payload;
    }

    public LPNotificationType getType() { return type; }
    public String getUuid() { return uuid; }
    public String getPayload() { return payload; }
}
