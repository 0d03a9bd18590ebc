/*
 * Builds the radio.net home page: previews for editor picks, top 100, podcasts, genres, topics,
 * countries, languages and cities, each filled by its own asynchronous loader callback.
 * onCreateView inflates the layout once, then runs initViews, bindListeners and onViewsReady in
 * that order; bindListeners may push a login screen and then starts every load. The editor picks,
 * top 100 and podcasts callbacks count down pendingRequests so the loading dialog closes when
 * those three are done, and a six-second timer closes it in any case. Tapping a header link or a
 * row pushes a new fragment into R.id.vfrag and hides this one. As an Observer of
 * AlbumInfoManager, the fragment refreshes its adapters when play status or menu messages arrive.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.adapter.content.ContentListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.dialog.LoadingDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragGenreType;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragRadiodeLogin;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragSearchMain;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragTypeSeeall;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioConstants;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioDataTypes;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.pagesmsccontent.radionet.model.LoginStatus;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioRequestCodes;
import com.galsaza.view.pagesmsccontent.radionet.support.PlaylistAdapter;
import com.galsaza.view.pagesmsccontent.radionet.util.RadioNetPrefs;
import com.galsaza.view.pagesmsccontent.radionet.items.RadioAdapter;
import com.galsaza.view.pagesmsccontent.radionet.items.RadioItemStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Registered as an observer of AlbumInfoManager in onCreateView and removed in onDestroy, so
 * update receives messages only between those two calls.
 */
public class FragRadionetMain extends FragTabRadioNetBase implements Observer {

    /**
     * Set in onCreateView before initViews runs, so the RadioAdapters built there, RadioNetPrefs
     * in bindListeners and runOnUiThread in update all get a non-null activity.
     */
    Activity activity;
    /**
     * Counts outstanding loads that hold the loading dialog open. showLoading resets it to 3, and
     * onRequestFinished decrements it from the editor picks, top 100 and podcasts callbacks, one
     * count per section.
     */
    int pendingRequests = 3;

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleText = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment. It
     * carries the top 100 refresh, the album refresh on menu-hide messages and the six-second
     * dialog timeout.
     */
    private Handler handler20 = new Handler();

    // Genres
    private TextView genresHeader = null;
    private TextView genresMore = null;
    private ExpendGridView genresGrid = null;

    // Topics
    private TextView topicsHeader = null;
    private TextView topicsMore = null;

    // Local Stations list
    private TextView localStationsHeader = null;
    private TextView countriesHeader = null;
    private TextView languagesHeader = null;
    private TextView citiesHeader = null;
    private ExpendListView localStationsList = null;

    // topics
    private ExpendGridView topicsGrid = null;

    // Editor Picks
    private TextView editorPicksHeader = null;
    private TextView editorPicksMore = null;
    private ExpendListView editorPicksList = null;
    private TextView emptyText = null;

    private TextView top100Header = null;
    private TextView top100SeeAll = null;
    private ExpendListView top100List = null;

    private TextView podcastsHeader = null;
    private TextView podcastsSeeAll = null;
    private ExpendListView podcastsList = null;

    private TextView emptyLocalText = null;

    private TextView countriesSeeAll = null;
    private TextView languagesSeeAll = null;
    private TextView citiesSeeAll = null;
    private TextView localStationsSeeAll = null;
    private ExpendGridView countriesGrid;
    private ExpendGridView languagesGrid;
    private ExpendGridView citiesGrid;

    /**
     * Each section keeps two lists. The All list is what the loader returned and is handed to the
     * see-all screens. The Preview list holds at most the first three items, as a subList view of
     * the All list when that list is longer, and is what the adapter shows.
     */
    private List<RadioItem> editorPicksPreview = new ArrayList<>();
    private List<RadioItem> editorPicksAll = new ArrayList<>();
    private List<RadioItem> top100Preview = new ArrayList<>();
    private List<RadioItem> top100All = new ArrayList<>();

    /**
     * Replaced wholesale by the matching callbacks. The grid click listeners index into these
     * lists with the tapped position, so a list must be the same one the adapter was last given.
     */
    private List<RadioItem> genresItems = new ArrayList<>();
    private List<RadioItem> topicsItems = new ArrayList<>();

