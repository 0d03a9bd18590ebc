package com.galsaza.model;

import com.galsaza.service.delayvolume.DelayedTimer;

/**
 * The speaker's live play state, as the speaker last reported it or as the user just set it
 * here. The ...ByLocal setters take the user's value and start the matching timer, during which
 * the pages keep showing that value over the speaker's reports.
 * Play status uses the UPnP transport states (PLAYING, PAUSED_PLAYBACK, STOPPED, ...); the play
 * medium and track source are the speaker's names for where the music comes from.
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
    /** The loop mode as the speaker numbers it. */
    private int dlnaPlayMode;
    /** Position and length of the track, in seconds. */
    private long dlnaTickTime;
    private long dlnaTotalTime;
    /** 1 when the speaker has a firmware update ready. */
    private int verUpdateFlag;

    public AlbumInfo albumInfo = new AlbumInfo();
    /** "4" while the speaker plays from a source the speaker itself controls. */
    public String playType = "";
    public int upnp_version;

    public DelayedTimer mVolumeDelayedTimer = new DelayedTimer();
    public DelayedTimer mPreviousDelayedTimer = new DelayedTimer();
    public DelayedTimer mPausePlayDelayedTimer = new DelayedTimer();
    public DelayedTimer mLoopModeDelayedTimer = new DelayedTimer();
    public DelayedTimer mProgressDelayedTimer = new DelayedTimer();
    public DelayedTimer mProgressAutoDelayedTimer = new DelayedTimer();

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

    public int getDlnaPlayMode() { return dlnaPlayMode; }
    public void setDlnaPlayMode(int mode) { dlnaPlayMode = mode; }
    public void setDlnaPlayModeByLocal(int mode) {
        mLoopModeDelayedTimer.updateStartTime();
        dlnaPlayMode = mode;
    }

    public long getDlnaTickTime() { return dlnaTickTime; }
    public void setDlnaTickTime(long seconds) { dlnaTickTime = seconds; }
    public void setDlnaTickTimeByLocal(long seconds) {
        mProgressDelayedTimer.updateStartTime();
        dlnaTickTime = seconds;
    }

    public long getDlnaTotalTime() { return dlnaTotalTime; }
    public void setDlnaTotalTime(long seconds) { dlnaTotalTime = seconds; }

    public int getVerUpdateFlag() { return verUpdateFlag; }
    public void setVerUpdateFlag(int flag) { verUpdateFlag = flag; }

    // ---- where the music comes from ----

    public boolean isSpotifyPlay() {
        return "SPOTIFY".equalsIgnoreCase(dlnaPlayMedium);
    }

    public boolean isAirPlay() {
        return "AIRPLAY".equalsIgnoreCase(dlnaPlayMedium);
    }

    public boolean isAlexaOrPandora() {
        return "ALEXA".equalsIgnoreCase(dlnaPlayMedium) || "Pandora".equalsIgnoreCase(dlnaTrackSource);
    }

    public boolean isTuneInPlay() {
        return "TuneIn".equalsIgnoreCase(dlnaTrackSource) || "newTuneIn".equalsIgnoreCase(dlnaTrackSource);
    }

    public boolean isZentaliaRadioPlay() {
        return "Zentalia Radio".equalsIgnoreCase(dlnaTrackSource);
    }

    public boolean isNewIHeartRadio() {
        return "iHeartRadio".equalsIgnoreCase(dlnaTrackSource);
    }

    /** An iHeartRadio live station: a stream without a length. */
    public boolean isIHeartRadioLive() {
        return isNewIHeartRadio() && dlnaTotalTime <= 0;
    }

    /** An iHeartRadio custom station: tracks with a length. */
    public boolean isIHeartRadioCustom() {
        return isNewIHeartRadio() && dlnaTotalTime > 0;
    }
}
