/*
 * Shows the user's Napster playlists in a list grouped by the upper-case first letter of each
 * name's pinyin form, with a sticky section header that tracks scrolling. Data arrives through
 * PlaylistsLoadCallback: each result is indexed by indexPlaylists, sorted by PlaylistComparator,
 * pushed to the adapter, and then updateEmptyState refreshes the header and empty view. Creating
 * or removing a playlist first updates the local list so the screen changes at once, then fetches
 * the list again through the same callback. A row tap either opens the playlist's tracks or adds a
 * preselected track or album to it, depending on selectMode.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.rhapsody.ListCallback;
import com.galsaza.action.rhapsody.NapsterApi;
import com.galsaza.action.rhapsody.SingleResultCallback;
import com.galsaza.adapter.rhapsody.PlaylistAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Playlist;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.dialog.InputDialog;
import com.galsaza.view.pagesmsccenter.AllPlayControlActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.CharacterParser;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A Napster playlist screen built on FragRhapsodyBase, from which it takes rootView, handler,
 * pageTag and the loading, empty-view and fragment helpers.
 */
public class FragRhapsodyMyPlaylists extends FragRhapsodyBase {
    private ListView listView;
    private LinearLayout titleLayout;
    private TextView catalogTitleView;
    private PlaylistAdapter adapter;
    /**
     * Created in initViews and used for every sort, so each sort must run after the views are
     * built.
     */
    private PlaylistComparator comparator;
    /**
     * A value of 1 makes the back button and a successful track add close the pager pages when
     * pager navigation is on.
     */
    private int pageType;
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    /**
     * Holds the indexed and sorted list that the adapter shows; it stays null until the first load
     * or creation succeeds, and the scroll and index helpers check for this.
     */
    private List<Playlist> playlists;
    private TextView createPlaylistView;
    /**
     * Created lazily and reused for the first load and every later refresh.
     */
    PlaylistsLoadCallback playlistsLoadCallback;
    /**
     * Starts at -1 so the first onScroll call never equals it and always sets the header text.
     */
    private int  lastScrollPosition = -1;
    private RhapsodyTrack selectedTrack = null;
    private RhapsodyAlbum selectedAlbum = null;

    /**
     *0:my playlists, goto PlaylistTracks page
     *1:add selectedTrack to playlist
     *2:add selectedAlbum to playlist
     */
    private int selectMode = 0;