    private List<RadioItem> countriesItems = new ArrayList<>();
    private List<RadioItem> languagesItems = new ArrayList<>();
    private List<RadioItem> citiesItems = new ArrayList<>();

    private List<RadioItem> podcastsPreview = new ArrayList<>();
    private List<RadioItem> podcastsAll = new ArrayList<>();

    private List<RadioItem> localStationsPreview = new ArrayList<>();
    private List<RadioItem> localStationsAll = new ArrayList<>();

    /**
     * Created in initViews and used for top 100 and podcasts, the two loads that go through an
     * instance. The other sections call static loader methods.
     */
    RadioDataLoader radioService;

    /**
     * Built in initViews. bindListeners gives it albumTracksListener, and update refreshes it when
     * a fragment-hide menu message arrives.
     */
    private ContentListAdapter albumAdapter = null;

    // editor Picks Adapter
    RadioAdapter editorPicksAdapter;
    // top 100 Adapter
    RadioAdapter top100Adapter = null;

    PlaylistAdapter genresAdapter = null;
    PlaylistAdapter topicsAdapter = null;

    PlaylistAdapter countriesAdapter;
    PlaylistAdapter languagesAdapter;
    PlaylistAdapter citiesAdapter;

    RadioAdapter localStationsAdapter = null;

    RadioAdapter podcastsAdapter;

    /**
     * Read and written only inside the UI-thread runnable of showLoadingDialog. It is null
     * whenever no dialog has been created or the last one was dismissed there.
     */
    LoadingDialog loadingDialog = null;
    ContentListAdapter.TracksLoadListener albumTracksListener = new ContentListAdapter.TracksLoadListener() {

        @Override
        public void onTracksLoaded(int pos, List<TiDalTracksBaseItem> playlist) {
            // A null or empty playlist changes nothing, so the track controls stay in whatever
            // state they already had.
            if (playlist != null && playlist.size() > 0) {
                List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
                int trackCount = playlist.size();
                for (int index=0; index<trackCount; index++) {
                    AlbumInfo albumInfo = TiDalTracksBaseItem.covert2AlbumInfo(playlist.get(index));
                    // Tracks that convert to null are dropped, so positions in albumList can
                    // differ from those in playlist.
                    if (albumInfo!=null) {
                        albumList.add(albumInfo);
                    }
                }
                // Example: five tracks, one of which converts to null, give a four-item album list
                // passed along with the original pos. The list is set before the menu is built,
                // the buttons are enabled and the track views are updated.
                setAlbumList(albumList, pos);
                setLoadingState(false);
                buildOptionMenu();
                setPlayAllEnabled(true);
                setShuffleEnabled(true);
                setOptionsEnabled(true);
                updateTrackViews();
                // The options popup is anchored to the podcasts list view.
                showOptionsPopup(podcastsList);
            }
        }
    };

    /**
     * Attached to the four RadioAdapters in onViewsReady. A tap hands the whole list and the
     * tapped index to the RadioItemStore singleton to play, and the success and failure results
     * are ignored.
     */
    RadioAdapter.AdapterItemClickListener radioItemListener = new RadioAdapter.AdapterItemClickListener() {

        @Override
        public void onItemClick(int position, List<RadioItem> playlist) {
            // The list passed in is the adapter's own data, so playback can move through the rest
            // of that section from the tapped position.
            RadioItemStore.getInstance(activity).play(
                    playlist,
                    position,
                    new ServiceCallback() {
                        @Override
                        public void onSuccess(Map result) {

                        }
                        @Override
                        public void onFailure(Throwable throwable) {

                        }
                    });
        }
    };


