package com.jaltalor.platform.sdk.user;

import com.jaltalor.platform.sdk.XmlyTrack;
import com.jaltalor.platform.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/** Play statistics reported by the host; kept by the SDK for this process, newest last. */
public class PlayHistoryUploader {
    static final List<String> HISTORY = new ArrayList<>();

    public static synchronized void upload(XmlyTrack track, long playBeginTime, int playDuration, int breakTimeSec) {
        String entry = track.id + "," + track.albumId + "," + playBeginTime + "," + playDuration + "," + breakTimeSec;
        HISTORY.add(entry);
        Logger.debug("PlayHistoryUploader", entry);
    }
}
