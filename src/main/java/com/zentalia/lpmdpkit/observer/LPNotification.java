/*
 * An immutable notification for one speaker, made directly or through NotifiyBuilder. The payload
 * is carried as unparsed JSON text.
 */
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

    /** Builds a notification field by field. */
    public static class NotifiyBuilder {
        private LPNotificationType type;
        private String uuid;
        private String payload;

        public NotifiyBuilder setType(LPNotificationType type) { this.type = type; return this; }
        public NotifiyBuilder setUuid(String uuid) { this.uuid = uuid; return this; }
        public NotifiyBuilder setPayload(String payload) { this.payload = payload; return this; }
        /**
         * Fields that were never set are passed on as null. A builder without setType gives a null
         * type, which matches neither account type, so LPDeviceObserverManager.notify routes it to
         * the media-info observers.
         */
        public LPNotification build() { return new LPNotification(type, uuid, payload); }
    }
}