    /**
     * Matches the clicked view by identity against the fields that initViews assigned, so this
     * listener only works after initViews has run. A view that matches no branch does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (view == moreButton) {
                // Each branch adds the new screen to R.id.vfrag and then hides this fragment
                // instead of removing it. rootView and the loaded lists stay in memory, and
                // onCreateView reuses them when this fragment comes back.
                FragSearchMain frag = new FragSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), FragRadionetMain.this);
            } else if (view == genresMore) {
                FragTypeSeeall frag = new FragTypeSeeall();
                String title = SkinResources.getString("radionet_Genres");
                // The type see-all screen gets only a section constant and a title, with a null
                // item. The station, top 100 and podcast see-all screens instead receive the full
                // lists loaded here.
                frag.setData(RadioNetConstants.GENRES,null, title);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), FragRadionetMain.this);
            } else if (view == topicsMore) {
                FragTypeSeeall frag = new FragTypeSeeall();
                String title = SkinResources.getString("radionet_Topics");
                frag.setData(RadioNetConstants.TOPICS,null, title);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), FragRadionetMain.this);
            } else if (view == localStationsSeeAll) {
                // Passes localStationsAll, the complete list rather than the three-item preview.
                FragEditorsPicksAll frag = new FragEditorsPicksAll();
                String title = SkinResources.getString("radionet_Local_Stations");
                frag.setItems(localStationsAll, title, RadioDataTypes.STATIONS);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), FragRadionetMain.this);
            } else if (view == countriesSeeAll) {
                FragTypeSeeall frag = new FragTypeSeeall();
                String title = SkinResources.getString("radionet_Countries");
                frag.setData(RadioNetConstants.COUNTRIES,null, title);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), FragRadionetMain.this);
            } else if (view == languagesSeeAll) {
                FragTypeSeeall frag = new FragTypeSeeall();
                String title = SkinResources.getString("radionet_Languages");
                frag.setData(RadioNetConstants.LANGUAGES,null, title);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), FragRadionetMain.this);
            } else if (view == citiesSeeAll) {
                FragTypeSeeall frag = new FragTypeSeeall();
                String title = SkinResources.getString("radionet_Cities");
                frag.setData(RadioNetConstants.CITIES,null, title);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), FragRadionetMain.this);
            } else if (view == editorPicksMore) {
                FragEditorsPicksAll frag = new FragEditorsPicksAll();
                String title = SkinResources.getString("radionet_Editor_s_Picks");
                frag.setItems(editorPicksAll, title, RadioDataTypes.STATIONS);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), FragRadionetMain.this);
            } else if (view == top100SeeAll) {
                FragTop100All frag = new FragTop100All();
                String title = SkinResources.getString("radionet_Top_100_on_radio_net");
                // Top 100 and podcasts are passed the "tracks" type string, while editor picks and
                // local stations use RadioDataTypes.STATIONS.
                frag.setItems(top100All, title, "tracks");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), FragRadionetMain.this);
            } else if (view == podcastsSeeAll) {
                FragPodcastsAll frag = new FragPodcastsAll();
                String title = SkinResources.getString("radionet_Podcasts");
                frag.setItems(podcastsAll, title, "tracks");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), FragRadionetMain.this);
            }
        }
    };

    public FragRadionetMain() {
        // local stations callback: built here but not kept or passed to a loader
        new RadioDataLoader.RadioLoadCallback() {

            @Override
            public void onLoaded(String queryString, int page, List<RadioItem> stations) {
                // Example: with five stations the preview is a view of items 0 to 2 and See all is
                // shown; with three stations the preview is the whole list and See all is hidden;
                // with none, the empty text replaces the list.
                localStationsAll = stations;
                if (stations.size() > 3)
                    localStationsPreview = stations.subList(0, 3);
                else
                    localStationsPreview = stations;

                if(stations.size() == 0) {
                    emptyLocalText.setVisibility(View.VISIBLE);
                    localStationsList.setVisibility(View.GONE);
                    localStationsSeeAll.setVisibility(View.GONE);

                } else {
                    emptyLocalText.setVisibility(View.GONE);
                    localStationsList.setVisibility(View.VISIBLE);

                    if (stations.size() > 3) {
                        localStationsSeeAll.setVisibility(View.VISIBLE);
                    } else {
                        localStationsSeeAll.setVisibility(View.GONE);
                    }
                }

                // The adapter is always given the preview list, even when it is empty, so stale
                // rows from an earlier load are cleared.
                localStationsAdapter.setData(localStationsPreview);
                localStationsAdapter.notifyDataSetChanged();

            }

            @Override
            public void onPageLoaded(String queryString, int page, int maxRows, List<RadioItem> stations) {

            }

            @Override
            public void onError(Throwable error) {
                // On error the list is hidden and the empty message is shown, while the See all
                // link keeps its earlier visibility.
                emptyLocalText.setVisibility(View.VISIBLE);
                localStationsList.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Expects rootView to be inflated already, since every lookup here goes through it.
     * onCreateView calls this only after inflating.
     */
    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();