    /**
     * One listener serves three views; it tells them apart by comparing references with the fields
     * that initViews filled.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                // Closes the whole pager only when this page was opened in pager mode as type 1
                // and there is no fragment to pop; in every other case it pops one fragment.
                if(AppConfig.usePagerNavigation && pageType == 1 && getActivity().getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                    ((MusicContentPagersActivity) getActivity()).closePages(true);
                }else {
                    FragmentNavigator.goBack(getActivity());
                }
            } else if (v == moreButton) {
                // The more button opens search on top of this page and keeps this page on the back
                // stack.
                FragRhapsodySearch frag = new FragRhapsodySearch();
                addFragment(getActivity(), R.id.vfrag, frag, true);
            } else if(v == createPlaylistView) {
                showCreateDialog();
            }
        }
    };

    InputDialog inputDialog = null;

    /**
     * Builds a fresh name-input dialog on each call; an old dialog that is still showing is
     * dismissed first, so only one is open at a time.
     */
    private void showCreateDialog() {
        if (inputDialog != null && inputDialog.isShowing()) {
            inputDialog.dismiss();
            inputDialog = null;
        }
        inputDialog = new InputDialog(getActivity(), R.style.CustomDialog);
        inputDialog.setTitle(SkinResources.getString("napster_Create_New_Playlist"));

        inputDialog.setMessage(SkinResources.getString("napster_Enter_a_name_for_the_new_playlist"));
        inputDialog.setCancelButton(SkinResources.getString(WAApplication.appInstance,0, "napster_Cancel"), ThemeColors.accentColor);
        inputDialog.setConfirmButton(SkinResources.getString(WAApplication.appInstance,0, "napster_Create"), ThemeColors.accentColor);
        // Confirm starts disabled and the text listener below turns it on only when the field
        // holds at least one character.
        inputDialog.setConfirmEnabled(false);
        inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Reads the inputDialog field, not the dialog that was passed in, so it hides the
                // keyboard for whichever dialog the field holds when dismissal happens.
                hideKeyboard(inputDialog.editText);
            }
        });
        inputDialog.setListener(new InputDialog.InputDialogListener() {

            @Override
            public void onCancel() {
                inputDialog.dismiss();
            }

            @Override
            public void onConfirm(String editText) {
                // The dialog closes before the empty check, so an empty name just closes it
                // without sending any request.
                inputDialog.dismiss();
                if(StringUtils.isEmpty(editText)) {
                    return;
                }
                createPlaylist(editText);
            }
        });
        inputDialog.setTextListener(new InputDialog.InputDialogTextListener() {

            @Override
            public void onTextChanged(CharSequence s, Button btnEnable) {
                // Greys out and disables confirm for an empty field, and turns it back on with the
                // accent colour as soon as any character is typed.
                if (s.length() <= 0) {
                    btnEnable.setTextColor(ThemeColors.disabledColor);
                    btnEnable.setEnabled(false);
                } else {
                    btnEnable.setTextColor(ThemeColors.accentColor);
                    btnEnable.setEnabled(true);
                }
            }
        });
        inputDialog.show();
    }

    /**
     * Opens the full player screen with a slide-in from the bottom; it does nothing once the
     * fragment is detached, and it assumes the host is a MusicContentPagersActivity.
     */
    private void openPlayControl() {
        if(getActivity() != null) {
            MusicContentPagersActivity parent = (MusicContentPagersActivity) getActivity();
            Intent intent = new Intent(parent, AllPlayControlActivity.class);
            parent.startActivity(intent);
            parent.overridePendingTransition(R.anim.dlg_bottom_in, 0);
        }
    }

    @Override
    public void initData() {
        super.initData();
        // The spinner is given a 5000 ms limit, so it stops even if no callback arrives.
        showLoading(SkinResources.getString(WAApplication.appInstance,0, "napster_Loading____"), true, 5000);
        // The request starts 150 ms later on the base handler rather than at once; the first fetch
        // passes true, while refreshes after a create or remove pass false.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(playlistsLoadCallback == null) {
                    playlistsLoadCallback = new PlaylistsLoadCallback();
                }
                NapsterApi.getMyPlaylists(pageTag, playlistsLoadCallback, true);
            }
        }, 150);
    }

    @Override
    public void initViews() {
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(rootView);

        titleView.setText(SkinResources.getString(WAApplication.appInstance,0, "napster_Playlists"));
        createPlaylistView = (TextView) rootView.findViewById(R.id.create_new_playlist);
        createPlaylistView.setText(SkinResources.getString(WAApplication.appInstance,0, "napster_Create_New_Playlist"));
        listView = (ListView) rootView.findViewById(R.id.vlist);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.title_layout);
        // The sticky header stays hidden until a load or update shows it.
        titleLayout.setVisibility(View.GONE);
        catalogTitleView = (TextView) rootView.findViewById(R.id.title_layout_catalog);
        comparator = new PlaylistComparator();
        adapter = new PlaylistAdapter(getActivity(), playlists);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        createPlaylistView.setOnClickListener(clickListener);
        // The row position is used directly as an index into the adapter, which always holds the
        // current sorted playlists.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Playlist playlist = (Playlist) adapter.getItem(position);
                AppLogger.log("MUZO-UI","FragRhapsodyMyPlaylists playlistId:" + playlist.id + "   " +playlist.name);
                // Mode 0 opens the track list in edit mode and passes this fragment along, so that
                // page can reach back here, for example through removePlaylist.
                if (selectMode == 0) {
                    FragRhapsodyPlaylistTracks frag = new FragRhapsodyPlaylistTracks();
                    frag.setPlaylist(playlist);
                    frag.setEditMode(true);
                    frag.setMyPlaylists(FragRhapsodyMyPlaylists.this);
                    addFragment(getActivity(), R.id.vfrag, frag, true);
                } else if (selectMode == 1) {
                    if (selectedTrack == null) return;
                    addTrackToPlaylist(selectedTrack, playlist);
                } else if (selectMode == 2) {
                    // An album with no tracks is ignored, so tapping a row does nothing and sends
                    // no request.
                    if (selectedAlbum == null || selectedAlbum.tracks == null || selectedAlbum.tracks.size() == 0) return;
                    addAlbumToPlaylist(selectedAlbum, playlist);

                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Drives the sticky header: it sets the letter of the section at the top, and moves
            // the header up when the next section's first row is about to reach it.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (playlists == null || playlists.size() == 0) return;

                // Both values are character codes of sort letters, or -1 past the list's end;
                // nextIndexInList is where the next row's section starts.
                int currentChar = getCharAt(firstVisibleItem);
                int nextChar = getCharAt(firstVisibleItem + 1);
                int nextIndexInList = getPositionForChar(nextChar);
                // The text and margin are reset only when the top row changes, so small scrolls
                // within one row do not re-layout the header.
                if (firstVisibleItem != lastScrollPosition) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
                            titleLayout.getLayoutParams();
                    lp.topMargin = 0;
                    titleLayout.setLayoutParams(lp);
                    // Shows the sort letter of the section's first row, found by scanning for the
                    // current letter.
                    catalogTitleView.setText(playlists.get(getPositionForChar(currentChar)).getSortLetter());
                }

                // push the sticky section header up when the next section reaches it
                if (nextIndexInList == (firstVisibleItem + 1)) {
                    View firstChildView = view.getChildAt(0);
                    if (null != firstChildView) {
                        int sectionHeight = titleLayout.getHeight();
                        int bottom = firstChildView.getBottom();
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
                                titleLayout.getLayoutParams();
                        // Example: with a 40 px header and the top row's bottom at 25 px,
                        // topMargin becomes -15, so the header slides up 15 px as the next section
                        // rises.
                        if (bottom < sectionHeight) {
                            float pushedDistance = bottom - sectionHeight;
                            lp.topMargin = (int) pushedDistance;
                            titleLayout.setLayoutParams(lp);
                        } else {
                            // Once the row bottom clears the header height, the margin is reset,
                            // but only when it is not already 0, to avoid extra layout passes.
                            if (lp.topMargin != 0) {
                                lp.topMargin = 0;
                                titleLayout.setLayoutParams(lp);
                            }
                        }
                    }
                }
                // Stored after the checks above so the next callback can tell whether the top row
                // changed.
                lastScrollPosition = firstVisibleItem;
            }
        });
    }

    @Override
    public void applyTheme() {
        // The null checks let this run safely before initViews has set the views.
        if(createPlaylistView != null) {
            createPlaylistView.setTextColor(ThemeColors.textColorPrimary);
        }
        if(catalogTitleView != null) {
            catalogTitleView.setBackgroundColor(ThemeColors.disabledColor);
            catalogTitleView.setTextColor(ThemeColors.textColorPrimary);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and set up only once per fragment; when it is recreated later, the
        // cached rootView is returned with its listeners and data kept.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_my_playlists, null);

            // The order matters: views must exist before listeners are bound, and before initData,
            // whose callback writes to them.
            initViews();
            bindListeners();
            initData();
            applyTheme();
        }

        return rootView;
    }

    NewPlaylistCallback newPlaylistCallback = null;
    /**
     * The created playlist is returned to NewPlaylistCallback, which is shared across calls and
     * created lazily like the load callback.
     */
    private void createPlaylist(String title) {
        if(StringUtils.isEmpty(title)) {
            return;
        }
        if(newPlaylistCallback == null) {
            newPlaylistCallback = new NewPlaylistCallback();
        }
        NapsterApi.createPlaylist(pageTag, title, newPlaylistCallback);
    }

    class NewPlaylistCallback implements SingleResultCallback<Playlist> {

        /**
         * A null result is ignored; otherwise the new playlist is added, indexed and sorted
         * locally so it appears at once, and then a full refresh replaces the list.
         */
        @Override
        public void onSuccess(Playlist data) {
            if(data == null) return;
            if(playlists == null) {
                playlists = new ArrayList<>();
            }
            playlists.add(data);
            playlists = indexPlaylists(playlists);
            Collections.sort(playlists, comparator);
            adapter.setData(playlists);
            updateEmptyState(playlists);
            if(playlistsLoadCallback == null) {
                playlistsLoadCallback = new PlaylistsLoadCallback();
            }
            NapsterApi.getMyPlaylists(pageTag, playlistsLoadCallback, false);
        }

        @Override
        public void onFailure(Throwable throwable) {
            // A failed creation shows the generic add-failed message and leaves the list
            // unchanged.
            String info = SkinResources.getString(WAApplication.appInstance,0, "napster_Added_failed");
            WAApplication.appInstance.showToast(getActivity(), true, info);
        }
    }

    /**
     * Returns the character code of the sort letter at position, or -1 when the list is empty or
     * the position is outside it.
     */
    public int getCharAt(int position) {
        if (playlists == null || playlists.size() == 0) return -1;

        if (position >= 0 && position < playlists.size()) {
            String catalog = playlists.get(position).getSortLetter();
            return catalog.charAt(0);
        }

        return -1;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    /**
     * Linear scan for the first playlist whose upper-cased sort letter equals ch; because the list
     * is sorted by letter, this is the start of that section. A ch of -1 never matches and gives
     * -1.
     */
    public int getPositionForChar(int ch) {
        if (playlists == null || playlists.size() == 0) return -1;

        for (int i=0; i<playlists.size(); i++) {
            String catalog = playlists.get(i).getSortLetter().toUpperCase();
            char c = catalog.charAt(0);
            if (c == ch) return i;
        }
        return -1;
    }

    /**
     * The letter under the first visible row is read before anything else, so the header keeps
     * showing the same section after the list is replaced; if that letter is gone, it falls back
     * to row 0.
     */
    private void updateEmptyState(List<Playlist> playlists) {
        int currentChar = getCharAt(listView.getFirstVisiblePosition());
        if (playlists == null || playlists.size() == 0) {
            titleLayout.setVisibility(View.INVISIBLE);
            showEmptyView(rootView, true, SkinResources.getString(WAApplication.appInstance,0, "napster_Create_playlists_to_play_"));
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            showEmptyView(rootView, false, null);
            int pos = getPositionForChar(currentChar);
            catalogTitleView.setText(playlists.get(pos < 0 ? 0 : pos).getSortLetter());
        }
    }

    /**
     * Mode 0 only sets the mode and keeps any earlier track or album, while modes 1 and 2 each
     * store only their own argument.
     */
    public void setSelectMode(int mode, RhapsodyTrack track, RhapsodyAlbum album) {
        selectMode = mode;
        if (mode == 0) return;
        if (mode == 1) selectedTrack = track;
        if (mode == 2) selectedAlbum = album;
    }

    /**
     * Uses the activity's input method service, so it must run while the fragment is attached.
     */
    protected void hideKeyboard(EditText editText) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Expects playlists to be loaded; it walks backwards so removing an item does not shift the
     * indexes still to be checked, and removes every entry with a matching id.
     */
    public void removePlaylist(Playlist p) {
        for (int i=playlists.size()-1; i>=0; i--) {
            if(playlists.get(i).id.equals(p.id)) {
                playlists.remove(i);
            }
        }
        // The local list is reindexed, sorted and shown before the server is asked for a fresh
        // list.
        playlists = indexPlaylists(playlists);
        Collections.sort(playlists, comparator);
        adapter.setData(playlists);
        updateEmptyState(playlists);
        if(playlistsLoadCallback == null) {
            playlistsLoadCallback = new PlaylistsLoadCallback();
        }
        NapsterApi.getMyPlaylists(pageTag, playlistsLoadCallback, false);
    }


    class PlaylistsLoadCallback implements ListCallback<Playlist> {

        /**
         * On failure, only the loading indicator is hidden; the list, header and empty view are
         * not changed.
         */
        @Override
        public void onFailure(Throwable throwable) {
            WAApplication.appInstance.showLoading(getActivity(),false,null);
        }

        @Override
        public void onSuccess(List<Playlist> data) {
            // An empty or null result shows the empty view and hides the header, then returns
            // without touching the playlists field or the adapter.
            if (data == null || data.size() == 0) {
                titleLayout.setVisibility(View.INVISIBLE);
                showEmptyView(rootView, true, SkinResources.getString(WAApplication.appInstance,0, "napster_Create_playlists_to_play_"));
                WAApplication.appInstance.showLoading(getActivity(),false,null);
                return;
            }

            titleLayout.setVisibility(View.VISIBLE);
            showEmptyView(rootView, false, null);
            // Replaces the list with the indexed copy, sorts it, and updates the adapter and
            // header in that order, because updateEmptyState reads the playlists field.
            playlists = indexPlaylists(data);
            Collections.sort(playlists, comparator);
            adapter.setData(playlists);
            updateEmptyState(playlists);
            WAApplication.appInstance.showLoading(getActivity(),false,null);
        }
    }

    /**
     * Orders by sort letter only: equal letters compare as 0, "@" comes before everything and "#"
     * after everything, and other letters use string order, so "#" against "B" gives 1.
     * Collections.sort is stable, so playlists with the same letter keep their source order.
     */
    private class PlaylistComparator implements Comparator<Playlist>
    {
        @Override
        public int compare(Playlist o1, Playlist o2) {
            if (o1.getSortLetter().equals(o2.getSortLetter()))
                return 0;
            else if (o1.getSortLetter().equals("@") || o2.getSortLetter().equals("#"))
                return -1;
            else if (o1.getSortLetter().equals("#") || o2.getSortLetter().equals("@"))
                return 1;
            else
                return o1.getSortLetter().compareTo(o2.getSortLetter());
        }
    }

    /**
     * Changes each Playlist in place by setting its sort letter, and returns a new list that holds
     * the same objects.
     */
    private List<Playlist> indexPlaylists(List<Playlist> source) {
        List<Playlist> items = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            Playlist p = source.get(i);
            String pinyin = CharacterParser.getInstance().toPinyin(source.get(i).name);
            // Takes the first character of the pinyin form of the name in upper case; for example,
            // a form starting with "r" gives "R", while one starting with "9" fails the A–Z test
            // and gives "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                p.setSortLetter(sortString.toUpperCase());
            }else{
                p.setSortLetter("#");
            }
            items.add(p);
        }
        return items;
    }

    /**
     * Shows an adding spinner that hides itself after 5000 ms, then sends the add; success shows a
     * toast with the track and playlist names.
     */
    private void addTrackToPlaylist(RhapsodyTrack track, Playlist playlist) {
        WAApplication.appInstance.showLoading(getActivity(),true, SkinResources.getString(WAApplication.appInstance,0, "napster_Adding____"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(),false,null);
            }
        }, 5000);
        NapsterApi.addTrackToPlaylist(pageTag, track.id, playlist.id, new ResultCallback() {
            @Override
            public void onSuccess(Object  result) {
                String info = track.name + " " + SkinResources.getString(WAApplication.appInstance,0, "napster_added_to") + " " + playlist.name;
                WAApplication.appInstance.showToast(getActivity(), true, info);
                WAApplication.appInstance.showLoading(getActivity(),false,null);
                // In pager mode with pageType 1, success closes the pager and opens the player
                // screen; otherwise it pops back one fragment.
                if(AppConfig.usePagerNavigation && pageType == 1) {
                    ((MusicContentPagersActivity)getActivity()).closePages(true);
                    openPlayControl();
                }else {
                    FragmentNavigator.goBack(getActivity());
                }
            }

            @Override
            public void onFailure(Exception error) {
                String info = SkinResources.getString(WAApplication.appInstance,0, "napster_Added_failed");
                WAApplication.appInstance.showToast(getActivity(), true, info);
                WAApplication.appInstance.showLoading(getActivity(),false,null);
            }
        });
    }

    /**
     * Runs in two steps: it first fetches the target playlist's tracks, and only if that works
     * does it add the album's tracks. The fetched list is not used, and the spinner hides itself
     * after 5000 ms.
     */
    private void addAlbumToPlaylist(RhapsodyAlbum album, Playlist playlist) {
        WAApplication.appInstance.showLoading(getActivity(),true,SkinResources.getString(WAApplication.appInstance,0, "napster_Adding____"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(),false,null);
            }
        }, 5000);
        NapsterApi.getPlaylistTracks(playlist.id, new ListCallback<RhapsodyTrack>() {
            @Override
            public void onFailure(Throwable error) {
                String info = SkinResources.getString(WAApplication.appInstance,0, "napster_Added_failed");
                WAApplication.appInstance.showToast(getActivity(), true, info);
                WAApplication.appInstance.showLoading(getActivity(),false,null);
            }

            @Override
            public void onSuccess(List<RhapsodyTrack> data) {
                addAlbumTracksToPlaylist(album, playlist);
            }
        }, false);
    }

    /**
     * Sends all of the album's tracks in one request; on success it always pops one fragment, even
     * in pager mode.
     */
    private void addAlbumTracksToPlaylist(RhapsodyAlbum album, Playlist playlist) {
        NapsterApi.addTracksToPlaylist(pageTag, album.tracks, playlist.id, new ResultCallback() {
            @Override
            public void onSuccess(Object  result) {
                WAApplication.appInstance.showLoading(getActivity(),false,null);
                String info = album.name + " " + SkinResources.getString(WAApplication.appInstance,0, "napster_added_to") + " " + playlist.name;
                WAApplication.appInstance.showToast(getActivity(), true, info);
                FragmentNavigator.goBack(getActivity());
            }

            @Override
            public void onFailure(Exception error) {
                String info = SkinResources.getString(WAApplication.appInstance,0, "napster_Added_failed");
                WAApplication.appInstance.showToast(getActivity(), true, info);
                WAApplication.appInstance.showLoading(getActivity(),false,null);
            }
        });
    }

}
