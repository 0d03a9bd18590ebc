package com.galsaza.action.playqueue;

import android.app.Activity;

import com.galsaza.action.media.PlayLastHelper;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

/**
 * Play next for a play list. The speaker's queue takes tracks at its end only (PlayLastHelper), so
 * the default play next (the page's own) applies, and a list played next joins the queue's end.
 */
public class PlaybackManager {
    private static final PlaybackManager INSTANCE = new PlaybackManager();

    public static PlaybackManager getInstance() {
        return INSTANCE;
    }

    /** Play next has no queue position of its own here: the page's default handling applies. */
    public boolean useDefaultNextPlay() {
        return true;
    }

    public void playNext(Activity activity, LPPlayMusicList list) {
        PlayLastHelper.getInstance().playLast(activity, list);
    }
}