        backButton = (Button) rootView.findViewById(R.id.vback);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        // The more button is shown on this page, and clickListener opens the search screen from
        // it.
        moreButton.setVisibility(View.VISIBLE);
        initPageView(rootView);

        // The title is a fixed literal, while every other label on the page is read from
        // SkinResources.
        titleText.setText("radio.net");

        genresHeader = (TextView)rootView.findViewById(R.id.grounp_playlists);
        genresMore = (TextView) rootView.findViewById(R.id.vmore_playlists);
        genresGrid = (ExpendGridView) rootView.findViewById(R.id.vgrid_genres);

        topicsGrid = (ExpendGridView) rootView.findViewById(R.id.vgrid_albums);

        // Local Stations
        countriesGrid = (ExpendGridView)rootView.findViewById(R.id.grid_countries);
        localStationsList = (ExpendListView)rootView.findViewById(R.id.grid_local_stations);
        languagesGrid = (ExpendGridView)rootView.findViewById(R.id.grid_languages);
        citiesGrid = (ExpendGridView)rootView.findViewById(R.id.grid_cities);
        emptyLocalText = (TextView)rootView.findViewById(R.id.empty_local);

        editorPicksList = (ExpendListView)rootView.findViewById(R.id.listview_editor_picks);

        genresAdapter = new PlaylistAdapter(getActivity(), "playlists", 100);
        genresGrid.setAdapter(genresAdapter);
        topicsAdapter = new PlaylistAdapter(getActivity(), "playlists", 100);
        topicsGrid.setAdapter(topicsAdapter);

        countriesAdapter = new PlaylistAdapter(getActivity(), "playlists", 100);
        languagesAdapter = new PlaylistAdapter(getActivity(), "playlists", 100);
        citiesAdapter = new PlaylistAdapter(getActivity(), "playlists", 100);

        // Station adapters take the activity field, which onCreateView assigned just before
        // calling initViews. The playlist adapters above use getActivity instead.
        localStationsAdapter = new RadioAdapter(activity, 200);

        countriesGrid.setAdapter(countriesAdapter);
        languagesGrid.setAdapter(languagesAdapter);
        citiesGrid.setAdapter(citiesAdapter);
        localStationsList.setAdapter(localStationsAdapter);

        topicsHeader = (TextView)rootView.findViewById(R.id.grounp_albums);
        topicsMore = (TextView) rootView.findViewById(R.id.vmore_albums);

        countriesSeeAll = (TextView)rootView.findViewById(R.id.see_all_country);
        languagesSeeAll = (TextView)rootView.findViewById(R.id.see_all_languages);
        citiesSeeAll = (TextView)rootView.findViewById(R.id.see_all_cities);
        localStationsSeeAll = (TextView)rootView.findViewById(R.id.see_all_localstation);

        localStationsHeader = (TextView)rootView.findViewById(R.id.grounp_albums2);
        countriesHeader = (TextView)rootView.findViewById(R.id.grounp_albums3);
        languagesHeader = (TextView)rootView.findViewById(R.id.grounp_albums4);
        citiesHeader = (TextView)rootView.findViewById(R.id.grounp_albums5);

        editorPicksHeader = (TextView)rootView.findViewById(R.id.grounp_tracks);
        top100Header = (TextView)rootView.findViewById(R.id.grounp_tracks2);
        podcastsHeader = (TextView)rootView.findViewById(R.id.grounp_tracks3);

        editorPicksMore = (TextView) rootView.findViewById(R.id.vmore_tracks);
        top100SeeAll = (TextView)rootView.findViewById(R.id.see_all_top100);
        podcastsSeeAll = (TextView)rootView.findViewById(R.id.see_all_podcast);

