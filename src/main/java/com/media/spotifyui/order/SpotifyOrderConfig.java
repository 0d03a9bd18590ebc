package com.media.spotifyui.order;

import android.view.View;

/** Which sort orders a list offers: each one View.VISIBLE (0) or, by default, View.GONE. */
public class SpotifyOrderConfig {
    public int name = View.GONE;
    public int date = View.GONE;
    public int albums = View.GONE;
    public int artists = View.GONE;
    public int tracks = View.GONE;
    public int added = View.GONE;
    public int duration = View.GONE;
}
