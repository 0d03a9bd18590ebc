package com.zentalia.baseui;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.musicsdk.callback.AccountCallback;
import com.musicsdk.callback.QualityCallback;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

/**
 * What the app does for the music-source pages: sign in and out of a source, leave its pages,
 * and play what they pick on the speaker.
 */
public interface MusicHost {
    void login(String source, String code, AccountCallback callback);

    void signOut(Fragment host, String source);

    void exit(Fragment host);

    void goBack(Fragment host);

    void getQuality(String source, QualityCallback callback);

    void setQuality(String source, String quality);

    /** Plays the list from its index; an empty list resumes what the speaker has. */
    void play(Activity activity, LPPlayMusicList list, String trackId);

    void playOnRemote(Fragment host, LPPlayMusicList list);

    void addPreset(Fragment host, LPPlayMusicList list);
}