        podcastsList = (ExpendListView)rootView.findViewById(R.id.grid_podcasts);
        top100List = (ExpendListView) rootView.findViewById(R.id.listview_top);
        albumAdapter = new ContentListAdapter(getActivity(), 10);

        podcastsAdapter = new RadioAdapter(activity, 20);
        podcastsList.setAdapter(podcastsAdapter);
        top100Adapter = new RadioAdapter(activity, 20);
        top100List.setAdapter(top100Adapter);
        editorPicksAdapter = new RadioAdapter(activity, 200);
        editorPicksList.setAdapter(editorPicksAdapter);

        emptyText = (TextView) rootView.findViewById(R.id.emtpy_textview);
        emptyText.setText(SkinResources.getString("radionet_No_Result"));

        // The loader must exist before bindListeners, which calls loadTop100 and loadPage on it
        // straight after this method returns.
        radioService = new RadioDataLoader();


        // All section titles and See all labels are read from SkinResources keys, so the text
        // follows the current skin.
        editorPicksHeader.setText(SkinResources.getString("radionet_Editor_s_Picks"));
        top100Header.setText(SkinResources.getString("radionet_Top_100_on_radio_net"));
        podcastsHeader.setText(SkinResources.getString("radionet_Podcasts"));
        genresHeader.setText(SkinResources.getString("radionet_Genres"));
        topicsHeader.setText(SkinResources.getString("radionet_Topics"));
        localStationsHeader.setText(SkinResources.getString("radionet_Local_Stations"));
        countriesHeader.setText(SkinResources.getString("radionet_Countries"));
        languagesHeader.setText(SkinResources.getString("radionet_Languages"));
        citiesHeader.setText(SkinResources.getString("radionet_Cities"));


        editorPicksMore.setText(SkinResources.getString("radionet_See_all__"));
        top100SeeAll.setText(SkinResources.getString("radionet_See_all__"));
        genresMore.setText(SkinResources.getString("radionet_See_all__"));
        topicsMore.setText(SkinResources.getString("radionet_See_all__"));
        localStationsSeeAll.setText(SkinResources.getString("radionet_See_all__"));
        countriesSeeAll.setText(SkinResources.getString("radionet_See_all__"));
        languagesSeeAll.setText(SkinResources.getString("radionet_See_all__"));
        citiesSeeAll.setText(SkinResources.getString("radionet_See_all__"));
        podcastsSeeAll.setText(SkinResources.getString("radionet_See_all__"));

