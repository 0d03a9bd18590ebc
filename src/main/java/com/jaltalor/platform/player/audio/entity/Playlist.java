/*
 * Holds the track list, the selected index and the playback mode. selectNext and selectPrev move
 * the index according to the mode, and addTracks inserts relative to it. The list passed in is
 * kept and getAllTrackList returns that same list, so changes made outside show up here.
 */
package com.jaltalor.platform.player.audio.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The tracks being played and the selected one; next and previous follow the playback mode. */
public class Playlist {
    private final ArrayList<Playable> tracks;
    private PlaybackMode mode;
    private int selected;
    private final Random random = new Random();

    public Playlist(ArrayList<Playable> tracks, PlaybackMode mode) {
        this.tracks = tracks;
        this.mode = mode == null ? PlaybackMode.LIST : mode;
    }

    public int size() {
        return tracks.size();
    }

    public List<Playable> getAllTrackList() {
        return tracks;
    }

    /** Adds tracks after the selected one (isNext) or at the end. */
    public void addTracks(boolean isNext, List<Playable> more) {
        // Example: with 5 tracks and selected 2, new tracks go in at index 3. The min keeps the
        // index valid on an empty list, where it gives 0.
        if (isNext) tracks.addAll(Math.min(selected + 1, tracks.size()), more);
        else tracks.addAll(more);
    }

    public PlaybackMode getPlaylistPlaybackMode() {
        return mode;
    }

    public void setPlaylistPlaybackMode(PlaybackMode mode) {
        this.mode = mode;
    }

    public int getSelectedIndex() {
        return selected;
    }

    public Playable getSelectedTrack() {
        // Returns null on an empty list.
        return tracks.isEmpty() ? null : tracks.get(selected);
    }

    public boolean isLastTrackOnList() {
        return selected == tracks.size() - 1;
    }

    public void select(int index) {
        // An out-of-range index is ignored and the old selection stays.
        if (index >= 0 && index < tracks.size()) selected = index;
    }

    public void selectNext() {
        if (tracks.isEmpty()) return;
        // Shuffle may pick the same track again and keeps no history. At the last track, LIST
        // leaves selected where it is, while LIST_REPEAT and SINGLE_REPEAT both wrap to 0.
        // Example: with 3 tracks and selected 2 in LIST_REPEAT, the result is 0.
        if (mode == PlaybackMode.SHUFFLE) selected = random.nextInt(tracks.size());
        else if (selected + 1 < tracks.size()) selected++;
        else if (mode != PlaybackMode.LIST) selected = 0;
    }

    public void selectPrev() {
        if (tracks.isEmpty()) return;
        // Mirrors selectNext. At index 0, every mode but LIST wraps to the last track, and SHUFFLE
        // picks at random.
        if (mode == PlaybackMode.SHUFFLE) selected = random.nextInt(tracks.size());
        else if (selected > 0) selected--;
        else if (mode != PlaybackMode.LIST) selected = tracks.size() - 1;
    }
}
