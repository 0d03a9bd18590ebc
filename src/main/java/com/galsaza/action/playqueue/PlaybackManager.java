package com.galsaza.action.playqueue;

import android.app.Activity;

import com.galsaza.action.media.PlayLastHelper;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

/**
 * Play next for a play list. The speaker's queue takes tracks at its end only (PlayLastHelper), so
 * a list played next joins the queue's end.
 */
public class PlaybackManager {
    private static final PlaybackManager INSTANCE = new PlaybackManager();

    public static PlaybackManager getInstance() {
        return INSTANCE;
    }

    /** The pages' default play next (FragTabBackBase.playNext) does nothing: this one applies. */
    public boolean useDefaultNextPlay() {
        return false;
    }

    public void playNext(Activity activity, LPPlayMusicList list) {
        PlayLastHelper.getInstance().playLast(activity, list);
    }
}
