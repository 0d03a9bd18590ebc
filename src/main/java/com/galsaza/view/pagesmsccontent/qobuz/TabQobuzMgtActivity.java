/*
 * Shows FragAddPlaylist full screen for the release and tracks passed in the intent's extras.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.view.pagesmsccontent.qobuz.playlist.FragAddPlaylist;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the "add to playlist" page full screen for the release (TabQobuzMgtActivity_data_item)
 * and its tracks (TabQobuzMgtActivity_tracks) that a Qobuz page's track options pass.
 */
public class TabQobuzMgtActivity extends AppCompatActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the fragment manager restores the page itself, so adding it again would
        // stack a second copy.
        if (savedInstanceState != null) return;
        FragAddPlaylist page = new FragAddPlaylist();
        page.setRelease((QobuzNewReleasesItem) getIntent().getSerializableExtra("TabQobuzMgtActivity_data_item"));
        List<QobuzBaseItem> tracks = (List<QobuzBaseItem>) getIntent().getSerializableExtra("TabQobuzMgtActivity_tracks");
        // Missing tracks become an empty list, and present ones are copied into a new ArrayList
        // for the page.
        page.setTracks(tracks == null ? new ArrayList<>() : new ArrayList<>(tracks));
        // The page fills the activity's content frame, so no layout file is needed.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commit();
    }
}
