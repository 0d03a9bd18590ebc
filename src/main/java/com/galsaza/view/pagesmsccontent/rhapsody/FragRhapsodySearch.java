/*
 * Runs a music search page: each edit of the input field sends four remote searches (artists,
 * tracks, albums and playlists), each limited to four items, and one shared result handler fills
 * the matching section as replies arrive. The view tree is inflated once and then set up in the
 * order initViews, bindListeners, applyTheme; later calls to onCreateView reuse that same root
 * view. The four hasXResults flags are shared between the handler's success and failure paths and
 * decide whether the no-result message shows. Tapping a result row or a More button pushes a
 * detail or full-list fragment into the same container.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.musicsdk.widget.SearchCancelHelper;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.rhapsody.NapsterApi;
import com.galsaza.action.rhapsody.SearchCallback;
import com.galsaza.adapter.rhapsody.AlbumListAdapter;
import com.galsaza.adapter.rhapsody.ArtistListAdapter;
import com.galsaza.adapter.rhapsody.PlaylistListAdapter;
import com.galsaza.adapter.rhapsody.TrackListAdapter2;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.Playlist;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.custom_view.ObserveScrollView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Observable;

/**
 * Uses rootView, resources, handler, showEmptyView and addFragment, which are inherited from
 * FragRhapsodyBase or above. The view and adapter fields below stay null until onCreateView first
 * calls initViews.
 */
public class FragRhapsodySearch extends FragRhapsodyBase {

    /**
     * Created on the first non-empty search and reused after that, so every category and every
     * keyword reports to this one handler instance.
     */
    SearchResultHandler searchCallback;

    private EditText searchInput = null;
    private Button deleteButton = null;
    private TextView cancelButton = null;

    private RelativeLayout hintLayout = null;
    TextView hintText;
    TextView searchIconText;

    private RelativeLayout searchingLayout = null;
    private ImageView loadingIcon = null;
    private TextView loadingText = null;

    private RelativeLayout resultLayout = null;

    private View artistsResultLayout = null;
    private TextView artistTitle;
    private Button moreArtistsButton = null;
    private ExpendListView artistsList = null;
    private ArtistListAdapter artistAdapter = null;

    private View tracksResultLayout = null;
    private TextView trackTitle;
    private Button moreTracksButton = null;
    private ExpendListView tracksList = null;
    private TrackListAdapter2 trackAdapter = null;

    private View albumsResultLayout = null;
    private TextView albumTitle;
    private Button moreAlbumsButton = null;
    private ExpendListView albumsList = null;
    private AlbumListAdapter albumAdapter = null;

    private View playlistsResultLayout = null;
    private TextView playlistTitle;
    private Button morePlaylistsButton = null;
    private ExpendListView playlistsList = null;
    private PlaylistListAdapter playlistAdapter = null;
    private ObserveScrollView scrollView = null;

    /**
     * Per-category result flags written by SearchResultHandler. performSearch resets them to false
     * before each new query, and whenever all four are false after a reply, the no-result message
     * is shown.
     */
    boolean hasArtistResults = false;
    boolean hasTrackResults = false;
    boolean hasAlbumResults = false;
    boolean hasPlaylistResults = false;

