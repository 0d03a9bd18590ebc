/*
 * A fragment that lists the current device's Napster playlists in letter sections, with a header
 * pinned above the list. The list is fetched only after the enter animation ends. Each result is
 * given a sort letter, sorted with PlaylistComparator and handed to the adapter. The shared
 * playlists field feeds the adapter, the section helpers and the scroll listener that moves the
 * header. Tapping a row does one of three things, chosen by mode: open the playlist's tracks, add
 * selectedTrack, or add selectedTracks. Creating a playlist inserts it locally at once and then
 * reloads the list from the server.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.rhapsody.ListCallback;
import com.galsaza.action.rhapsody.NapsterApi;
import com.galsaza.action.rhapsody.SingleResultCallback;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.rhapsody.PlaylistAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Playlist;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.InputDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.CharacterParser;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyPlaylistTracks;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodySearch;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragRadiodeSeeall extends FragTabRadioNetBase {

    private LinearLayout titleLayout;
    private TextView titleCatalogText;
    private ListView playlistList;
    private Button backButton = null;
    private TextView createPlaylistText;
    private TextView titleView = null;
    private Button moreButton = null;
    /**
     * Starts at -1 so the first onScroll call always differs from it, whatever firstVisibleItem is
     * (0 or more), and so sets the header text.
     */
    private int lastFirstVisible = -1;
    private PlaylistAdapter adapter;
    private PlaylistComparator comparator;
    private List<Playlist> playlists;
    private RhapsodyTrack selectedTrack = null;
    private List<RhapsodyTrack> selectedTracks = null;
    /**
     * 0 opens the tapped playlist, 1 adds selectedTrack to it, 2 adds selectedTracks to it; any
     * other value makes a tap do nothing.
     */
    private int mode = 0;
    /**
     * Created lazily and shared by the first load in onEnterAnimationEnd and by the reload in
     * CreatePlaylistCallback.
     */
    PlaylistsLoadCallback playlistsCallback;
    /** The speaker whose Napster account the playlists belong to (its uuid). */
    private String device = WAApplication.appInstance.currentDevice == null ? "" : WAApplication.appInstance.currentDevice.uuid;

    /**
     * Matches the clicked view by identity against fields that initViews assigns, so it only works
     * once those views exist.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragRhapsodySearch fragRhapsodySearch = new FragRhapsodySearch();
                switchFragment(getActivity(), R.id.vfrag, fragRhapsodySearch, true);
            } else if (v == createPlaylistText) {
                showCreatePlaylistDialog();
            }
        }
    };

    /**
     * Kept in a field so a second request can close the earlier dialog, and so the listeners below
     * can reach its editText and dismiss it.
     */
    InputDialog newPlaylistDialog = null;

    private void showCreatePlaylistDialog() {
        // Closes a dialog that is still showing before a new one is built, so the field never
        // loses track of a visible dialog.
        if (newPlaylistDialog != null && newPlaylistDialog.isShowing()) {
            newPlaylistDialog.dismiss();
            newPlaylistDialog = null;
        }

        newPlaylistDialog = new InputDialog(getActivity(), R.style.CustomDialog);
        newPlaylistDialog.setTitle(SkinResources.getString("radionet_Create_New_Playlist"));
        newPlaylistDialog.setMessage(SkinResources.getString("Enter a name for this playlist"));
        newPlaylistDialog.setCancelButton(SkinResources.getString("radionet_Cancel"), ThemeColors.buttonGradientStart);
        newPlaylistDialog.setConfirmButton(SkinResources.getString("radionet_Confirm"), ThemeColors.buttonGradientStart);
        newPlaylistDialog.setCancelable(false);
        newPlaylistDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Both onConfirm and onCancel call dismiss, so the keyboard is hidden on either
                // path.
                hideKeyboard(newPlaylistDialog.editText);
            }
        });
        newPlaylistDialog.setListener(new InputDialog.InputDialogListener() {
            @Override
            public void onConfirm(String text) {
                newPlaylistDialog.dismiss();
                // An empty name closes the dialog without any request; createPlaylist repeats the
                // same check for other callers.
                if (StringUtils.isEmpty(text)) {
                    return;
                }

                createPlaylist(text);
            }

            @Override
            public void onCancel() {
                newPlaylistDialog.dismiss();
            }
        });
        newPlaylistDialog.setTextListener(new InputDialog.InputDialogTextListener() {
            @Override
            public void onTextChanged(CharSequence s, Button confirmBtn) {
                // The confirm button stays disabled and grey while the field is empty, and turns
                // enabled in the sign-up colour once any character is typed.
                if (s.length() <= 0) {
                    confirmBtn.setTextColor(WAApplication.appInstance.getResources().getColor(R.color.dark_gray));
                    confirmBtn.setEnabled(false);
                } else {
                    confirmBtn.setTextColor(WAApplication.appInstance.getResources().getColor(R.color.rhapsody_sign_up));
                    confirmBtn.setEnabled(true);
                }
            }
        });
        newPlaylistDialog.show();
    }

    @Override
    public void initViews() {
        // Must run before bindListeners, which sets listeners on the views found here;
        // onCreateView keeps that order.
        backButton = rootView.findViewById(R.id.vback);
        titleView = rootView.findViewById(R.id.vtitle);
        moreButton = rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);

        titleView.setText(SkinResources.getString("radionet_Playlists"));
        createPlaylistText = rootView.findViewById(R.id.create_new_playlist);

        playlistList = rootView.findViewById(R.id.vlist);
        titleLayout = rootView.findViewById(R.id.title_layout);
        // The header stays hidden until a load result or updateHeader decides whether there is
        // anything to show.
        titleLayout.setVisibility(View.GONE);
        titleCatalogText = rootView.findViewById(R.id.title_layout_catalog);

        comparator = new PlaylistComparator();
        // On first creation playlists is still null; the real list reaches the adapter later
        // through setData.
        adapter = new PlaylistAdapter(getActivity(), playlists);
        playlistList.setAdapter(adapter);
        playlistList.setDividerHeight(0);

        createPlaylistText.setText(SkinResources.getString("radionet_Create_New_Playlist"));
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        createPlaylistText.setOnClickListener(clickListener);

        playlistList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds the same sorted list as playlists, so a row position maps
                // straight to a Playlist.
                final Playlist playlist = (Playlist) adapter.getItem(position);
                AppLogger.info("ACME-UI", "FragRhapsodyMyPlaylists playlistId:" + playlist.id + "   " + playlist.name);
                if (mode == 0) {
                    FragRhapsodyPlaylistTracks fragRhapsodyPlaylistTracks = new FragRhapsodyPlaylistTracks();
                    fragRhapsodyPlaylistTracks.setPlaylist(playlist);
                    fragRhapsodyPlaylistTracks.setEditMode(true);
                    switchFragment(getActivity(), R.id.vfrag, fragRhapsodyPlaylistTracks, true);
                } else if (mode == 1) {
                    // In add-one mode a tap with no selected track is ignored and the page stays
                    // open.
                    if (selectedTrack == null) return;

                    addItemToPlaylist(selectedTrack, playlist);
                } else if (mode == 2) {
                    if (selectedTracks == null || selectedTracks.size() == 0) {
                        return;
                    }
                    loadAndAddTracks(selectedTracks, playlist);
                }
            }
        });

        // Keeps the section header pinned and pushes it up when the next section reaches it
        playlistList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Without data there is no section to show, and the helpers below would return -1.
                if (playlists == null || playlists.size() == 0) {
                    return;
                }
                // sectionLetter is the sort character of the top row. nextSectionPosition is where
                // the next row's section begins, so it equals nextSection only when the next row
                // starts a new letter. Example with letters A,A,B: top row 1 gives next 2 ('B'),
                // whose first index is 2, so the header is pushed. Top row 0 gives next 1 ('A'),
                // whose first index is 0, so it is not. Past the end, getSectionLetter gives -1,
                // findPositionForSection gives -1, and there is no push.
                int section = firstVisibleItem;
                int sectionLetter = getSectionLetter(section);
                int nextSection = firstVisibleItem + 1;
                int nextSectionPosition = findPositionForSection(getSectionLetter(nextSection));
                // Only when the top row changes are the margin reset and the letter redrawn, which
                // avoids a layout pass on every scroll event.
                if (firstVisibleItem != lastFirstVisible) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
                    params.topMargin = 0;
                    titleLayout.setLayoutParams(params);
                    titleCatalogText.setText(playlists.get(findPositionForSection(sectionLetter)).getSortLetter());
                }
                if (nextSectionPosition == nextSection) {
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = titleLayout.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
                        // Slides the header up by the overlap. Example: header 40 px tall, first
                        // child bottom at 25 px gives topMargin -15, so the next section's row
                        // pushes the header 15 px off the top.
                        if (bottom < titleHeight) {
                            float pushedDistance = bottom - titleHeight;
                            layoutParams.topMargin = (int) pushedDistance;
                            titleLayout.setLayoutParams(layoutParams);
                        } else {
                            // Only restores a margin that is non-zero, so no needless layout
                            // request is made.
                            if (layoutParams.topMargin != 0) {
                                layoutParams.topMargin = 0;
                                titleLayout.setLayoutParams(layoutParams);
                            }
                        }
                    }
                }
                lastFirstVisible = firstVisibleItem;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Built only once; later calls return the same rootView without binding listeners
            // again, so listeners are never attached twice.
            rootView = inflater.inflate(R.layout.frag_radiode_seeall, null);
            initViews();
            bindListeners();
            applyTheme();
        }
        return rootView;
    }

    @Override
    protected void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();

        // The load callback hides this indicator on success, on an empty result and on failure.
        showLoading(SkinResources.getString("radionet_Loading____"), true, 5000);
        // The request is posted 150 ms after the animation ends. This first load passes true; the
        // reload after creating a playlist passes false.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (playlistsCallback == null) {
                    playlistsCallback = new PlaylistsLoadCallback();
                }
                NapsterApi.getMyPlaylists(device, playlistsCallback, true);
            }
        }, 150);
    }

    private void createPlaylist(String name) {
        if (StringUtils.isEmpty(name)) {
            return;
        }

        // One callback instance is created on first use and reused for every later create.
        if (createPlaylistCallback == null) {
            createPlaylistCallback = new CreatePlaylistCallback();
        }
        NapsterApi.createPlaylist(device, name, createPlaylistCallback);
    }

    CreatePlaylistCallback createPlaylistCallback = null;

    /**
     * On success the new playlist is shown at once from local data; then the full list is fetched
     * again and replaces it through PlaylistsLoadCallback. Failures are ignored, and the dialog
     * has already closed.
     */
    class CreatePlaylistCallback implements SingleResultCallback<Playlist> {

        @Override
        public void onSuccess(Playlist result) {
            if (result == null) {
                return;
            }

            if (playlists == null) {
                playlists = new ArrayList<>();
            }

            // The new item goes into the current list before re-lettering and sorting, so it lands
            // in its letter section straight away.
            playlists.add(result);
            playlists = assignSectionLetters(playlists);
            Collections.sort(playlists, comparator);
            adapter.setData(playlists);
            updateHeader(playlists);

            if (playlistsCallback == null) {
                playlistsCallback = new PlaylistsLoadCallback();
            }
            NapsterApi.getMyPlaylists(device, playlistsCallback, false);
        }

        @Override
        public void onFailure(Throwable error) {
        }
    }

    /**
     * Returns the sort letter's first char as an int, for example "B" gives 66, or -1 for a null
     * or empty list or an index out of range.
     */
    public int getSectionLetter(int position) {
        if (playlists == null || playlists.size() == 0 || position < 0 || position >= playlists.size()) {
            return -1;
        }
        return playlists.get(position).getSortLetter().charAt(0);
    }

    /**
     * Scans from the top. Because the list is sorted by letter, the first match is where that
     * section begins; -1 means no playlist has that letter. Sort letters are uppercased before
     * comparing, while getSectionLetter does not uppercase; the letters from assignSectionLetters
     * are already upper case or '#', so both agree.
     */
    public int findPositionForSection(int sectionLetter) {
        if (playlists == null || playlists.size() == 0) {
            return -1;
        }
        for (int i = 0; i < playlists.size(); i++) {
            char firstChar = playlists.get(i).getSortLetter().toUpperCase().charAt(0);
            if (firstChar == sectionLetter) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Takes the header letter from whatever row is at the top now, so the header stays right after
     * the data is replaced in place.
     */
    private void updateHeader(List<Playlist> playlists) {
        int firstVisiblePosition = playlistList.getFirstVisiblePosition();
        int sectionLetter = getSectionLetter(firstVisiblePosition);
        if (playlists != null && playlists.size() != 0) {
            titleLayout.setVisibility(View.VISIBLE);
            showEmptyView(rootView, false, null);
            titleCatalogText.setText(playlists.get(findPositionForSection(sectionLetter)).getSortLetter());

        } else {
            titleLayout.setVisibility(View.INVISIBLE);
            showEmptyView(rootView, true, SkinResources.getString("radionet_Create_playlists_to_play"));
        }
    }

    /**
     * Sorts by sort letter. Equal letters compare as 0, and Collections.sort is stable, so
     * playlists within a section keep their incoming order. "@" sorts before everything and "#"
     * after everything; other letters use String order. Example: "#" against "C" returns 1, so "#"
     * rows go last.
     */
    private class PlaylistComparator implements Comparator<Playlist> {
        @Override
        public int compare(Playlist lhs, Playlist rhs) {
            if (lhs.getSortLetter().equals(rhs.getSortLetter()))
                return 0;
            else if (lhs.getSortLetter().equals("@") || rhs.getSortLetter().equals("#"))
                return -1;
            else if (lhs.getSortLetter().equals("#") || rhs.getSortLetter().equals("@"))
                return 1;
            else
                return lhs.getSortLetter().compareTo(rhs.getSortLetter());
        }
    }
    /**
     * A raw ListCallback whose results are taken as Playlists by assignSectionLetters. Every
     * branch, empty, filled or failed, hides the loading indicator.
     */
    class PlaylistsLoadCallback implements ListCallback {

        @Override
        public void onSuccess(List results) {
            // An empty or null result still replaces the data with a new empty list, so old rows
            // disappear and the "create playlists" empty view is shown.
            if (results == null || results.size() == 0) {
                titleLayout.setVisibility(View.INVISIBLE);
                showEmptyView(rootView, true, SkinResources.getString("radionet_Create_playlists_to_play"));
                playlists = new ArrayList<>();
                adapter.setData(playlists);
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                return;
            }

            titleLayout.setVisibility(View.VISIBLE);
            showEmptyView(rootView, false, null);

            // Assigning letters must happen before sorting, because the comparator reads only
            // getSortLetter.
            playlists = assignSectionLetters(results);
            Collections.sort(playlists, comparator);

            adapter.setData(playlists);
            updateHeader(playlists);
            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }

        @Override
        public void onFailure(Throwable error) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }
    }

    protected void hideKeyboard(EditText keyEditText) {
        InputMethodManager imm = null;
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(keyEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Sets the sort letter on each Playlist object itself and returns a new ArrayList holding the
     * same objects, so the caller's list is not reordered by the sort that follows.
     */
    private List<Playlist> assignSectionLetters(List<Playlist> assetPowerList) {
        List<Playlist> tracksList = new ArrayList<Playlist>();
        for (int i = 0; i < assetPowerList.size(); i++) {
            Playlist r = assetPowerList.get(i);
            // The first character of CharacterParser's conversion of the name, uppercased, decides
            // the section.
            String s = CharacterParser.getInstance().toPinyin(assetPowerList.get(i).name).substring(0, 1).toUpperCase();
            // Only a single ASCII letter A–Z becomes a section letter; anything else, such as a
            // digit, gives "#", which the comparator places last.
            if (s.matches("[A-Z]")) {
                r.setSortLetter(s.toUpperCase());
            } else {
                r.setSortLetter("#");
            }

            tracksList.add(r);
        }
        return tracksList;
    }

    /**
     * On success it hides the loading indicator and leaves the page; on failure it shows the
     * failure toast and stays here so the user can pick again.
     */
    private void addTracksToPlaylist(List<RhapsodyTrack> tracks, final Playlist playlist) {
        NapsterApi.addTracksToPlaylist(device, tracks, playlist.id, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                WAApplication.appInstance.showLoading(getActivity(), false, SkinResources.getString("radionet_Add____"));
                FragmentNavigator.goBack(getActivity());
            }

            @Override
            public void onFailure(Exception error) {
                String message = SkinResources.getString("radionet_Add_Failedy");
                WAApplication.appInstance.showToast(getActivity(), true, message);
                WAApplication.appInstance.showLoading(getActivity(), false, SkinResources.getString("radionet_Add____"));
            }
        });
    }

    @Override
    public void applyTheme() {

    }

    private void addItemToPlaylist(final RhapsodyTrack track, final Playlist playlist) {
        // The posted runnable hides the indicator after 5000 ms whether or not the request has
        // answered; the callbacks below also hide it as soon as a result arrives.
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("radionet_Add____"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, SkinResources.getString("radionet_Add____"));
            }
        }, 5000);
        NapsterApi.addTrackToPlaylist(device, track.id, playlist.id, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The message template is filled with the track name first and the playlist name
                // second.
                String message = String.format(SkinResources.getString("radionet___added_to__"), track.name, playlist.name);
                WAApplication.appInstance.showToast(getActivity(), true, message);
                WAApplication.appInstance.showLoading(getActivity(), false, SkinResources.getString("radionet_Add____"));
                // After a successful add the page closes and returns to the screen that opened it.
                FragmentNavigator.goBack(getActivity());
            }

            @Override
            public void onFailure(Exception error) {
                String message = SkinResources.getString("radionet_Add_Failedy");
                WAApplication.appInstance.showToast(getActivity(), true, message);
                WAApplication.appInstance.showLoading(getActivity(), false, SkinResources.getString("radionet_Add____"));
            }
        });
    }

    /**
     * First fetches the target playlist's current tracks and appends them to the passed list, then
     * sends the combined list. The existing tracks end up after the selected ones in a new list,
     * so the caller's list (selectedTracks) is not changed.
     */
    private void loadAndAddTracks(final List<RhapsodyTrack> tracks, final Playlist playlist) {
        // Same 5000 ms fallback as addItemToPlaylist; on success the indicator is then hidden by
        // addTracksToPlaylist's callback.
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("radionet_Add____"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, SkinResources.getString("radionet_Add____"));
            }
        }, 5000);

        NapsterApi.getPlaylistTracks(playlist.id, new ListCallback<RhapsodyTrack>() {
            @Override
            public void onFailure(Throwable error) {
                // If the current tracks cannot be read, nothing is sent and the user stays on this
                // page.
                String message = SkinResources.getString("radionet_Add_Failedy");
                WAApplication.appInstance.showToast(getActivity(), true, message);
                WAApplication.appInstance.showLoading(getActivity(), false, SkinResources.getString("radionet_Add____"));
            }
            @Override
            public void onSuccess(List<RhapsodyTrack> results) {
                // A null or empty result sends just the selected tracks.
                List<RhapsodyTrack> combined = new ArrayList<>(tracks);
                if (results != null && results.size() != 0) {
                    combined.addAll(results);
                }
                addTracksToPlaylist(combined, playlist);
            }
        }, false);
    }
}
