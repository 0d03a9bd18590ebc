/*
 * Shows a Deezer track section as a list capped at ten rows, with a title, an optional empty-state
 * label and a "more" button. onResume loads the entry's content through DeezerApi while the
 * adapter is empty. showEntry handles both the immediate fetch result and the TrackCallback
 * result, and it swaps in the fetched entry. A tap builds a Deezer playback source from the
 * current entry and either hands it to the alarm music picker or starts playback at the tapped
 * position. A long press fills and opens the options menu for that track, and a fragment-hide menu
 * message refreshes the rows.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerAccountManager;
import com.galsaza.action.deezer.DeezerApi;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.deezer.AdapterCallbacks;
import com.galsaza.adapter.deezer.TrackListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.alarm.helper.AlarmMusicHelper;
import com.galsaza.view.custom_view.ExpendListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import config.ThemeColors;

public class DeezerTracksFrag extends FragDeezerBase {
    private String titleText = "";
    private String buttonText = "";
    /**
     * Its url is fetched, and its name and url label the playback source; showEntry replaces it
     * with the fetched entry when that has items.
     */
    private DeezerEntry trackEntry = null;

    // 视图对象引用
    private LinearLayout genreLayout = null;
    private Button moreButton = null;
    private ExpendListView listView2 = null;
    private TrackListAdapter adapter = null;
    private TextView titleView = null;
    /**
     * May be absent from the layout, hence the null checks in initViews and applyTheme.
     */
    TextView emptyView;

    @Override
    public void initViews() {
        titleView = rootView.findViewById(R.id.txt_tracks);
        titleView.setText(this.titleText);

        initPageView(rootView);

        genreLayout = rootView.findViewById(R.id.layout_genre_tracks);
        genreLayout.setVisibility(View.GONE);

        moreButton = rootView.findViewById(R.id.btn_tracks);
        moreButton.setText(buttonText + " >");

        emptyView = rootView.findViewById(R.id.empty_tracks);
        if (emptyView != null) {
            // The text is looked up by key in SkinResources rather than through R.string.
            emptyView.setText(SkinResources.getString("deezer_No_tracks_are_currently_available_"));
        }

        listView2 = rootView.findViewById(R.id.vlist_tracks);
        // A null divider removes the separator lines between track rows.
        listView2.setDivider(null);

        adapter = new TrackListAdapter(this);
        // Passes a cap of 10 to the adapter; the more button leads to the full track list.
        adapter.setMaxCount(10);
        listView2.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(moreClickListener);

        adapter.setOnItemClickListener(new AdapterCallbacks.ItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int pos, List<DeezerEntry> items) {
                // A null row is ignored, and a row without a streamUrl shows a "not available"
                // toast instead of playing.
                if (items.get(pos) == null) {
                    return;
                }

                if (items.get(pos).streamUrl == null) {
                    WAApplication.appInstance.showToast(getActivity(), true,
                            SkinResources.getString(WAApplication.appInstance, 0, "deezer_This_track_is_not_available_"));
                    return;
                }

                // The source describes the whole entry through its name and url, not the tapped
                // track; the position passed below picks the track within it.
                SourceItemBase base = new SourceItemBase();
                base.Name = trackEntry.name;
                base.Source = "Deezer";
                base.SearchUrl = trackEntry.url;
                // Ten new AlbumInfo objects are built here and passed to PlayService.play together
                // with the tapped position.
                List<AlbumInfo> sourceList = new ArrayList<AlbumInfo>();
                for (int j = 0; j < 10; j++) {
                    sourceList.add(new AlbumInfo());
                }

                // isLogin is 1 only when user info exists and its msg is exactly "Auto_Define". A
                // null user or any other msg gives 0, and userID stays unset when there is no user
                // info.
                if (DeezerAccountManager.getInstance().getUserInfo() != null) {
                    base.userID = DeezerAccountManager.getInstance().getUserInfo().user_name;
                    if (DeezerAccountManager.getInstance().getUserInfo().msg != null &&
                            DeezerAccountManager.getInstance().getUserInfo().msg.equals("Auto_Define")) {
                        base.isLogin = 1;
                    } else {
                        base.isLogin = 0;
                    }
                } else {
                    base.isLogin = 0;
                }

                base.sourceVersion = "1.0";
                // alarmMode is inherited; when it is set, the track is chosen for an alarm instead
                // of being played.
                if (alarmMode) {
                    // LastPlayIndex is one-based: tapping position 0 stores "1", and position 4
                    // stores "5".
                    base.LastPlayIndex = "" + (pos + 1);
                    // The cast requires the hosting activity to be AlarmMusicSelectActivity
                    // whenever alarmMode is set.
                    AlarmMusicHelper.selectMusic((AlarmMusicSelectActivity) getActivity(), base, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}));
                } else {
                    PlayService.play(base, sourceList, pos);
                    // Switches to the playback view after playback starts.
                    showPlayView(true);
                }
            }
        });

        adapter.setOnItemLongClickListener(new AdapterCallbacks.ItemLongClickListener<DeezerEntry>() {
            @Override
            public void onItemLongClick(int pos, List<DeezerEntry> items) {
                // A null list or a null row ends the long press without showing a menu.
                if (items == null || items.get(pos) == null) {
                    return;
                }

                DeezerEntry track = items.get(pos);
                // The menu works on a one-element album list built from the pressed track, so
                // index 0 below refers to that track.
                List<AlbumInfo> albums = Arrays.asList(new AlbumInfo[]{DeezerAlbumInfo.convert(track)});
                setAlbumList(albums, 0);
                setMenuVisible(true, 6, 7);
                updateMenuState(track.actions);
                watchFavoriteStatus(items, pos);

                // A track without a stream shows menu entry 5 but disables it; playable tracks get
                // their visibility from updateMenuVisibility.
                if (track.streamUrl == null) {
                    setMenuVisible(true, 5);
                    setMenuEnabled(5, false);
                } else {
                    updateMenuVisibility();
                }

                // The popup is anchored on the section's root view after all the menu state above
                // has been set.
                showOptionsPopup(rootView);
            }
        });
    }
    @Override
    public void applyTheme() {
        if (emptyView != null) {
            emptyView.setTextColor(ThemeColors.titleColor);
        }

        if (titleView != null) {
            titleView.setTextColor(ThemeColors.titleColor);
        }

        if (moreButton != null) {
            moreButton.setTextColor(ThemeColors.titleColor);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once per fragment instance; later calls reuse rootView, so the listeners and
        // adapter rows are kept.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.deezer_part_tracks, null);
            initViews();
            bindListeners();
            applyTheme();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without an entry there is nothing to fetch.
        if (trackEntry == null) {
            return;
        }

        // Only an empty adapter triggers a fetch; otherwise the loaded rows are shown again.
        if (adapter.getItems() == null || adapter.getItems().size() == 0) {
            genreLayout.setVisibility(View.GONE);

            // The returned entry is shown at once, and TrackCallback later shows its own result
            // through the same showEntry.
            DeezerEntry updatedEntry = DeezerApi.fetchEntry(trackEntry.url, new TrackCallback());
            showEntry(updatedEntry, true);
        } else {
            genreLayout.setVisibility(View.VISIBLE);
        }
    }

    class TrackCallback implements DeezerApi.ResultCallback<DeezerEntry> {
        /**
         * Each refetch passes this same callback object, so the count carries over between
         * attempts.
         */
        private int failureCount = 0;

        @Override
        public void onSuccess(DeezerEntry updatedEntry) {
            if (updatedEntry == null) {
                return;
            }

            failureCount = 0;
            showEntry(updatedEntry, false);
        }

        @Override
        public void onFailure(Throwable error) {
            // retry up to three times before giving up
            if (++failureCount <= 3) {
                // Failures 1 to 3 refetch the same url; the fourth failure logs and calls
                // loginAndRun with a null action.
                DeezerApi.fetchEntry(trackEntry.url, this);
            } else {
                AppLogger.log("MUZO-UI", "DeezerTracksFrag中获取trackEntry失败超过3次");
                loginAndRun(null);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The base handling runs first; this override only adds a row refresh.
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject mInfo = (MessageMenuObject) data;
            if (mInfo.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                // The refresh is posted to the inherited handler, so it runs later on that
                // handler's thread rather than inside the observer call.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // adapter can still be null if a message arrives before initViews has run.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

            }
        }
    }

    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Acts only for the button it was registered on.
            if (view == moreButton) {
                FragDeezerTracks f = new FragDeezerTracks();
                f.setShowHeader(true);
                // The full list opens with its header shown and the upper-cased title, for example
                // "Top tracks" becomes "TOP TRACKS".
                f.setTitle(titleText.toUpperCase());
                // Passes the current entry, which may be the fetched replacement set by showEntry.
                f.setDeezerEntry(trackEntry);
                FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, f, true);
            }
        }
    };

    /**
     * Only stores the labels; initViews copies them into the views, so calls made after
     * onCreateView do not change the shown text.
     */
    public void setTitles(String title, String button) {
        titleText = title;
        buttonText = button;
    }

    /**
     * Stores the entry only; it is fetched at the next onResume while the list is empty.
     */
    public void setTrackEntry(DeezerEntry trackEntry) {
        this.trackEntry = trackEntry;
    }

    private void showEntry(DeezerEntry entry, boolean adjustVisibility) {
        // If the entry, its content or its item list is null, or the list is empty, the section is
        // hidden and the old entry and rows are kept.
        if (entry == null ||
                entry.content == null ||
                entry.content.items == null ||
                entry.content.items.size() == 0) {
            genreLayout.setVisibility(View.GONE);
        } else {
            genreLayout.setVisibility(View.VISIBLE);
            // Adopts the fetched entry, so later taps and the more button use its name and url.
            this.trackEntry = entry;
            adapter.setItems(entry.content.items);
        }
    }
}