    /**
     * Needs the search field's window token, so initViews must have run first. Called on Enter, on
     * touches of the root view, on scrolling of the results and in onDestroy.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    /**
     * Looks every view up from rootView, so rootView must already be inflated, as onCreateView
     * ensures. Each of the four result sections gets the same setup: a localized title, a
     * localized More button, a list with a divider colored percent_40_white and sized by the
     * width_1 dimension, and an adapter built with this fragment.
     */
    @Override
    public void initViews() {
        super.initViews();
        searchInput = (EditText) rootView.findViewById(R.id.et_search);
        deleteButton = (Button) rootView.findViewById(R.id.search_delete);
        cancelButton = (TextView) rootView.findViewById(R.id.search_cancel);

        initPageView(rootView);
        hintLayout = (RelativeLayout) rootView.findViewById(R.id.layout_search_hint);
        hintText = (TextView) rootView.findViewById(R.id.vtxt1);
        hintText.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Search_for_artists__albums__tracks__and_even_playlists"));
        searchIconText = (TextView) rootView.findViewById(R.id.tv_search_icon);
        searchIconText.setText(SkinResources.getString("napster_Find_")+SkinResources.getString("napster_your_favorite_music_n"));

        searchingLayout = (RelativeLayout) rootView.findViewById(R.id.layout_searching);
        loadingIcon = (ImageView) rootView.findViewById(R.id.iv_loading);
        loadingText = (TextView) rootView.findViewById(R.id.tv_loading);

        resultLayout = (RelativeLayout) rootView.findViewById(R.id.layout_search_result);

        artistsResultLayout = rootView.findViewById(R.id.layout_artists_search_result);
        artistTitle = (TextView) rootView.findViewById(R.id.tv_artist_title);
        artistTitle.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Artists"));
        moreArtistsButton = (Button) rootView.findViewById(R.id.btn_search_more_artists);
        moreArtistsButton.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_More")+" >");
        artistsList = (ExpendListView) rootView.findViewById(R.id.vlist_search_result_artists);
        artistsList.setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
        artistsList.setDividerHeight(resources.getDimensionPixelSize(R.dimen.width_1));
        artistAdapter = new ArtistListAdapter(this);
        artistsList.setAdapter(artistAdapter);

        tracksResultLayout = rootView.findViewById(R.id.layout_tracks_search_result);
        trackTitle = (TextView) rootView.findViewById(R.id.tv_tracks_title);
        trackTitle.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Tracks"));
        moreTracksButton = (Button) rootView.findViewById(R.id.btn_search_more_tracks);
        moreTracksButton.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_More")+" >");
        tracksList = (ExpendListView) rootView.findViewById(R.id.vlist_search_result_tracks);
        tracksList.setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
        tracksList.setDividerHeight(resources.getDimensionPixelSize(R.dimen.width_1));
        trackAdapter = new TrackListAdapter2(this);
        tracksList.setAdapter(trackAdapter);

        albumsResultLayout = rootView.findViewById(R.id.layout_albums_search_result);
        albumTitle = (TextView) rootView.findViewById(R.id.tv_albums_title);
        albumTitle.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Albums"));
        moreAlbumsButton = (Button) rootView.findViewById(R.id.btn_search_more_albums);
        moreAlbumsButton.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_More")+" >");
        albumsList = (ExpendListView) rootView.findViewById(R.id.vlist_search_result_albums);
        albumsList.setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
        albumsList.setDividerHeight(resources.getDimensionPixelSize(R.dimen.width_1));
        albumAdapter = new AlbumListAdapter(this);
        albumsList.setAdapter(albumAdapter);

        playlistsResultLayout = rootView.findViewById(R.id.layout_playlists_search_result);
        playlistTitle = (TextView) rootView.findViewById(R.id.tv_playlists_title);
        playlistTitle.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Playlists"));
        morePlaylistsButton = (Button) rootView.findViewById(R.id.btn_search_more_playlists);
        morePlaylistsButton.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_More")+" >");
        playlistsList = (ExpendListView) rootView.findViewById(R.id.vlist_search_result_playlists);
        playlistsList.setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
        playlistsList.setDividerHeight(resources.getDimensionPixelSize(R.dimen.width_1));
        playlistAdapter = new PlaylistListAdapter(this);
        playlistsList.setAdapter(playlistAdapter);
        scrollView = (ObserveScrollView) rootView.findViewById(R.id.main_view);

        searchInput.setHint(SkinResources.getString("napster_Search"));
        // Focus starts in the input so the user can type at once without tapping the field.
        searchInput.requestFocus();
        cancelButton.setText(SkinResources.getString("napster_Cancel"));

        // The cast requires the loading icon's background to be an AnimationDrawable. The
        // animation is started once here, set to loop, and keeps running; the searching layout
        // around it is only switched between visible and gone.
        AnimationDrawable loadingAnim = (AnimationDrawable) loadingIcon.getBackground();
        loadingAnim.setOneShot(false);
        loadingAnim.start();

    }