        // The empty-state text is set here once, and the local station callbacks only toggle its
        // visibility.
        emptyLocalText.setText(SkinResources.getString("radionet_There_are_no_local_stations_available_"));
    }



    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        genresMore.setOnClickListener(clickListener);
        topicsMore.setOnClickListener(clickListener);

        countriesSeeAll.setOnClickListener(clickListener);
        editorPicksMore.setOnClickListener(clickListener);
        top100SeeAll.setOnClickListener(clickListener);
        podcastsSeeAll.setOnClickListener(clickListener);
        languagesSeeAll.setOnClickListener(clickListener);
        citiesSeeAll.setOnClickListener(clickListener);
        localStationsSeeAll.setOnClickListener(clickListener);
        // bind the item Click listeners
        editorPicksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                openStationDetail(pos, editorPicksPreview);
            }
        });

        top100List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                openStationDetail(pos, top100Preview);
            }
        });

        podcastsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Podcast rows open the podcast detail screen, while the other station lists open
                // the station detail screen.
                openPodcastDetail(pos, podcastsPreview);
            }
        });

        albumAdapter.setTracksLoadListener(albumTracksListener);

        // Grid clicks pass a section constant and the full items list for that section to
        // openGenreType.
        genresGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                openGenreType(RadioNetConstants.GENRES, pos, genresItems);
            }
        });

        topicsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                openGenreType(RadioNetConstants.TOPICS, pos, topicsItems);
            }
        });

        languagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                openGenreType(RadioNetConstants.LANGUAGES, pos, languagesItems);
            }
        });

        countriesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                openGenreType(RadioNetConstants.COUNTRIES, pos, countriesItems);
            }
        });

        citiesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                openGenreType(RadioNetConstants.CITIES, pos, citiesItems);
            }
        });

        localStationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                openStationDetail(pos, localStationsPreview);
            }
        });

        // Open login screen if necessary
        String loginState = RadioNetPrefs.getLoginStatus(activity);
        // The login screen is pushed unless the stored status is logged in, anonymous or skipped.
        // This fragment is not hidden here, so the login screen is added above it while the loads
        // below still start.
        if (!loginState.equals(LoginStatus.LOGGED_IN)
                && !loginState.equals(LoginStatus.ANONYMOUS)
                && !loginState.equals(LoginStatus.SKIPPED)) {
            FragRadiodeLogin f = new FragRadiodeLogin();
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
        }

        // fetch data for all sections
        showLoading();
        // showLoading runs before any load starts, so pendingRequests is back at 3 before the
        // first callback can decrement it.
        RadioDataLoader.loadEditorPicks(editorPicksCallback);
        radioService.loadTop100(top100Callback, 3);

        RadioDataLoader.loadGenres(genresCallback);
        RadioDataLoader.loadTopics(topicsCallback);
        RadioDataLoader.loadCountries(countriesCallback);
        RadioDataLoader.loadLanguages(languagesCallback);
        RadioDataLoader.loadCities(citiesCallback);
        // Podcasts are loaded as a page, so their results arrive in onPageLoaded rather than
        // onLoaded, which is why podcastsCallback does its work there.
        radioService.loadPage(RadioConstants.PODCASTS, "1", 1, podcastsCallback);

    }

    RadioDataLoader.RadioLoadCallback editorPicksCallback = new RadioDataLoader.RadioLoadCallback() {
        @Override
        public void onLoaded(String queryString, int max, List<RadioItem> stations) {
            // The request is counted as finished before the empty check, so an empty or null
            // result still lets the loading dialog close.
            onRequestFinished();

            if(stations == null || stations.size() <= 0) {
                return;
            }

            // Example: ten stations make the preview a view of items 0 to 2, while See all later
            // passes all ten to FragEditorsPicksAll.
            editorPicksAll = stations;

            // Display only the first three items
            if (stations.size() > 3)
                editorPicksPreview = stations.subList(0, 3);
            else
                editorPicksPreview = stations;

            editorPicksAdapter.setData(editorPicksPreview);
            editorPicksAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPageLoaded(String queryString, int page, int maxRows, List<RadioItem> stations) {
        }

        @Override
        public void onError(Throwable error) {
            onRequestFinished();
        }
    };

    RadioDataLoader.RadioLoadCallback top100Callback = new RadioDataLoader.RadioLoadCallback() {
        // A field of this anonymous class, so the count carries across every retry made through
        // this callback and is never reset.
        int retryCount = 0;
        @Override
        public void onLoaded(String queryString, int page, List<RadioItem> stations) {
            onRequestFinished();
            if(stations==null || stations.size()<=0){
                return;
            }

            top100All = stations;

            if (stations.size() > 3)
                top100Preview = stations.subList(0, 3);
            else
                top100Preview = stations;

            top100Adapter.setData(top100Preview);
            // The data is set right away, but the redraw is posted through handler20 so it runs on
            // that handler's thread.
            handler20.post(new Runnable() {
                @Override
                public void run() {
                    top100Adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onPageLoaded(String queryString, int page, int maxRows, List<RadioItem> stations) {

        }

        @Override
        public void onError(Throwable error) {
            // retry a few times before giving up
            if(retryCount <= 3) {
                retryCount++;
                // Passing this sends the retry's result back to the same callback, which shares
                // the same retryCount.
                radioService.loadTop100(this, 3);
            } else {
                onRequestFinished();
            }
        }

    };

    /**
     * Only onPageLoaded is used, because loadPage in bindListeners reports through that method.
     */
    RadioDataLoader.RadioLoadCallback podcastsCallback = new RadioDataLoader.RadioLoadCallback() {

        @Override
        public void onLoaded(String artist, int page, List<RadioItem> stations) {
        }

        @Override
        public void onPageLoaded(String station, int page, int totalSize, List<RadioItem> stations) {
            // Counted before the empty check, just as for editor picks, so an empty page still
            // counts toward closing the dialog.
            onRequestFinished();
            if(stations==null || stations.size()<=0){
                return;
            }

            podcastsAll = stations;

            if (stations.size() > 3)
                podcastsPreview = stations.subList(0, 3);
            else
                podcastsPreview = stations;

            podcastsAdapter.setData(podcastsPreview);
            podcastsAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(Throwable error) {
            onRequestFinished();
        }
    };

    // Called each time a request is finished; hides the loading dialog once all three have finished
    void onRequestFinished() {
        // Pre-decrement: with a count of 3 the calls leave 2, 1 and then 0, and only the call that
        // reaches exactly zero closes the dialog.
        if((--pendingRequests) == 0) {
            showLoadingDialog(getActivity(), false, null);
        }
    }

    /**
     * Called from onViewsReady, after the base class has finished its own view setup.
     */
    private void hideHeader() {
        rootView.findViewById(R.id.vheader).setVisibility(View.GONE);
    }

    /**
     * Genres, topics, countries, languages and cities do not count toward pendingRequests, so the
     * loading dialog never waits for them. Their onError is empty, which leaves a failed section
     * with no items.
     */
    RadioDataLoader.RadioLoadCallback genresCallback = new RadioDataLoader.RadioLoadCallback() {

        @Override
        public void onLoaded(String queryString, int page, List<RadioItem> stations){
            genresItems = stations;
            genresAdapter.setItems(genresItems);
            genresAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPageLoaded(String queryString, int page, int maxRows, List<RadioItem> stations) {

        }

        @Override
        public void onError(Throwable error) {

        }

    };

    RadioDataLoader.RadioLoadCallback topicsCallback = new RadioDataLoader.RadioLoadCallback() {

        @Override
        public void onLoaded(String queryString, int page, List<RadioItem> stations){
            // Returns before touching the adapter when handler20 is null.
            if(handler20==null)
                return;
            topicsItems = stations;
            topicsAdapter.setItems(topicsItems);
            topicsAdapter.notifyDataSetChanged();
        }


        @Override
        public void onPageLoaded(String queryString, int page, int maxRows, List<RadioItem> stations) {

        }
        @Override
        public void onError(Throwable error) {

        }
    };


    RadioDataLoader.RadioLoadCallback countriesCallback = new RadioDataLoader.RadioLoadCallback() {

        @Override
        public void onLoaded(String queryString, int page, List<RadioItem> stations){
            countriesItems = stations;
            countriesAdapter.setItems(countriesItems);
            countriesAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPageLoaded(String queryString, int page, int maxRows, List<RadioItem> stations) {

        }

        @Override
        public void onError(Throwable error) {

        }

    };


    RadioDataLoader.RadioLoadCallback languagesCallback = new RadioDataLoader.RadioLoadCallback() {

        @Override
        public void onLoaded(String queryString, int page, List<RadioItem> stations){
            languagesItems = stations;
            languagesAdapter.setItems(languagesItems);
            languagesAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPageLoaded(String queryString, int page, int maxRows, List<RadioItem> stations) {

        }

        @Override
        public void onError(Throwable error) {

        }

    };

    RadioDataLoader.RadioLoadCallback citiesCallback = new RadioDataLoader.RadioLoadCallback() {

        @Override
        public void onLoaded(String queryString, int page, List<RadioItem> stations){
            citiesItems = stations;
            citiesAdapter.setItems(citiesItems);
            citiesAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPageLoaded(String queryString, int page, int maxRows, List<RadioItem> stations) {

        }

        @Override
        public void onError(Throwable error) {

        }

    };


    public void setMainFragment(FragRadionetMain frag) {
    }

    /**
     * The base setup runs first, then the page header is hidden. The adapters get
     * radioItemListener, which starts playback, while the list views' own row listeners from
     * bindListeners open detail screens.
     */
    @Override
    public void onViewsReady() {
        super.onViewsReady();
        hideHeader();
        top100Adapter.setItemClickListener(radioItemListener);
        editorPicksAdapter.setItemClickListener(radioItemListener);
        podcastsAdapter.setItemClickListener(radioItemListener);
        localStationsAdapter.setItemClickListener(radioItemListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup vg,
                             Bundle savedInstanceState) {
        // The layout is inflated and set up only on the first call. Later calls return the same
        // view, so the observer registration, listeners and data loads happen once per fragment
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_radionet_main, null);
            // Registered before the views exist. update guards its adapter fields with null
            // checks, and the AlbumInfoMessage branch uses activity, which is assigned on the next
            // line.
            AlbumInfoManager.getInstance().addObserver(this);
            activity = getActivity();
            initViews();
            bindListeners();
            onViewsReady();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops update from running after destroy. The dialog call returns at once
        // if getActivity is already null.
        AlbumInfoManager.getInstance().deleteObserver(this);
        showLoadingDialog(getActivity(), false, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The length check guards the read of the first grant result.
        if(requestCode == RadioRequestCodes.LOCATION_PERMISSION && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject messageMenuObject = (MessageMenuObject) data;
            // When a fragment above this one is hidden, the album adapter is redrawn.
            if (messageMenuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler20==null)
                    return;
                handler20.post(new Runnable() {
                    @Override
                    public void run() {
                        if (albumAdapter != null)
                            albumAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
        if (data instanceof AlbumInfoMessage) {
            AlbumInfoMessage msg = (AlbumInfoMessage) data;
            // A change in play status redraws the top 100, editor picks and podcasts rows so they
            // reflect the current playback.
            if (msg.getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (top100Adapter != null)
                            top100Adapter.notifyDataSetChanged();

                        if (editorPicksAdapter != null)
                            editorPicksAdapter.notifyDataSetChanged();

                        if (podcastsAdapter != null)
                            podcastsAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    // Shows the loading dialog and hides it again after six seconds at the latest
    synchronized void showLoading() {
        showLoadingDialog(activity, true, SkinResources.getString("radionet_Loading____"));
        handler20.postDelayed(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog(getActivity(), false, null);
            }
        }, 6000);
        // The count is reset after the dialog and timer are set up, and before bindListeners
        // starts the loads that decrement it.
        pendingRequests = 3;
    }

    // Entry poins to detail screens
    private void openStationDetail(int pos, final List<RadioItem> playlist) {
        FragStationDetail frag = new FragStationDetail();
        frag.setRadioItem(playlist.get(pos), "playlists");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        FragmentNavigator.hideFragment(getActivity(), FragRadionetMain.this);
    }

    private void openPodcastDetail(int pos, final List<RadioItem> playlist) {
        FragPodcastDetail frag = new FragPodcastDetail();
        frag.setRadioItem(playlist.get(pos), "playlists");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        FragmentNavigator.hideFragment(getActivity(), FragRadionetMain.this);
    }


    /**
     * The chosen item and its title go to FragGenreType together with the section constant. Like
     * the other screens, it is added to R.id.vfrag before this fragment is hidden.
     */
    private void openGenreType(String type, int position, List<RadioItem> items) {
        FragGenreType frag = new FragGenreType();
        RadioItem item = items.get(position);

        frag.setData(type, item, item.title);
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        FragmentNavigator.hideFragment(getActivity(), FragRadionetMain.this);
    }

    public void showLoadingDialog(final Activity context, final boolean show, final String message) {
        // After the fragment detaches, getActivity returns null, and this return skips the dialog
        // change, for example when the timeout fires late or during onDestroy.
        if (context == null) return;

        if (WAApplication.appInstance.getApplicationContext() == null) return;

        // All dialog work runs on the UI thread, which is also the only place loadingDialog is
        // read or assigned.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (show) {
                        // A dialog already on screen is reused with a new message, so repeated
                        // show calls do not stack dialogs.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.setMessage(message);
                            return;
                        }
                        loadingDialog = new LoadingDialog(context);
                        loadingDialog.setMessage(message);
                        // The dialog cannot be dismissed by the user, so it closes only through
                        // the hide path here, reached from onRequestFinished, the timeout or
                        // onDestroy.
                        loadingDialog.setCanceledOnTouchOutside(false);
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                    } else  {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            // Clearing the field lets the next show create a fresh dialog, and a
                            // second hide does nothing.
                            loadingDialog = null;
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from showing or dismissing the dialog are printed and not
                    // rethrown, so the screen keeps running.
                    e.printStackTrace();
                }
            }
        });
    }
}
