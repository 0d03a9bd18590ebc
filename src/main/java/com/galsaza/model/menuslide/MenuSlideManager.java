package com.galsaza.model.menuslide;

import java.util.Observable;

/**
 * Tells the pages about the source menu. The pages observe it (FragTabBackBase registers every
 * page); hide sends TYPE_FRAGMENT_HIDE when the menu, or a page over the others, goes away, so
 * the pages underneath redraw their play state.
 */
public class MenuSlideManager extends Observable {

    private static final MenuSlideManager instance = new MenuSlideManager();

    public static MenuSlideManager getInstance() {
        return instance;
    }

    public void hide() {
        post(MessageMenuType.TYPE_FRAGMENT_HIDE, null);
    }

    /** The media servers found on the network changed. */
    public void mdsChanged() {
        post(MessageMenuType.TYPE_MDS_CHANGED, null);
    }

    /** The phone's own lists (playlists, recently played) changed: My Music recounts its rows. */
    public void refresh() {
        post(MessageMenuType.TYPE_LOC_MUSIC_BARS, null);
    }

    private void post(MessageMenuType type, Object message) {
        setChanged();
        notifyObservers(new MessageMenuObject(type, message));
    }
}
