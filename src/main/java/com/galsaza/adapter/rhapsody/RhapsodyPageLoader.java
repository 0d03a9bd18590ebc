package com.galsaza.adapter.rhapsody;

import com.galsaza.model.rhapsody.RhapsodyTrack;

import java.util.List;

/** How a track list hands a row's options (more) button to its page. */
public class RhapsodyPageLoader {
    public interface PageLoadListener {
        void onPageLoaded(int position, List<RhapsodyTrack> tracks);
    }
}
