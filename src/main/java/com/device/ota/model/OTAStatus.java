package com.device.ota.model;

import org.json.JSONObject;

/**
 * Where a firmware upgrade stands: the state (1 download, 3 install, 6 reboot; 2, 5 and 9 failed
 * at download, install and reboot; 8 the device still downloading), each stage's progress
 * (0..100) and the time still expected in milliseconds.
 */
public class OTAStatus {
    private int state;
    private int downloadProgress;
    private int flashProgress;
    private int rebootProgress;
    private long remainingTime;

    public OTAStatus() {
    }

    public OTAStatus(int state, int downloadProgress, int flashProgress, int rebootProgress, long remainingTime) {
        this.state = state;
        this.downloadProgress = downloadProgress;
        this.flashProgress = flashProgress;
        this.rebootProgress = rebootProgress;
        this.remainingTime = remainingTime;
    }

    /** From the speaker's download-status reply {"status":..,"progress":..}; a reply it can't read gives state 0. */
    public static OTAStatus fromString(String body) {
        OTAStatus s = new OTAStatus();
        try {
            JSONObject o = new JSONObject(body);
            s.state = Integer.parseInt(o.optString("status", "0").trim());
            s.downloadProgress = Integer.parseInt(o.optString("progress", "0").trim());
        } catch (Exception e) {
            s.state = 0;
        }
        return s;
    }

    public int getState() {
        return state;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public int getFlashProgress() {
        return flashProgress;
    }

    public int getRebootProgress() {
        return rebootProgress;
    }

    /** The three stages together, 0..100. */
    public int getPercent() {
        return (downloadProgress + flashProgress + rebootProgress) / 3;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    @Override
    public String toString() {
        return "OTAStatus{state=" + state + ", download=" + downloadProgress + ", flash=" + flashProgress
                + ", reboot=" + rebootProgress + ", remaining=" + remainingTime + "}";
    }
}
