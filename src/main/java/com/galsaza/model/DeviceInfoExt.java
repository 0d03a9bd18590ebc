package com.galsaza.model;

import com.galsaza.service.delayvolume.DelayedTimer;

/**
 * The speaker's live play state, as last reported by the speaker or set here by the user
 * (the ...ByLocal setters, which also hold back the speaker's reports for a while).
 */
public class DeviceInfoExt {

    private String deviceUUID = "";
    private String dlnaPlayStatus = "STOPPED";
    private String dlnaPlayMedium = "";
    private String dlnaTrackSource = "";
    private String dlnaTrackURI = "";
    private String dlnaTrackMetaData = "";
    private int dlnaCurrentVolume;
    private int dlnaChannel;
    private int dlnaPlayMode;
    private long dlnaTickTime;
    private long dlnaTotalTime;

    public AlbumInfo albumInfo = new AlbumInfo();

    public DelayedTimer mVolumeDelayedTimer = new DelayedTimer();
    public DelayedTimer mPreviousDelayedTimer = new DelayedTimer();
    public DelayedTimer mPausePlayDelayedTimer = new DelayedTimer();
    public DelayedTimer mLoopModeDelayedTimer = new DelayedTimer();

    public String getDeviceUUID() { return deviceUUID; }
    public void setDeviceUUID(String uuid) { deviceUUID = uuid; }

    public AlbumInfo getAlbumInfo() { return albumInfo; }

    public String getDlnaPlayStatus() { return dlnaPlayStatus; }
    public void setDlnaPlayStatus(String status) { dlnaPlayStatus = status; }
    public void setDlnaPlayStatusByLocal(String status) {
        mPausePlayDelayedTimer.updateStartTime();
        dlnaPlayStatus = status;
    }

    public String getDlnaPlayMedium() { return dlnaPlayMedium; }
    public void setDlnaPlayMedium(String medium) { dlnaPlayMedium = medium; }
    public void setDlnaPlayMediumByLocal(String medium) { dlnaPlayMedium = medium; }

    public String getDlnaTrackSource() { return dlnaTrackSource; }
    public void setDlnaTrackSource(String source) { dlnaTrackSource = source; }

    public String getDlnaTrackURI() { return dlnaTrackURI; }
    public void setDlnaTrackURI(String uri) { dlnaTrackURI = uri; }

    public String getDlnaTrackMetaData() { return dlnaTrackMetaData; }
    public void setDlnaTrackMetaData(String metaData) { dlnaTrackMetaData = metaData; }

    public int getDlnaCurrentVolume() { return dlnaCurrentVolume; }
    public void setDlnaCurrentVolume(int volume) { dlnaCurrentVolume = volume; }
    public void setDlnaCurrentVolumeByLocal(int volume) {
        mVolumeDelayedTimer.updateStartTime();
        dlnaCurrentVolume = volume;
    }

    public int getDlnaChannel() { return dlnaChannel; }
    public void setDlnaChannel(int channel) { dlnaChannel = channel; }

    /** The loop mode the speaker reports. */
    public int getDlnaPlayMode() { return dlnaPlayMode; }
    public void setDlnaPlayMode(int mode) { dlnaPlayMode = mode; }
    public void setDlnaPlayModeByLocal(int mode) {
        mLoopModeDelayedTimer.updateStartTime();
        dlnaPlayMode = mode;
    }

    /** Seconds into the track, and the track's length in seconds. */
    public long getDlnaTickTime() { return dlnaTickTime; }
    public void setDlnaTickTime(long seconds) { dlnaTickTime = seconds; }
    public void setDlnaTickTimeByLocal(long seconds) { dlnaTickTime = seconds; }

    public long getDlnaTotalTime() { return dlnaTotalTime; }
    public void setDlnaTotalTime(long seconds) { dlnaTotalTime = seconds; }
}
