/*
 * Once onCreate has read the track, it wires an empty adapter to the list and asks TidalApi for
 * the playlists of the user held by TidalUserManager, using that user's id and session. The answer
 * fills the adapter and the playlist list together. A tap passes that row's playlist to addTo,
 * which sends the track's song_id to the playlist's uuid. Success shows a toast and closes the
 * page. A failed load or add only shows a toast.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galsaza.R;
import com.galsaza.action.tidal.TidalApi;
import com.galsaza.action.tidal.TidalUserManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.zalsabex.SkinResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Tidal's add-to-playlist page: started with a Tidal track under "ADD_TO_PLAYLIST", it lists the
 * signed-in account's own playlists; the one tapped gets the track, and the page closes.
 */
public class TabTidalMgtActivity extends AppCompatActivity {
    /**
     * Kept in step with the names adapter, so row position i and playlists.get(i) are always the
     * same playlist.
     */
    private final List<TiDalPlaylistsTracksItem> playlists = new ArrayList<>();
    private ArrayAdapter<String> names;
    private AlbumInfo track;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_tidal_mgt);
        // addTo reads song_id from this, so the intent must carry an AlbumInfo under this key.
        track = (AlbumInfo) getIntent().getSerializableExtra("ADD_TO_PLAYLIST");
        ((TextView) findViewById(R.id.vtitle)).setText(SkinResources.getString("tidal_Add_to_playlist"));
        findViewById(R.id.vback).setOnClickListener(v -> finish());
        names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = findViewById(R.id.vlist);
        list.setAdapter(names);
        // The row position indexes playlists directly, which only holds while both lists get the
        // same appends.
        list.setOnItemClickListener((parent, view, position, id) -> addTo(playlists.get(position)));
        TiDalGetUserInfoItem user = TidalUserManager.getInstance().getUserInfo();
        // Asks for offset 0 with a limit of 9999 in one request, so there is no paging; the result
        // arrives in the callback below.
        TidalApi.getUserPlaylists(user.userId, "playlists", user.sessionId, "", 0, 9999, new TidalApi.TracksCallback() {
            @Override
            public void onSuccess(String url, int total, List<TiDalTracksBaseItem> items) {
                for (TiDalTracksBaseItem item : items) {
                    // Items of other kinds are skipped for both lists, so the two stay the same
                    // length.
                    if (!(item instanceof TiDalPlaylistsTracksItem)) continue;
                    playlists.add((TiDalPlaylistsTracksItem) item);
                    // ArrayAdapter.add refreshes the attached ListView itself.
                    names.add(item.title);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                WAApplication.appInstance.showToast(TabTidalMgtActivity.this, true, SkinResources.getString("content_Added_failed"));
            }
        });
    }

    private void addTo(TiDalPlaylistsTracksItem playlist) {
        TiDalGetUserInfoItem user = TidalUserManager.getInstance().getUserInfo();
        // The user and session are read again at tap time, and the track id is sent as its string
        // form.
        TidalApi.addPlaylistTracks(playlist.uuid, String.valueOf(track.song_id), user.sessionId, new TidalApi.StringResultCallback() {
            @Override
            public void onSuccess(String answer) {
                WAApplication.appInstance.showToast(TabTidalMgtActivity.this, true, SkinResources.getString("content_Added_successfully"));
                // Closes only on success; after a failure the page stays so another playlist can
                // be picked.
                finish();
            }

            @Override
            public void onFailure(Throwable e) {
                WAApplication.appInstance.showToast(TabTidalMgtActivity.this, true, SkinResources.getString("content_Added_failed"));
            }
        });
    }
}
