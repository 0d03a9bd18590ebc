/*
 * Holds one play-queue change as two final values fixed at construction: the speaker's uuid, and
 * whether its current index or its current playlist name changed.
 */
package com.galsaza.model;

/** A speaker's play queue changed: which speaker and what changed. */
public class PlayQueueMessage {
    public enum PlayQueueMessageType {
        CurrentIndex, CurretPlayListName
    }

    private final String deviceUuid;
    private final PlayQueueMessageType type;

    /**
     * Neither argument is checked, so a null uuid or type reaches the getters as is.
     */
    public PlayQueueMessage(String deviceUuid, PlayQueueMessageType type) {
        this.deviceUuid = deviceUuid;
        this.type = type;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public PlayQueueMessageType getType() {
        return type;
    }
}
