/*
 * Builds the music service's home page as a fragment: a slide menu, a top-tracks tile, a featured
 * banner that rotates through three items, new-release and popular-artist tiles, and two genre
 * grids. After the activity is created, a delayed task requests each dataset that is still empty.
 * Each callback stores its list, draws its art or grid, sets its own loaded flag and calls
 * checkAllLoaded, which hides the loading overlay. Play actions build a NapsterSourceItem from a
 * search URL and then either start playback through PlayService or, in alarm mode, pass it to the
 * alarm picker activity. Logout goes through a confirm dialog and the shared ApiUrls.loggingOut
 * flag, which tells dismissPopupsAndDialogOnLogout whether this page started the logout.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.rhapsody.ApiUrls;
import com.galsaza.action.rhapsody.AlbumCallback;
import com.galsaza.action.rhapsody.ListCallback;
import com.galsaza.action.rhapsody.NapsterApi;
import com.galsaza.action.rhapsody.RhapsodyAccountManager;
import com.galsaza.action.rhapsody.RhapsodyActionManager;
import com.galsaza.action.rhapsody.RhapsodyDataManager;
import com.galsaza.adapter.rhapsody.GenreAdapter;
import com.galsaza.adapter.rhapsody.SlideMenuAdapter;
import com.galsaza.adapter.rhapsody.TagChildAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.rhapsody.FeaturedItem;
import com.galsaza.model.rhapsody.Genre;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyResult;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.service.PlayService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.dialog.AlertDialog2;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragRhapsodyMainContent extends FragRhapsodyBase {
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    RelativeLayout slideContent;
    private LinearLayout slideMenuLayout = null;
    private ListView slideMenuList = null;
    private SlideMenuAdapter slideMenuAdapter;
    private ImageView slideMenuButton = null;
    private TextView loginUsername = null;
    private TextView slideMenuLoginUsername = null;

    private RhapsodyGetUserInfoItem userInfo;

    private RelativeLayout listenerNetworkLayout;
    private ImageView listenerNetworkImage;
    private ImageButton listenerNetworkPlay;
    private TextView listenerNetworkTitle;

    private RelativeLayout featuredLayout;
    private ImageView featuredImage;
    private ImageButton featuredPlay;
    private TextView featuredHeading;
    private TextView featuredTitle;
    private TextView featuredViewMore;

    private RelativeLayout newForYouLayout;
    private ImageView newForYouImage;
    private TextView newForYouTitle;

    private RelativeLayout popularLayout;
    private ImageView popularImage;
    private TextView popularTitle;

    private LinearLayout browseGenresMoreLayout;
    private ExpendGridView browseGenresMoreGrid;
    private TextView browseGenresMoreTitle;

    private LinearLayout genresLayout;
    private ExpendGridView allGenresGrid;

    /**
     * One listener serves every clickable view and picks the action by comparing view identity. A
     * view that bindListeners never registers never reaches this method.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                onBack();
            } else if (view == moreButton) {
                // search
                FragRhapsodySearch frag = new FragRhapsodySearch();
                // Each navigation target is added on top of this page in the R.id.vfrag container
                // with the same final argument, so this fragment instance and its loaded data
                // remain in place underneath.
                FragRhapsodyBase.addFragment(getActivity(), R.id.vfrag, frag, true);
            } else if (view == slideMenuButton) {
                // The slide-menu button toggles the menu's visibility, so a second tap closes it.
                if (slideMenuLayout.getVisibility() == View.VISIBLE) {
                    slideMenuLayout.setVisibility(View.GONE);
                } else {
                    slideMenuLayout.setVisibility(View.VISIBLE);
                }
            } else if (view == slideMenuLayout) {
                // Taps on the menu's own root layout close it; taps on the list items are handled
                // by the item listener in bindListeners.
                slideMenuLayout.setVisibility(View.GONE);
            } else if (view == logoutView) {
                showLogoutConfirmDialog();
            } else if (view == listenerNetworkLayout || view == listenerNetworkPlay) {
                playListenerNetwork();
            } else if (view == featuredTitle) {
                openFeaturedDetail();
            } else if (view == featuredPlay) {
                playFeatured();
            } else if (view == featuredViewMore || view == featuredLayout) {
                FragRhapsodyFeatured frag = new FragRhapsodyFeatured();
                FragRhapsodyBase.addFragment(getActivity(), R.id.vfrag, frag, true);
            } else if (view == newForYouLayout) {
                FragRhapsodyNewReleases frag = new FragRhapsodyNewReleases();
                FragRhapsodyBase.addFragment(getActivity(), R.id.vfrag, frag, true);
            } else if (view == popularLayout) {
                FragRhapsodyPopular frag = new FragRhapsodyPopular();
                FragRhapsodyBase.addFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    };

    private AlertDialog2 logoutDialog = null;
    private TextView logoutView;

    /**
     * Beyond the base behaviour, closes any open logout confirmation and then shows the
     * account-in-use dialog. It does nothing once the fragment is detached, because every dialog
     * here needs the activity.
     */
    @Override
    protected void dismissPopupsAndDialog() {
        if (getActivity() == null) {
            return;
        }
        super.dismissPopupsAndDialog();
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }

        showLoginInUseDialog();
    }

    @Override
    protected void dismissPopupsAndDialogOnLogout() {
        if (getActivity() == null) {
            return;
        }
        super.dismissPopupsAndDialogOnLogout();

        // The flag is consumed here and reset to false, so only the one logout started by this
        // page's confirm button skips the logged-out dialog.
        if (ApiUrls.loggingOut) {
            ApiUrls.loggingOut = false;
            return;
        }

        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }

        // Reached when the flag was not set, so the user sees why the session ended before being
        // sent back to login.
        showLogoutDoneDialog();
    }

    /**
     * Requires initViews to have run, because every view assigned there is dereferenced here
     * without a null check.
     */
    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        slideMenuButton.setOnClickListener(clickListener);
        logoutView.setOnClickListener(clickListener);
        slideMenuLayout.setOnClickListener(clickListener);
        slideMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions include the header added in initViews, so the header count is
                // subtracted to get an adapter index. For example, with one header, list position
                // 1 becomes index 0 (My Music). A negative result means the header itself was
                // tapped.
                int headerCount = slideMenuList.getHeaderViewsCount();
                i -= headerCount;
                if (i < 0) {
                    return;
                }

                // Only indexes 0 and 1 have actions; taps on any other row do nothing.
                if (i == 0) {

                    // The selected title is set before navigation so the adapter can mark the
                    // chosen row.
                    slideMenuAdapter.setSelectedTitle(SkinResources.getString(WAApplication.appInstance, 0, "napster_My_Music"));
                    FragRhapsodyMyMusic fragRhapsodyMyMusic = new FragRhapsodyMyMusic();
                    FragRhapsodyBase.addFragment(getActivity(), R.id.vfrag, fragRhapsodyMyMusic, true);
                } else if (i == 1) {
                    slideMenuAdapter.setSelectedTitle(SkinResources.getString(WAApplication.appInstance, 0, "napster_Featured"));
                    FragRhapsodyFeatured frag = new FragRhapsodyFeatured();
                    FragRhapsodyBase.addFragment(getActivity(), R.id.vfrag, frag, true);
                }

            }
        });

        listenerNetworkLayout.setOnClickListener(clickListener);
        listenerNetworkPlay.setOnClickListener(clickListener);

        featuredLayout.setOnClickListener(clickListener);
        featuredPlay.setOnClickListener(clickListener);
        featuredViewMore.setOnClickListener(clickListener);
        featuredTitle.setOnClickListener(clickListener);

        newForYouLayout.setOnClickListener(clickListener);

        popularLayout.setOnClickListener(clickListener);
    }

    /**
     * Runs after initViews, so slideContent is already assigned when the background is applied.
     */
    @Override
    public void initData() {
        applyBackgroundDrawable();
    }

    /**
     * Shows the footer and then schedules the data requests 150 ms later. Each request runs only
     * when its list is empty or, for the featured list, shorter than three, so a reused instance
     * with its data already loaded sends nothing.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragMenuContentCT.setFooterHidden(getActivity(), false);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (topTracks == null || topTracks.size() == 0) {
                    // Each missing dataset calls showLoading again before its request; the overlay
                    // is hidden only by checkAllLoaded once every flag is true.
                    showLoading(SkinResources.getString(WAApplication.appInstance, 0, "napster_Please_wait"), true, 10000);
                    NapsterApi.getTopTracks(1, 0, topTracksCallback);
                }

                // The threshold is three because the banner rotator cycles through indexes 0 to 2.
                if (featuredList == null || featuredList.size() < 3) {
                    showLoading(SkinResources.getString(WAApplication.appInstance, 0, "napster_Please_wait"), true, 10000);
                    NapsterApi.getFeatured(3, 0, featuredCallback);
                }

                if (newReleases == null || newReleases.size() == 0) {
                    showLoading(SkinResources.getString(WAApplication.appInstance, 0, "napster_Please_wait"), true, 10000);
                    NapsterApi.getNewReleases(1, 0, newReleasesCallback);
                }

                if (popularArtists == null || popularArtists.size() == 0) {
                    showLoading(SkinResources.getString(WAApplication.appInstance, 0, "napster_Please_wait"), true, 10000);
                    NapsterApi.getPopularArtists(1, 0, popularArtistsCallback);
                }

                // Genres are requested only when genresPreview is empty; one response fills both
                // the preview grid and the all-genres grid.
                if (genresPreview == null || genresPreview.size() == 0) {
                    showLoading(SkinResources.getString(WAApplication.appInstance, 0, "napster_Please_wait"), true, 10000);
                    NapsterApi.getGenres(genresCallback);
                }

            }
        }, 150);
    }

    /**
     * userInfo is loaded once per instance; initViews reads userInfo.username without a null
     * check, so a null result here would fail there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (userInfo == null) {
            userInfo = RhapsodyAccountManager.getInstance().getUserInfo(pageTag, getSourceName());
        }
    }

    /**
     * The inflated root is cached in rootView, so when the fragment's view is recreated, views,
     * listeners and data are not built again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView == null) {
            // Inflated without a parent, so the layout's root parameters are not resolved against
            // the container.
            rootView = inflater.inflate(R.layout.frag_rhapsody_main, null);

            // Order matters: bindListeners uses the views found in initViews, and initData uses
            // slideContent.
            initViews();
            bindListeners();
            initData();
        }
        return rootView;
    }

    /**
     * Clears the shared data manager that showAllGenres fills, and stops the banner thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RhapsodyDataManager.getInstance().clear();
        if (featuredRotator != null) {
            // Stopping only clears the flag, so the thread leaves its loop after its current
            // sleep, up to 5 seconds later.
            featuredRotator.setRunning(false);
            featuredRotator = null;
        }
    }

    /**
     * A background thread that rotates the featured banner. The view updates are posted to
     * handler because views may only be touched on the main thread.
     */
    class FeaturedRotator extends Thread {
        /**
         * Read by the thread on each pass and cleared from the main thread through setRunning.
         */
        private boolean running = true;

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            super.run();
            int i = 0;
            // featuredList is already assigned when loadFeaturedSources starts this thread, so the
            // null branch only matters if the list is cleared later.
            while (running) {
                if (featuredList == null) {
                    continue;
                }
                // The counter wraps through 0, 1, 2, 0 and so on; for example, pass 4 shows index
                // 1. featuredCallback only assigns lists of at least three items, so get never
                // goes out of range.
                int index = i % 3;
                // Assigned on this thread and read by the posted runnable, by playFeatured and by
                // openFeaturedDetail, which act on whichever item is current when they run.
                featuredItem = featuredList.get(index);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        featuredTitle.setText(featuredItem.title);
                        loadImage(featuredImage, featuredItem.imageUrl);
                    }
                });

                try {
                    // Each item stays up for 5 seconds, so a full cycle of the three items takes
                    // 15 seconds.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    // An interrupt only prints the trace; the loop keeps running until the flag is
                    // cleared.
                    e.printStackTrace();
                }

                i++;
            }
        }
    }

    /**
     * Finds and labels every view on the page. Each label comes from SkinResources by key, and the
     * title depends on isNapsterBrand.
     */
    @Override
    public void initViews() {
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        scrollView = (PTRScrollView) rootView
                .findViewById(R.id.main_view);
        slideMenuLayout = (LinearLayout) rootView.findViewById(R.id.layout_slide_menu);

        slideContent = (RelativeLayout) rootView.findViewById(R.id.vslidecontent);

        slideMenuList = (ListView) rootView.findViewById(R.id.slide_menu_list);
        slideMenuButton = (ImageView) rootView.findViewById(R.id.slide_menu);

        loginUsername = (TextView) rootView.findViewById(R.id.login_username);
        // Making the username focusable gives it focus in touch mode, which keeps other views such
        // as the grids from taking initial focus.
        loginUsername.setFocusable(true);
        loginUsername.setFocusableInTouchMode(true);

        listenerNetworkLayout = (RelativeLayout) rootView.findViewById(R.id.listener_network);
        listenerNetworkImage = (ImageView) rootView.findViewById(R.id.listener_network_img);
        listenerNetworkImage.setScaleType(ImageView.ScaleType.FIT_XY);
        listenerNetworkPlay = (ImageButton) rootView.findViewById(R.id.listener_network_play);
        listenerNetworkTitle = (TextView) rootView.findViewById(R.id.tv_listener_network);
        listenerNetworkTitle.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_LISTENER_NETWORK"));

        featuredLayout = (RelativeLayout) rootView.findViewById(R.id.featured);
        featuredImage = (ImageView) rootView.findViewById(R.id.featured_img);
        featuredImage.setScaleType(ImageView.ScaleType.FIT_XY);
        featuredPlay = (ImageButton) rootView.findViewById(R.id.featured_play);
        featuredViewMore = (TextView) rootView.findViewById(R.id.featured_view_more);
        featuredTitle = (TextView) rootView.findViewById(R.id.featured_title);
        featuredHeading = (TextView) rootView.findViewById(R.id.tv_featured);
        featuredHeading.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Featured").toUpperCase());
        featuredViewMore.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_VIEW_MORE_FEATURED_MUSIC"));

        newForYouLayout = (RelativeLayout) rootView.findViewById(R.id.new_for_you);
        newForYouImage = (ImageView) rootView.findViewById(R.id.new_for_you_img);
        newForYouImage.setScaleType(ImageView.ScaleType.FIT_XY);
        newForYouTitle = (TextView) rootView.findViewById(R.id.tv_newforyou);
        newForYouTitle.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_NEW_FOR_YOU"));

        popularLayout = (RelativeLayout) rootView.findViewById(R.id.popular);
        popularImage = (ImageView) rootView.findViewById(R.id.popular_img);
        popularImage.setScaleType(ImageView.ScaleType.FIT_XY);
        popularTitle = (TextView) rootView.findViewById(R.id.tv_popular);
        popularTitle.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_POPULAR"));


        if (isNapsterBrand()) {
            titleView.setText("Napster");
        } else {
            titleView.setText("Aldi Life Musik");
        }
        moreButton.setVisibility(View.VISIBLE);
        // The cast requires moreButton's parent in the layout to be a RelativeLayout; the size is
        // reset to wrap its content.
        RelativeLayout.LayoutParams moreButtonLayoutParams = (RelativeLayout.LayoutParams) moreButton.getLayoutParams();
        moreButtonLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        moreButtonLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        moreButton.setLayoutParams(moreButtonLayoutParams);


        // Base-class setup for the page, run after this page's own views are found.
        initPageView(rootView);

        View headView = View.inflate(getActivity(), R.layout.rhapsody_slidemenu_header, null);
        // The header is added before setAdapter because older ListView versions reject headers
        // added after an adapter is set. Passing false makes the header unselectable, which is why
        // the item listener can get negative indexes.
        slideMenuList.addHeaderView(headView, null, false);

        // Both the page and the slide-menu header show the username held in userInfo from
        // onCreate.
        loginUsername.setText(userInfo.username);

        slideMenuAdapter = new SlideMenuAdapter();
        slideMenuList.setAdapter(slideMenuAdapter);

        slideMenuLoginUsername = (TextView) headView.findViewById(R.id.slidemenu_login_username);
        logoutView = (TextView) headView.findViewById(R.id.logout);
        // The logout label and the listener bound to logoutView live inside the header, so they
        // exist only after the header is inflated.
        logoutView.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Logout").toLowerCase());
        slideMenuLoginUsername.setText(userInfo.username);
    }


    /**
     * Every path sets topTracksLoaded and calls checkAllLoaded; an empty result leaves topTracks
     * unchanged and skips the art.
     */
    ListCallback<RhapsodyTrack> topTracksCallback = new ListCallback<RhapsodyTrack>() {
        @Override
        public void onSuccess(List<RhapsodyTrack> rhapsodyTracks) {
            if (rhapsodyTracks == null || rhapsodyTracks.size() == 0) {
                topTracksLoaded = true;
                checkAllLoaded();
                return;
            }

            topTracks = rhapsodyTracks;
            showTopTracksArt();

            topTracksLoaded = true;
            checkAllLoaded();
        }

        @Override
        public void onFailure(Throwable throwable) {
            topTracksLoaded = true;
            checkAllLoaded();
        }
    };

    ListCallback<FeaturedItem> featuredCallback = new ListCallback<FeaturedItem>() {
        @Override
        public void onSuccess(List<FeaturedItem> featuredItems) {
            // Fewer than three items counts as loaded but is not kept, so featuredList stays null
            // or keeps its earlier value, and the rotator is never started.
            if (featuredItems == null || featuredItems.size() < 3) {
                featuredLoaded = true;
                checkAllLoaded();
                return;
            }

            featuredList = featuredItems;
            // Starts the rotator and prefetches each post's playlists before the flag is set.
            loadFeaturedSources();

            featuredLoaded = true;
            checkAllLoaded();
        }

        @Override
        public void onFailure(Throwable throwable) {
            featuredLoaded = true;
            checkAllLoaded();
        }
    };

    ListCallback<RhapsodyAlbum> newReleasesCallback = new ListCallback<RhapsodyAlbum>() {
        @Override
        public void onSuccess(List<RhapsodyAlbum> rhapsodyAlbums) {
            // Stored even when null or empty; showNewReleasesArt then returns without loading art.
            newReleases = rhapsodyAlbums;
            showNewReleasesArt();

            newReleasesLoaded = true;
            checkAllLoaded();
        }

        @Override
        public void onFailure(Throwable throwable) {
            newReleasesLoaded = true;
            checkAllLoaded();
        }
    };

    ListCallback<RhapsodyArtist> popularArtistsCallback = new ListCallback<RhapsodyArtist>() {
        @Override
        public void onSuccess(List<RhapsodyArtist> rhapsodyPopularArtists) {
            popularArtists = rhapsodyPopularArtists;
            showPopularArtistArt();

            popularArtistsLoaded = true;
            checkAllLoaded();
        }

        @Override
        public void onFailure(Throwable throwable) {
            popularArtistsLoaded = true;
            checkAllLoaded();
        }
    };

    /**
     * On success the two show methods set both genre flags themselves; on failure this callback
     * sets them, so both paths reach checkAllLoaded.
     */
    ListCallback<Genre> genresCallback = new ListCallback<Genre>() {
        @Override
        public void onSuccess(List<Genre> genres) {
            showBrowseGenres(genres);
            showAllGenres(genres);
        }

        @Override
        public void onFailure(Throwable throwable) {
            genresLoaded = true;
            allGenresLoaded = true;
            checkAllLoaded();
        }
    };

    /**
     * Builds the tile image from the album id of the first top track and stops at the first
     * missing piece: an empty list, a null track or a null album.
     */
    private void showTopTracksArt() {
        if (topTracks == null || topTracks.size() == 0) {
            return;
        }

        RhapsodyTrack track = topTracks.get(0);
        if (track == null) {
            return;
        }

        RhapsodyAlbum album = track.album;
        if (album == null) {
            return;
        }

        // The image URL is filled with the album id at the single %s.
        String url = String.format("https://api.napster.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1", album.id);
        loadImage(listenerNetworkImage, url);
    }

    /**
     * Loaded data and one flag per dataset; the flags are set on success, on empty results and on
     * failure alike.
     */
    List<RhapsodyTrack> topTracks = null;
    private boolean topTracksLoaded;

    List<FeaturedItem> featuredList = null;
    /**
     * The banner item currently shown; it stays null until the rotator's first pass.
     */
    FeaturedItem featuredItem = null;
    private boolean featuredLoaded;
    FeaturedRotator featuredRotator = null;
    /**
     * Posts fetched through getPost, keyed by post id. Only posts with at least one playlist are
     * stored, so a cached entry can always be played.
     */
    private Map<String, FeaturedItem> featuredSources = new HashMap<>();

    List<RhapsodyAlbum> newReleases = null;
    private boolean newReleasesLoaded;

    List<RhapsodyArtist> popularArtists = null;
    private boolean popularArtistsLoaded;

    /**
     * genresPreview holds the first 8 or 12 genres and allGenres holds the rest; together they
     * cover one genres response.
     */
    List<Genre> genresPreview = null;
    List<Genre> allGenres = null;
    private boolean genresLoaded;
    private boolean allGenresLoaded;

    /**
     * Needs at least three featured items, the same rule featuredCallback applies. The rotator is
     * created only while featuredRotator is null, so repeated loads do not start a second thread.
     */
    private void loadFeaturedSources() {
        if (featuredList == null || featuredList.size() < 3) {
            return;
        }

        if (featuredRotator == null) {
            featuredRotator = new FeaturedRotator();
            featuredRotator.start();
        }

        // Prefetches every featured post without auto-play, so a later tap on play can usually
        // start from the cache.
        for(int i = 0; i < featuredList.size(); i++) {
            String id = featuredList.get(i).id;
            NapsterApi.getPost(id, new FeaturedSourceCallback(false), true);
        }
    }

    /**
     * Handles one fetched post: it stores the post when it has playlists and, when built with
     * autoPlay, plays its first playlist right away. The onSuccess parameter featuredItem hides
     * the outer field of the same name.
     */
    class FeaturedSourceCallback implements AlbumCallback<FeaturedItem, String> {
        private final boolean autoPlay;

        public FeaturedSourceCallback(boolean autoPlay) {
            this.autoPlay = autoPlay;
        }

        @Override
        public void onSuccess(FeaturedItem featuredItem, String id) {
            // A post without playlists is neither cached nor played, so a play tap on it fetches
            // it again each time.
            if (featuredItem.playlists == null || featuredItem.playlists.size() == 0) {
                return;
            }
            featuredSources.put(id, featuredItem);

            if (!autoPlay) {
                return;
            }

            NapsterSourceItem sourceItem = new NapsterSourceItem();
            sourceItem.Name = featuredItem.title;
            sourceItem.Source = getSourceName();
            // This local userInfo hides the field; it provides the login name sent with the
            // source.
            RhapsodyGetUserInfoItem userInfo = RhapsodyAccountManager.getInstance().getUserInfo(pageTag, getSourceName());
            sourceItem.loginUserName = userInfo.username;

            // The search URL takes the first playlist's id and a fixed string passed as the
            // format's second argument.
            sourceItem.SearchUrl = String.format(ApiUrls.getPlaylistTracksFormat(), featuredItem.playlists.get(0).id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
            if (alarmMode) {
                playSourceItem(sourceItem);
            } else {
                // A second lookup through the one-argument getUserInfo decides the login fields:
                // isLogin is 1 with userID set only when msg is exactly "Auto_Define", and 0
                // otherwise, including when userInfo is null.
                userInfo = RhapsodyAccountManager.getInstance().getUserInfo(getSourceName());
                if (userInfo != null && userInfo.msg != null && userInfo.msg.equals("Auto_Define")) {
                    sourceItem.isLogin = 1;
                    sourceItem.userID = userInfo.username;
                } else {
                    sourceItem.isLogin = 0;
                }

                // play
                PlayService.play(sourceItem, Arrays.asList(new AlbumInfo()), 0);
                // The single AlbumInfo list and index 0 are passed with every play call in this
                // page.
                showLoading(true);
            }
        }

        /**
         * Failures are dropped and nothing is cached, so the next play tap fetches the post again.
         */
        @Override
        public void onFailure(Throwable throwable, String id) {

        }
    }

    /**
     * Returns without art when the first album has no images, even though the URL is built only
     * from the album id.
     */
    private void showNewReleasesArt() {
        if (newReleases == null || newReleases.size() == 0) {
            return;
        }

        RhapsodyAlbum album = newReleases.get(0);
        if (album == null || album.images == null) {
            return;
        }

        String url = String.format("https://api.napster.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1", album.id);
        loadImage(newForYouImage, url);
    }

    /**
     * Uses the first popular artist's id in the artist-image URL, and logs the URL before loading
     * it.
     */
    private void showPopularArtistArt() {
        if (popularArtists == null || popularArtists.size() == 0) {
            return;
        }

        RhapsodyArtist artist = popularArtists.get(0);
        if (artist == null) {
            return;
        }

        String url = String.format("https://api.napster.com/imageserver/v2/artists/%s/images/500x500.png?montage=1x1", artist.id);
        Log.d("MYnapster", "url=" + url);
        loadImage(popularImage, url);
    }

    /**
     * Shows the first 8 genres when isNapsterBrand is true, otherwise 12. For example, 20 genres
     * with count 8 give a preview of indexes 0 to 7. An empty or null list still sets the flag so
     * the overlay can close.
     */
    private void showBrowseGenres(List<Genre> genres) {
        if (genres == null || genres.size() == 0) {
            genresLoaded = true;
            checkAllLoaded();
            return;
        }
        if (genresPreview != null) {
            genresPreview.clear();
        }
        int count;
        if (isNapsterBrand()) {
            count = 8;
        } else {
            count = 12;
        }
        int size = genres.size();
        // With fewer genres than count, the preview is the response list itself; otherwise it is a
        // copy of the first count items.
        if (size < count) {
            genresPreview = genres;
        } else {
            genresPreview = new ArrayList<>(genres.subList(0, count));
        }
        // The grid lives in a ViewStub, which is inflated on first use only; later responses reuse
        // the grid.
        if (browseGenresMoreLayout == null) {
            initBrowseGenresMore();
        }

        browseGenresMoreGrid.setAdapter(new TagChildAdapter(genresPreview, -1));

        genresLoaded = true;
        checkAllLoaded();
    }

    /**
     * Shows the genres after the preview's cutoff, which is 8 or 12 by the same brand check. For
     * example, 20 genres with cutoff 8 put indexes 8 to 19, twelve items, in this grid. With the
     * cutoff or fewer, the grid is never inflated.
     */
    private void showAllGenres(List<Genre> genres) {
        if (genres == null || genres.size() == 0) {
            allGenresLoaded = true;
            checkAllLoaded();
            return;
        }

        int index;
        if (isNapsterBrand()) {
            index = 8;
        } else {
            index = 12;
        }

        int size = genres.size();
        if (size <= index) {
            allGenresLoaded = true;
            checkAllLoaded();
            return;
        }

        if (genresLayout == null) {
            initAllGenres();
        }
        if (allGenres != null) {
            allGenres.clear();
        }
        // A copy of the tail is stored and also handed to RhapsodyDataManager, which onDestroy
        // clears.
        allGenres = new ArrayList<>(genres.subList(index, size));
        RhapsodyDataManager.getInstance().setItems(allGenres);

        // The adapter gets this fragment along with the list.
        allGenresGrid.setAdapter(new GenreAdapter(this, allGenres));

        allGenresLoaded = true;
        checkAllLoaded();
    }

    private void initBrowseGenresMore() {
        ViewStub browseGenresMoreStub = (ViewStub) rootView.findViewById(R.id.viewstub_browse_genres_more);
        // A ViewStub can be inflated only once, so initBrowseGenresMore is called only while
        // browseGenresMoreLayout is null.
        browseGenresMoreStub.inflate();
        browseGenresMoreLayout = (LinearLayout) rootView.findViewById(R.id.browse_genres_more);
        browseGenresMoreGrid = (ExpendGridView) rootView.findViewById(R.id.browse_genres_more_grid);
        browseGenresMoreTitle = (TextView) rootView.findViewById(R.id.tv_title);
        // Not focusable, so the grid inside the scroll view does not take focus from the rest of
        // the page.
        browseGenresMoreGrid.setFocusable(false);

        // tv_title is looked up from rootView, so it resolves to the first view with that id in
        // the page.
        browseGenresMoreTitle.setTextColor(ThemeColors.titleColor);
        browseGenresMoreTitle.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_BROWSE_GENRES___MORE"));

        browseGenresMoreGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                FragRhapsodyTagDetail frag = new FragRhapsodyTagDetail();
                // The grid position maps straight to genresPreview, the same list given to the
                // adapter.
                frag.setTagInfo(genresPreview.get(i));
                FragRhapsodyBase.addFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
    }

    /**
     * Like initBrowseGenresMore, this inflates its stub once and is called only while genresLayout
     * is null.
     */
    private void initAllGenres() {
        ViewStub allGenresStub = (ViewStub) rootView.findViewById(R.id.viewstub_genres);
        allGenresStub.inflate();
        genresLayout = (LinearLayout) rootView.findViewById(R.id.genres);
        allGenresGrid = (ExpendGridView) rootView.findViewById(R.id.all_genres_grid);
        allGenresGrid.setFocusable(false);

        allGenresGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                FragRhapsodyTagDetail frag = new FragRhapsodyTagDetail();
                // Positions index allGenres, the list given to GenreAdapter, which starts at the
                // preview cutoff rather than at the response's first genre.
                frag.setTagInfo(allGenres.get(i));
                FragRhapsodyBase.addFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
    }

    /**
     * The overlay is hidden only when all six flags are true. Every success, empty and failure
     * path sets its flag and calls this method; a path that skipped it would leave the overlay up
     * until its timeout. The flags belong to each instance of this fragment, so a new instance
     * starts with all of them false.
     */
    private void checkAllLoaded() {
        if (topTracksLoaded
                && featuredLoaded
                && newReleasesLoaded
                && popularArtistsLoaded
                && genresLoaded
                && allGenresLoaded) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }
    }

    /**
     * Plays the top-tracks source, built from a URL rather than from the one loaded track, which
     * only has to exist. Outside alarm mode isPlaybackBlocked can stop it first.
     */
    private void playListenerNetwork() {
        if (!alarmMode && isPlaybackBlocked()) {
            return;
        }

        if (topTracks == null || topTracks.size() == 0) {
            return;
        }

        RhapsodyTrack track = topTracks.get(0);
        if (track == null) {
            return;
        }

        NapsterSourceItem sourceItem = new NapsterSourceItem();
        sourceItem.Name = "napster top tracks";
        sourceItem.Source = getSourceName();
        RhapsodyGetUserInfoItem userInfo = RhapsodyAccountManager.getInstance().getUserInfo(pageTag, getSourceName());
        sourceItem.loginUserName = userInfo.username;

        // The URL format takes a fixed string followed by 100 and 0, the limit and offset in the
        // same order as the arguments of getTopTracks(1, 0, ...).
        sourceItem.SearchUrl = String.format(ApiUrls.getTopTracksUrl(), "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 100, 0);
        // In alarm mode the source goes to the alarm picker; the play call below sits inside the
        // else branch, so nothing starts playing in that mode.
        if (alarmMode) {
            playSourceItem(sourceItem);
        } else {
            userInfo = RhapsodyAccountManager.getInstance().getUserInfo(getSourceName());
            if (userInfo != null && userInfo.msg != null && userInfo.msg.equals("Auto_Define")) {
                sourceItem.isLogin = 1;
                sourceItem.userID = userInfo.username;
            } else {
                sourceItem.isLogin = 0;
            }

        // play
        PlayService.play(sourceItem, Arrays.asList(new AlbumInfo()), 0);
        showLoading(true);
    }
    }

    /**
     * Plays the banner item currently shown. If its post is cached with playlists it plays at
     * once; otherwise the post is fetched with autoPlay and plays when the fetch succeeds.
     */
    private void playFeatured() {
        // Null until the rotator has shown its first item.
        if (featuredItem == null) {
            return;
        }

        // Alarm mode skips the playback block check, because it only selects a source.
        if (!alarmMode && isPlaybackBlocked()) {
            return;
        }

        // Without a cached entry the method falls through to a getPost call with autoPlay true,
        // which also caches the post on success.
        if (featuredSources.get(featuredItem.id) != null) {
            FeaturedItem source = featuredSources.get(featuredItem.id);
            if (source.playlists != null && source.playlists.size() != 0) {
                NapsterSourceItem sourceItem = new NapsterSourceItem();
                sourceItem.Name = source.title;
                sourceItem.Source = getSourceName();
                RhapsodyGetUserInfoItem userInfo = RhapsodyAccountManager.getInstance().getUserInfo(pageTag, getSourceName());
                sourceItem.loginUserName = userInfo.username;

                // Same URL and login rules as FeaturedSourceCallback.onSuccess, applied to the
                // cached post.
                sourceItem.SearchUrl = String.format(ApiUrls.getPlaylistTracksFormat(), source.playlists.get(0).id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
                if (alarmMode) {
                    playSourceItem(sourceItem);
                } else {
                    userInfo = RhapsodyAccountManager.getInstance().getUserInfo(getSourceName());
                    if (userInfo != null && userInfo.msg != null && userInfo.msg.equals("Auto_Define")) {
                        sourceItem.isLogin = 1;
                        sourceItem.userID = userInfo.username;
                    } else {
                        sourceItem.isLogin = 0;
                    }

                    // play
                    PlayService.play(sourceItem, Arrays.asList(new AlbumInfo()), 0);
                    showLoading(true);
                }
                // Returns after handling the cached post, so no second fetch is made.
                return;
            }
        }

        // load album info
        NapsterApi.getPost(featuredItem.id, new FeaturedSourceCallback(true), false);
    }

    // hands the source to the alarm picker instead of playing it
    private void playSourceItem(SourceItemBase sourceItem) {
        org.teleal.cling.support.playqueue.callback.model.a contextModel = new org.teleal.cling.support.playqueue.callback.model.a();
        contextModel.c = sourceItem.SearchUrl;
        // The cast below requires the host to be an AlarmMusicSelectActivity. Every call to this
        // method sits inside an alarmMode branch.
        AlarmContextItem alarmItem = new AlarmContextItem(getSourceName(), contextModel);
        alarmItem.setName(sourceItem.Name);
        ((AlarmMusicSelectActivity) getActivity()).selectAlarmItem(alarmItem);
    }

    /**
     * Opens the detail view for whichever banner item is current at tap time; it does nothing
     * until the first item is shown.
     */
    private void openFeaturedDetail() {
        if (featuredItem == null) {
            return;
        }

        FragRhapsodyPostDetail frag = new FragRhapsodyPostDetail();
        frag.setPost(featuredItem);

        FragRhapsodyBase.addFragment(getActivity(), R.id.vfrag, frag, true);
    }

    /**
     * Dialog telling the user the account was logged out. It is non-cancelable, and its only
     * button leaves this page for the login fragment.
     */
    AlertDialog2 logoutConfirmDialog = null;
    private void showLogoutDoneDialog() {
        if (getActivity() == null) {
            return;
        }
        // A dialog already showing is dismissed first, so repeated logout events leave one dialog
        // on screen.
        if (logoutConfirmDialog != null && logoutConfirmDialog.isShowing()) {
            logoutConfirmDialog.dismiss();
            logoutConfirmDialog = null;
        }

        logoutConfirmDialog = new AlertDialog2(getActivity(), R.style.CustomDialog);
        logoutConfirmDialog.show();

        // A null title is passed to setTitleText, which leaves the dialog without a title.
        String title = null;
        logoutConfirmDialog.setTitleText(title);

        String content;
        if (isNapsterBrand()) {
            content = SkinResources.getString("napster_Napster_account_has_logout");
        } else {
            content = SkinResources.getString("napster_Aldi_Life_account_has_logout");
        }
        logoutConfirmDialog.setMessage(content);

        String button = SkinResources.getString(WAApplication.appInstance, 0, "napster_I_got_it");
        logoutConfirmDialog.setConfirmText(button);
        logoutConfirmDialog.setCancelVisible(false);
        // Back presses and outside taps are blocked, so the confirm button is the only way out.
        logoutConfirmDialog.setCanceledOnTouchOutside(false);
        logoutConfirmDialog.setCancelable(false);

        // Confirm Triggers
        logoutConfirmDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutConfirmDialog.dismiss();
                // The exit path depends on the host: alarm mode leaves the picker page, otherwise
                // the content pages are closed. Then the login fragment replaces what is in
                // R.id.vfrag.
                if (alarmMode) {
                    ((AlarmMusicSelectActivity) getActivity()).exitPage();
                } else {
                    ((MusicContentPagersActivity) getActivity()).closePages(false);
                }
                FragRhapsodyLogin frag = new FragRhapsodyLogin();
                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, false);
            }
        });

    }

    /**
     * Dialog shown by dismissPopupsAndDialog when the account is in use elsewhere; its confirm
     * button only dismisses it.
     */
    AlertDialog2 loginInUseDialog = null;
    private void showLoginInUseDialog() {
        if (getActivity() == null) {
            return;
        }
        if (loginInUseDialog != null && loginInUseDialog.isShowing()) {
            loginInUseDialog.dismiss();
            loginInUseDialog = null;
        }

        // Created afresh each time after dismissing any earlier copy, like the logout-done dialog.
        loginInUseDialog = new AlertDialog2(getActivity(), R.style.CustomDialog);
        loginInUseDialog.show();

        String title = null;
        loginInUseDialog.setTitleText(title);

        String content;
        if (isNapsterBrand()) {
            content = SkinResources.getString("content_Napster_account_is_in_use_in_another_location_");
        } else {
            content = SkinResources.getString("napster_Aldi_Life_account_is_in_use_in_another_location_");
        }
        loginInUseDialog.setMessage(content);

        String button = SkinResources.getString(WAApplication.appInstance, 0, "napster_Confirm");
        loginInUseDialog.setConfirmText(button);
        loginInUseDialog.setCancelVisible(false);
        loginInUseDialog.setCanceledOnTouchOutside(false);
        loginInUseDialog.setCancelable(false);

        // Confirm Triggers
        loginInUseDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginInUseDialog.dismiss();
            }
        });

    }

    /**
     * Asks the user to confirm logout. Unlike the two information dialogs, this one has a cancel
     * button and is not made non-cancelable, but outside taps do not close it.
     */
    private void showLogoutConfirmDialog() {
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }

        logoutDialog = new AlertDialog2(getActivity(), R.style.CustomDialog);
        logoutDialog.show();

        String title = SkinResources.getString(WAApplication.appInstance, 0, "napster_Logout");
        logoutDialog.setTitleText(title);

        String content = SkinResources.getString(WAApplication.appInstance, 0, "napster_Would_you_like_to_log_out_");
        logoutDialog.setMessage(content);

        String cancelStr = SkinResources.getString(WAApplication.appInstance, 0, "napster_Cancel");
        // Both buttons use ThemeColors.buttonGradientStart for their text.
        logoutDialog.setCancelText(cancelStr, ThemeColors.buttonGradientStart);

        String logoutStr = SkinResources.getString(WAApplication.appInstance, 0, "napster_Log_Out");
        logoutDialog.setConfirmText(logoutStr, ThemeColors.buttonGradientStart);

        logoutDialog.setCancelVisible(true);
        logoutDialog.setCanceledOnTouchOutside(false);

        // Confirm Triggers
        logoutDialog.setOnButtonClickListener(new AlertDialog2.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // The flag must be set before logout() runs, so that dismissPopupsAndDialogOnLogout sees it and
                // does not stack a "logged out" dialog on top of the logout in progress.
                ApiUrls.loggingOut = true;
                logout();
                // The dialog closes right after logout starts; progress then shows through the
                // loading overlay started in logout().
                logoutDialog.dismiss();
            }

            @Override
            public void onCancel() {
                logoutDialog.dismiss();
            }
        });
    }

    /**
     * Shows a loading overlay, passing 10000, and asks RhapsodyActionManager to log out this
     * page's source. Success moves to the login fragment, and failure shows a toast.
     */
    private void logout() {
        showLoading(SkinResources.getString(WAApplication.appInstance, 0, "napster_Logging_out___"), true, 10000);

        RhapsodyActionManager.getInstance().logout(pageTag, getSourceName(), new RhapsodyActionManager.ActionCallback() {
            @Override
            public void onSuccess(RhapsodyResult rhapsodyResult) {
                // The success callback hands navigation to handler, so the page exit and
                // fragment change run on the main thread.
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                // logged out
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Same exit path as the logout-done dialog: leave the alarm picker or
                        // close the content pages, then replace with the login fragment.
                        if (alarmMode) {
                            ((AlarmMusicSelectActivity) getActivity()).exitPage();
                        } else {
                            ((MusicContentPagersActivity) getActivity()).closePages(false);
                        }
                        FragRhapsodyLogin frag = new FragRhapsodyLogin();
                        FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, false);
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                // The failure toast uses the skin string for a failed logout.
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "napster_Log_out_failed"));
                // Clearing the flag here means a later logout from elsewhere shows the logged-out
                // dialog, because dismissPopupsAndDialogOnLogout no longer returns early.
                ApiUrls.loggingOut = false;
            }
        });
    }

    /**
     * Applies a fixed drawable to the slide content area; it skips when the view is missing or the
     * drawable lookup returns null.
     */
    private void applyBackgroundDrawable() {
        if (slideContent != null) {
            Drawable drawable = resources.getDrawable(R.drawable.sourcemanage_iheartregistered_007_1);
            if (drawable != null) {
                slideContent.setBackground(drawable);
            }
        }
    }
}
