package com.galsaza.adapter;

/** A list adapter that holds back its image loading while its list is being scrolled. */
public interface ListStateListener {
    void setPaused(boolean paused);
}
