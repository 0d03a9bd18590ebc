package com.galsaza.service.delayvolume;

/** What a volume bar's DelayVolumeSeekListener tells: the volume to set, and the drag's start, moves and end. */
public interface DelayVolumeListener {
    void onVolumeChanged(int progress);

    void onTrackingStopped();

    void onTrackingStarted();

    /** The finger moved the bar (before the volume goes out). */
    void onTracking();
}
