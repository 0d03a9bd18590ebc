/*
 * Runs a Tidal search from the text field and lists the results as one section per kind. The
 * keyboard action trims the text and calls search, which skips empty input and asks for artists,
 * albums, playlists and tracks in a single request. Each non-empty part of the answer becomes an
 * LPPlayMusicList with its own search address. show then posts the sections to the main thread,
 * replaces the adapter's data, and shows the empty text when nothing came back. The
 * TidalItemCallback links rows to the item menu and to the player.
 */
package com.zentalia.lpmstidalui.page;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.musicsdk.common.util.JsonConverter;
import com.musicsdk.config.MusicConfig;
import com.musicsdk.tidal.TidalApi;
import com.musicsdk.tidal.callback.ResultCallback;
import com.musicsdk.tidal.url.UrlBuilder;
import com.musicsdk.tidalui.adapter.TidalListAdapter;
import com.musicsdk.tidalui.binder.TidalItemBinder;
import com.musicsdk.tidalui.listener.TidalItemCallback;
import com.zentalia.baseui.BaseFragment;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmsrecyclerview.LPRecyclerView;
import com.zentalia.lpmstidal.bean.TidalHeader;
import com.zentalia.lpmstidal.bean.TidalPlayItem;
import com.zentalia.lpmstidal.bean.TidalPlayList;
import com.zentalia.lpmstidalui.view.TidalItemMenu;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Tidal search: the typed words are looked up among artists, albums, playlists and tracks, shown
 * by kind; an empty search is not sent.
 */
public class FragTidalSearch extends BaseFragment {
    /**
     * KINDS, KIND_TYPES and KIND_TITLES are parallel arrays: index i gives the JSON key, the
     * numeric type passed to getLPPlayMusicList, and the section title, so all three must keep the
     * same length and order.
     */
    private static final String[] KINDS = {"artists", "albums", "playlists", "tracks"};
    private static final int[] KIND_TYPES = {3, 2, 1, 5};
    private static final int[] KIND_TITLES = {R.string.new_tidal_Artists, R.string.new_tidal_Albums,
            R.string.new_tidal_Playlists, R.string.new_tidal_Tracks};
    private EditText searchEdit;
    private LPRecyclerView recyclerView;
    private TidalListAdapter listAdapter;
    /**
     * Network callbacks may arrive off the main thread, so adapter changes go through this
     * main-looper handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final TidalItemCallback callback = new TidalItemCallback() {
        // The refresh and empty-category hooks do nothing on this page.
        @Override
        public void refreshList() {
        }

        @Override
        public void onNone(String category, String des) {
        }

        @Override
        public String getCurrentUuid() {
            return "";
        }

        @Override
        public void openPlayer(TidalHeader header, TidalPlayItem item, int index) {
            // Opening a row shows its item menu rather than starting playback directly.
            TidalItemMenu.show(hostFragment, header, item.clone(), index, this);
        }

        @Override
        public void playList(LPPlayMusicList musicList, TidalPlayItem item) {
            if (MusicConfig.player != null) {
                // The list's index is set to the row's position before playing, and play also
                // receives the track id; nothing happens when no player is set.
                musicList.setIndex(item.position);
                MusicConfig.player.play(hostFragment.getActivity(), musicList, item.getTrackId());
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.frag_new_tidal_my_music;
    }

    @Override
    protected void refreshData() {
    }

    @Override
    protected void setListeners() {
        rootView.findViewById(R.id.tidal_header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(hostFragment);
            }
        });
        rootView.findViewById(R.id.tidal_search_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text leaves the shown results in place.
                searchEdit.setText("");
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action triggers a search, not only the search key, and the event is
                // always reported as handled.
                search(searchEdit.getText().toString().trim());
                return true;
            }
        });
    }

    @Override
    protected void initViews() {
        searchEdit = rootView.findViewById(R.id.tidal_search_ed);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setSingleLine(true);
        recyclerView = rootView.findViewById(R.id.frag_tidal_my_music_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listAdapter = new TidalListAdapter(new TidalItemBinder(hostFragment, callback), false);
        recyclerView.setAdapter(listAdapter);
        // Load-more is off, so each section shows only what the single request returned.
        recyclerView.setLoadMoreEnabled(false);
        setEmptyView((TextView) rootView.findViewById(R.id.empty_dec));
        // The empty text starts hidden and is updated only when a search answers.
        showEmptyView(false, "");
    }

    private void search(final String words) {
        // Empty or null input sends no request and keeps the current results.
        if (TextUtils.isEmpty(words)) return;
        final String url = UrlBuilder.getSearchUrl(words, "ARTISTS,ALBUMS,PLAYLISTS,TRACKS", 0, 20);
        TidalApi.getInstance().request(url, new ResultCallback() {
            @Override
            public void onSuccess(String src, String sourcePath) {
                List<LPPlayMusicList> result = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(src);
                    for (int i = 0; i < KINDS.length; i++) {
                        // A missing or empty kind adds no section, so the result holds zero to
                        // four sections, in KINDS order.
                        JSONObject part = json.optJSONObject(KINDS[i]);
                        TidalPlayList list = part == null ? null : JsonConverter.fromJson(part.toString(), TidalPlayList.class);
                        if (list != null && list.getItems() != null && !list.getItems().isEmpty()) {
                            // Each section gets its own address under search/<kind>, with the
                            // query added through Uri.Builder so it is encoded.
                            String kindUrl = UrlBuilder.getPagedUrl(Uri.parse(UrlBuilder.BASE + "search/" + KINDS[i]).buildUpon()
                                    .appendQueryParameter("query", words).build().toString(), 0, 20);
                            result.add(list.getLPPlayMusicList(words, MusicConfig.getString(KIND_TITLES[i]), kindUrl, words,
                                    "intact", "search/" + KINDS[i], false, 0, KIND_TYPES[i]));
                        }
                    }
                } catch (Exception e) {
                    // A parse failure keeps the sections built so far and still passes them to
                    // show.
                    e.printStackTrace();
                }
                show(result);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                // On error null is passed; show then relies on the adapter's item count to decide
                // whether the empty text appears.
                show(null);
            }
        });
    }

    private void show(final List<LPPlayMusicList> result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listAdapter.setData(result);
                listAdapter.notifyDataSetChanged();
                // The empty text appears whenever the adapter holds no rows, either after a search
                // that found nothing or after an error.
                showEmptyView(listAdapter.getItemCount() == 0, MusicConfig.getString(R.string.new_tidal_NO_Result));
            }
        });
    }
}