    /**
     * All buttons share clickListener, which tells them apart by identity. Each result list gets
     * its own ResultItemClickListener keyed by a category string.
     */
    @Override
    public void bindListeners() {
        super.bindListeners();

        cancelButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);

        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter only hides the keyboard, because searching is already driven by text
                // changes. Returning false leaves the key event unconsumed so the EditText still
                // handles it.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard();
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including the empty string set by the delete button. The
                // steps go in this order: toggle the delete button, hide the hint, show or hide
                // the searching banner, clear any empty-view message left from the last query, and
                // then fire the searches. An empty keyword clears all four adapters and sends no
                // request.
                String keyword = s.toString();
                updateDeleteButton(keyword);
                hideHint(keyword);
                updateSearchingState(keyword);
                showEmptyView(rootView, false, null);
                performSearch(keyword);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
            }
        });


        // Touching the page clears focus and dismisses the keyboard. Returning false lets the
        // touch continue to normal handling.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (rootView.hasFocus()) {
                    rootView.clearFocus();
                    hideKeyboard();
                }
                return false;
            }
        });

        artistsList.setOnItemClickListener(new ResultItemClickListener("artist"));
        tracksList.setOnItemClickListener(new ResultItemClickListener("track"));
        albumsList.setOnItemClickListener(new ResultItemClickListener("album"));
        playlistsList.setOnItemClickListener(new ResultItemClickListener("playlist"));

        moreArtistsButton.setOnClickListener(clickListener);
        moreTracksButton.setOnClickListener(clickListener);
        moreAlbumsButton.setOnClickListener(clickListener);
        morePlaylistsButton.setOnClickListener(clickListener);

        // Any scroll of the results dismisses the keyboard.
        scrollView.setScrollListener(new ObserveScrollView.ScrollListener() {
            @Override
            public void onScroll(int dx, int dy, int x, int y) {
                hideKeyboard();
            }
        });
    }

    /**
     * Reads the ThemeColors values at call time and runs once, from onCreateView. The search icon
     * is tinted with the disabled color and drawn above the icon text. If the drawable or its
     * tinted copy is null, both the icon and that text color keep their layout values.
     */
    @Override
    public void applyTheme() {
        super.applyTheme();
        int normalColor = ThemeColors.accentColor;
        Drawable searchIcon = SkinResources.getDrawable(WAApplication.appInstance, 0,"icon_available_search_an");
        if(searchIcon != null){
            int tintColor = ThemeColors.disabledColor;
            Drawable icon = SkinResources.tintDrawable(WAApplication.appInstance,searchIcon,tintColor);
            if(icon != null){
                // setCompoundDrawables draws the drawable with whatever bounds it already has, so
                // the bounds are set to its minimum size first.
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                searchIconText.setCompoundDrawables(null, icon, null, null);
                searchIconText.setTextColor(ThemeColors.textColorPrimary);
            }
        }
        hintText.setTextColor(ThemeColors.disabledColor);
        // Each section's title and More button take the accent color. A section is skipped if
        // either view is null.
        if (moreArtistsButton != null && artistTitle != null) {
            moreArtistsButton.setTextColor(normalColor);
            artistTitle.setTextColor(normalColor);
        }
        if (moreTracksButton != null && trackTitle != null) {
            moreTracksButton.setTextColor(normalColor);
            trackTitle.setTextColor(normalColor);
        }

        if (moreAlbumsButton != null && albumTitle != null) {
            moreAlbumsButton.setTextColor(normalColor);
            albumTitle.setTextColor(normalColor);
        }

        if (morePlaylistsButton != null && playlistTitle != null) {
            morePlaylistsButton.setTextColor(normalColor);
            playlistTitle.setTextColor(normalColor);
        }

    }

    /**
     * Inflates and sets up the views only the first time. When the view is requested again, the
     * cached rootView is returned as it is, with its typed text, visible sections and adapter
     * data. Because inflate gets a null parent, the layout's root has no container-based layout
     * params applied here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_search, null);
            initViews();
            bindListeners();
            applyTheme();
        }

        return rootView;
    }

    /**
     * Dismisses the soft keyboard so it does not stay open over whatever is shown next.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideKeyboard();
    }

    /**
     * Reacts only to TYPE_FRAGMENT_HIDE menu messages. The track list refresh is posted through
     * handler so notifyDataSetChanged runs on that handler's thread, not on the thread that
     * delivered the notification. When handler is null the message is ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject receivedData = (MessageMenuObject) data;
            MessageMenuType theType = receivedData.getType();

            if (theType == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (trackAdapter != null) {
                            trackAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * Hides the results container first, so rows from the previous keyword stay hidden until a
     * valid reply for the new one arrives. Otherwise the keyword is URL-encoded, the four flags
     * are reset, and one request per category is sent with a limit of 4. Each reply returns the
     * encoded key, which the handler decodes to compare with the input.
     */
    private void performSearch(String keyword) {
        resultLayout.setVisibility(View.GONE);
        if (StringUtils.isEmpty(keyword)) {
            artistAdapter.setData(null);
            albumAdapter.setData(null);
            // The cast picks the List overload of setData; a bare null would match more than one
            // overload.
            trackAdapter.setData((List<RhapsodyTrack>) null);
            playlistAdapter.setData(null);
        } else {

            if (searchCallback == null) {
                searchCallback = new SearchResultHandler();
            }

            // Example: "a b" is encoded as "a+b", and URLDecoder in the handler turns it back into
            // "a b" for the comparison with the input text.
            String searchKey = URLEncoder.encode(keyword);
            hasArtistResults = false;
            hasTrackResults = false;
            hasAlbumResults = false;
            hasPlaylistResults = false;
            // These category strings must match the ones checked in SearchResultHandler and in the
            // list click listeners, or replies and clicks for that category are ignored.
            int searchLimit = 4;
            String artistType = "artist";
            NapsterApi.search(searchLimit, searchKey, artistType, searchCallback);
            String trackType = "track";
            NapsterApi.search(searchLimit, searchKey, trackType, searchCallback);
            String albumType = "album";
            NapsterApi.search(searchLimit, searchKey, albumType, searchCallback);
            String playlistType = "playlist";
            NapsterApi.search(searchLimit, searchKey, playlistType, searchCallback);
        }
    }

    /**
     * Shows the delete button only while there is text to delete.
     */
    private void updateDeleteButton(String keyword) {
        if (StringUtils.isEmpty(keyword)) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example: typing abc shows the localized searching text followed by 'abc' in single quotes.
     * The banner stays until the first valid reply hides it.
     */
    private void updateSearchingState(String keyword) {
        if (StringUtils.isEmpty(keyword)) {
            searchingLayout.setVisibility(View.GONE);
        } else {
            String str_searching=SkinResources.getString(WAApplication.appInstance, 0, "napster_Searching");
            loadingText.setText(str_searching+"\'" + keyword + "\'");
            searchingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the hint on any change, empty or not. Nothing in this class makes it visible again.
     */
    private void hideHint(String keyword) {
        hintLayout.setVisibility(View.GONE);
    }

    /**
     * Passes the raw input text, not the encoded form, plus a numeric type taken from
     * clickListener: 0 for artists, 1 for tracks, 2 for albums and 3 for playlists. Nothing
     * happens on empty input. The new fragment goes into the R.id.vfrag container through
     * addFragment.
     */
    private void openMoreResults(int status) {
        String keyword = searchInput.getText().toString();
        if (StringUtils.isEmpty(keyword)) {
            return;
        }

        FragRhapsodySearchMore fragment = new FragRhapsodySearchMore();
        fragment.setKeyword(keyword);
        fragment.setSearchType(status);

        addFragment(getActivity(), R.id.vfrag, fragment, true);
    }

    //*****************************************************************
    // Inner classes, event listeners
    //*****************************************************************
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Dispatches by view identity. Cancel calls SearchCancelHelper.setLoading with false and
        // then navigates back. Delete empties the input, and through the TextWatcher that hides
        // the delete button and the results and clears the adapters.
        @Override
        public void onClick(View v) {
            if (v == cancelButton) {
                SearchCancelHelper.setLoading(getActivity(), false, 0, null);
                FragmentNavigator.goBack(getActivity());
            } else if (v == deleteButton) {
                searchInput.setText("");
            } else if (v == moreArtistsButton) {
                openMoreResults(0);
            } else if (v == moreTracksButton) {
                openMoreResults(1);
            } else if (v == moreAlbumsButton) {
                openMoreResults(2);
            } else if (v == morePlaylistsButton) {
                openMoreResults(3);
            }
        }
    };

    /**
     * A single instance serves all four categories. Each reply carries its category and the
     * encoded key it was sent with. It updates only that category's section, then recomputes the
     * empty view from all four flags.
     */
    class SearchResultHandler implements SearchCallback {
        @Override
        public void onSuccess(List result, String category, String key) {
            String keyword = URLDecoder.decode(key);

            // A response is used only if its decoded key still equals the current input; replies
            // for an older keyword return without touching the layouts, the adapters or the
            // result flags. Example: typing "ab" fires searches for "a" and "ab", and a late "a"
            // reply is dropped here.
            boolean valid = keyword.equals(searchInput.getText().toString());
            if (!valid) {
                return;
            }

            // The first valid reply of any category hides the searching banner and shows the
            // results container; later replies for the same keyword repeat this with no further
            // change.
            searchingLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);

            // A null list and an empty list both count as no result, and the section is hidden.
            boolean hasResultForCurrentCategory = ((result != null) && (result.size() > 0));
            if (category.equals("artist")) {
                hasArtistResults = hasResultForCurrentCategory;
                artistsResultLayout.setVisibility((hasArtistResults) ? View.VISIBLE : View.GONE);
                // Example: with the request limit of 4, a reply of 3 or 4 items shows More, while
                // 1 or 2 items make the button invisible but keep its space in the layout.
                moreArtistsButton.setVisibility((result == null || result.size() >= 3) ? View.VISIBLE : View.INVISIBLE);
                artistAdapter.setData(result);
            } else if (category.equals("track")) {
                hasTrackResults = hasResultForCurrentCategory;

                tracksResultLayout.setVisibility((hasTrackResults) ? View.VISIBLE : View.GONE);
                moreTracksButton.setVisibility((result == null || result.size() >= 3) ? View.VISIBLE : View.INVISIBLE);
                trackAdapter.setData(result);
            } else if (category.equals("album")) {
                hasAlbumResults = hasResultForCurrentCategory;
                albumsResultLayout.setVisibility((hasAlbumResults) ? View.VISIBLE : View.GONE);
                moreAlbumsButton.setVisibility((result == null || result.size() >= 3) ? View.VISIBLE : View.INVISIBLE);
                albumAdapter.setData(result);
            } else if (category.equals("playlist")) {
                hasPlaylistResults = hasResultForCurrentCategory;

                playlistsResultLayout.setVisibility((hasPlaylistResults) ? View.VISIBLE : View.GONE);
                morePlaylistsButton.setVisibility((result == null || result.size() >= 3) ? View.VISIBLE : View.INVISIBLE);
                playlistAdapter.setData(result);
            }

            // Flags of categories that have not answered yet are still false from performSearch.
            // An early empty reply can therefore show the no-result message, which a later
            // non-empty reply for another category removes.
            if (!hasArtistResults && !hasTrackResults && !hasAlbumResults && !hasPlaylistResults) {
                showEmptyView(rootView, true, SkinResources.getString(WAApplication.appInstance, 0, "napster_NO_Result"));
            }else{
                showEmptyView(rootView, false, null);
            }
        }

        @Override
        public void onFailure(Throwable error, String category) {
            searchingLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);

            if (category.equals("artist")) {
                hasArtistResults = false;
                artistsResultLayout.setVisibility(View.GONE);
                artistAdapter.setData(null);
            } else if (category.equals("track")) {
                hasTrackResults = false;
                tracksResultLayout.setVisibility(View.GONE);
                // Same overload-selecting cast as in performSearch.
                trackAdapter.setData((List<RhapsodyTrack>) null);
            } else if (category.equals("album")) {
                hasAlbumResults = false;
                albumsResultLayout.setVisibility(View.GONE);
                albumAdapter.setData(null);
            } else if (category.equals("playlist")) {
                hasPlaylistResults = false;
                playlistsResultLayout.setVisibility(View.GONE);
                playlistAdapter.setData(null);
            }

            if (!hasArtistResults && !hasTrackResults && !hasAlbumResults && !hasPlaylistResults) {
                showEmptyView(rootView, true, SkinResources.getString(WAApplication.appInstance, 0, "napster_NO_Result"));
            }else{
                showEmptyView(rootView, false, null);
            }
        }
    }

    /**
     * The category is fixed per list when the listeners are bound. Each click reads the row from
     * that adapter's current data, so a click always opens the item now displayed at that
     * position.
     */
    private class ResultItemClickListener implements AdapterView.OnItemClickListener {
        private String category;

        public ResultItemClickListener(String cat) {
            category = cat;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (category.equals("artist")) {
                List<RhapsodyArtist> list = artistAdapter.getData();
                // A null or empty list, or a position outside it, returns without navigating.
                if (list == null || list.size() == 0 || position < 0 || position >= list.size()) {
                    return;
                }

                RhapsodyArtist artist = list.get(position);
                FragRhapsodyArtistDetail fragment = new FragRhapsodyArtistDetail();
                fragment.setArtist(artist);

                addFragment(getActivity(), R.id.vfrag, fragment, true);
            } else if (category.equals("track")) {
                List<RhapsodyTrack> list = trackAdapter.getData();
                if (list == null || list.size() == 0 || position < 0 || position >= list.size()) {
                    return;
                }

                RhapsodyTrack track = list.get(position);
                // A track opens its album's detail page with the tapped track chosen by id; tracks
                // with no album are ignored.
                if (track.album == null) {
                    return;
                }

                FragRhapsodyAlbumDetail fragment = new FragRhapsodyAlbumDetail();
                fragment.setSelectedTrackId(track.id);
                fragment.setAlbum(track.album);

                addFragment(getActivity(), R.id.vfrag, fragment, true);
            } else if (category.equals("album")) {
                List<RhapsodyAlbum> list = albumAdapter.getData();
                if (list == null || list.size() == 0 || position < 0 || position >= list.size()) {
                    return;
                }

                RhapsodyAlbum album = list.get(position);
                FragRhapsodyAlbumDetail fragment = new FragRhapsodyAlbumDetail();
                fragment.setAlbum(album);

                addFragment(getActivity(), R.id.vfrag, fragment, true);
            } else if (category.equals("playlist")) {
                List<Playlist> list = playlistAdapter.getData();
                if (list == null || list.size() == 0 || position < 0 || position >= list.size()) {
                    return;
                }

                Playlist playlist = list.get(position);
                // A playlist opens its track list page, added on top of the same container as the
                // other detail pages.
                FragRhapsodyPlaylistTracks fragment = new FragRhapsodyPlaylistTracks();
                fragment.setPlaylist(playlist);
                addFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        }
    }
}
