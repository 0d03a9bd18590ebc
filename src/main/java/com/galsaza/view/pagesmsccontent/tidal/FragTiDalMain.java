/*
 * Shows the Tidal home menu as a fixed list of seven entries and opens a sub-page when an entry is
 * tapped, by matching the entry's display name against the same skin strings used to build the
 * list. onCreateView runs initViews, bindListeners and refreshSkin in that order, and the later
 * two depend on the views and adapter created in initViews. Logout goes through TidalLoginAction:
 * a progress dialog is shown, loginCallback hides it, and then UI work is posted on the handler.
 * The static callbacks and loadPlaylistsAndAlbums fill the static My Music caches in
 * FragTabMyMusicMain, and onDestroyView clears them.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.tidal.TidalApi;
import com.galsaza.action.tidal.TidalLoginAction;
import com.galsaza.action.tidal.TidalUserManager;
import com.galsaza.adapter.tidal.TidalMainAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.CusDialogProgItem;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalLoginBaseItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.tidal.discovery.FragTidalDiscovery;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresMain;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTabMyMusicMain;
import com.galsaza.view.pagesmsccontent.tidal.playlists.FragTabPlayLists;
import com.galsaza.view.pagesmsccontent.tidal.rising.FragTidalRising;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;
import com.galsaza.view.pagesmsccontent.tidal.whatnew.FragTiDalWhatsNewList;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FragTiDalMain extends FragTidalBase implements Observer
{
    /**
     * Shared by every instance because it is static. A successful page of results is stored in
     * FragTabMyMusicMain.cachedTracks; nextUrl and total are ignored. A failure leaves the cache
     * with whatever value it held before.
     */
    public static TidalApi.TracksCallback playlistsCallback = new TidalApi.TracksCallback()
    {
        @Override
        public void onFailure(Throwable error)
        {
        }

        @Override
        public void onSuccess(String nextUrl, int total, List<TiDalTracksBaseItem> items)
        {
            FragTabMyMusicMain.cachedTracks = items;
        }
    };

    /**
     * Same pattern as playlistsCallback, but the results are stored in
     * FragTabMyMusicMain.cachedAlbums.
     */
    public static TidalApi.TracksCallback albumsCallback = new TidalApi.TracksCallback()
    {
        @Override
        public void onFailure(Throwable error)
        {
        }

        @Override
        public void onSuccess(String nextUrl, int total, List<TiDalTracksBaseItem> items)
        {
            FragTabMyMusicMain.cachedAlbums = items;
        }
    };

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    /**
     * Bound to the looper of the thread that constructs the fragment. It carries logout work and
     * the callback results onto that thread, and it runs the logout timeout.
     */
    private Handler handler = new Handler();

    private TidalMainAdapter menuAdapter = null;
    private List<TiDalMainBaseItem> menuItems = new ArrayList<TiDalMainBaseItem>();

    /**
     * Read only in buildMenuItems. setUserInfo must therefore be called before the view is
     * created, or the account entry stays empty.
     */
    private TiDalGetUserInfoItem userInfo = null;

    @Override
    public void initViews()
    {
        WAApplication.appInstance.getResources();
        backButton = (Button) rootView.findViewById(R.id.vback);

        titleView = (TextView) rootView.findViewById(R.id.vtitle);

        moreButton = (Button) rootView.findViewById(R.id.vmore);
        // This button opens the search page (see clickListener).
        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);

        String title = "Tidal";
        titleView.setText(title);
        setupPullLayout(rootView);
        initEmptyView(rootView, SkinResources.getString("tidal_NO_Result"));
        setEmptyVisible(false);

        menuAdapter = new TidalMainAdapter(getActivity());
        // onCreateView can run again while reusing rootView and this same list. Without the clear,
        // the seven entries would be appended a second time.
        menuItems.clear();
        buildMenuItems();
        menuAdapter.setItems(menuItems);
        listView.setAdapter(menuAdapter);
        // The menu has no further pages, so pull-up is off. The refresh listener below only
        // completes the gesture.
        listView.setCanPullUp(false);
    }

    @Override
    public void bindListeners()
    {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        menuAdapter.setOnLogoutListener(new TidalMainAdapter.OnLogoutListener()
        {
            @Override
            public void onLogout(int pos)
            {
                // Posted instead of run directly, so the logout starts after the adapter's
                // callback returns.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        logout();
                    }
                });
            }
        });

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout)
            {
                // Nothing is loaded. The gesture is finished at once so the indicator does not
                // stay visible.
                pullToRefreshLayout.loadmoreCompleted();
            }

            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout)
            {
                pullToRefreshLayout.refreshCompleted();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // ListView positions count header rows, so those are subtracted. With one header,
                // position 1 gives head 0, which is the What's New entry. Taps on headers (head <
                // 0) or on rows past the list are ignored.
                int head = position - listView.getHeaderViewsCount();

                if (head < 0)
                    return;
                if (head >= menuItems.size())
                    return;

                TiDalMainBaseItem item = menuItems.get(head);
                openItem(item);
            }
        });
    }

    /**
     * Entries are added in display order. The last one is the account entry. When userInfo is
     * null, that entry has no name, and openItem ignores taps on it because of the null check.
     * When userInfo is set, it carries the username, the picture URL and bLogitem = true.
     */
    private void buildMenuItems()
    {
        TiDalMainBaseItem item1 = new TiDalMainBaseItem();
        item1.name = SkinResources.getString("tidal_What_s_New");
        item1.img_id = R.drawable.sourcemanage_tidalhome_002;
        menuItems.add(item1);

        TiDalMainBaseItem item2 = new TiDalMainBaseItem();
        item2.name = SkinResources.getString("tidal_TIDAL_Rising");
        item2.img_id = R.drawable.sourcemanage_tidalhome_003;
        menuItems.add(item2);

        TiDalMainBaseItem item3 = new TiDalMainBaseItem();
        item3.name = SkinResources.getString("tidal_TIDAL_Discovery");
        item3.img_id = R.drawable.sourcemanage_tidalhome_004;
        menuItems.add(item3);

        TiDalMainBaseItem item4 = new TiDalMainBaseItem();
        item4.name = SkinResources.getString("tidal_Playlists");
        item4.img_id = R.drawable.sourcemanage_tidalhome_005;
        menuItems.add(item4);

        TiDalMainBaseItem item5 = new TiDalMainBaseItem();
        item5.name = SkinResources.getString("tidal_Genres");
        item5.img_id = R.drawable.sourcemanage_tidalhome_006;
        menuItems.add(item5);

        TiDalMainBaseItem item6 = new TiDalMainBaseItem();
        item6.name = SkinResources.getString("tidal_My_Music");
        item6.img_id = R.drawable.sourcemanage_tidalhome_007;
        menuItems.add(item6);

        // Account entry; filled in only when user info is known
        TiDalMainBaseItem item7 = new TiDalMainBaseItem();
        if (userInfo != null)
        {
            item7.name = userInfo.username;
            item7.imgUrl = userInfo.picture;
            item7.bLogitem = true;
        }
        menuItems.add(item7);
    }

    /**
     * Paints five containers with the theme's content background color. An id that is not in the
     * current layout is skipped.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void refreshSkin()
    {
        View root = rootView.findViewById(R.id.head_view);
        if (root != null)
        {
            root.setBackgroundColor(ThemeColors.contentBgColor);
        }

        root = rootView.findViewById(R.id.loadmore_view);
        if (root != null)
        {
            root.setBackgroundColor(ThemeColors.contentBgColor);
        }

        root = rootView.findViewById(R.id.content_view);
        if (root != null)
        {
            root.setBackgroundColor(ThemeColors.contentBgColor);
        }

        root = rootView.findViewById(R.id.refresh_view);
        if (root != null)
        {
            root.setBackgroundColor(ThemeColors.contentBgColor);
        }

        root = rootView.findViewById(R.id.vprt_list_box);
        if (root != null)
        {
            root.setBackgroundColor(ThemeColors.contentBgColor);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Makes the host's footer visible again whenever this page's activity is created.
        FragMenuContentCT.setFooterHidden(getActivity(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept across view recreation. Before it is returned again, it is
        // detached from its old parent, because Android throws IllegalStateException when a view
        // that already has a parent is added to another container.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_tidal_home, null);
        else
        {
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        // Init UI elements and setup delegates.
        initViews();

        // Bind listener actions for UI elements.
        bindListeners();

        // SET UI colors here.
        refreshSkin();

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        // The static My Music caches are dropped with this view. They are refilled only by the
        // static callbacks above, for example through loadPlaylistsAndAlbums.
        FragTabMyMusicMain.cachedTracks = null;
        FragTabMyMusicMain.cachedAlbums = null;
        super.onDestroyView();
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // Only delegates to FragTidalBase; this page adds no handling of its own.
        super.update(observable, data);
    }

    View.OnClickListener clickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if (v == backButton)
            {
                // In custom-dialog mode, a visible progress dialog is dismissed before leaving the
                // page.
                if (AppConfig.useCustomDialog)
                    dismissProgress();
                goBack();
            }
            else if (v == moreButton)
            {
                // The search page is pushed onto the container with back-stack support, and this
                // menu is hidden rather than removed.
                FragTiDalSearchMain frag = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), FragTiDalMain.this);
            }

        }
    };

    /**
     * Receives the result of the logout request made in logout(). Both outcomes first hide the
     * progress dialog, using a fresh item with visible = false or showLoading(false), and then
     * post the UI changes on the handler.
     */
    TidalLoginAction.LoginCallback loginCallback = new TidalLoginAction.LoginCallback()
    {

        @Override
        public void onFailure(Throwable error)
        {
            if (AppConfig.useCustomDialog) {
                CusDialogProgItem progItem = new CusDialogProgItem();
                progItem.cxt = getActivity();
                progItem.message = "";
                progItem.visible = false;
                progItem.bNavigationBackClick = true;
                progItem.bAutoDefineDialog = true;
                showProgressDialog(progItem);
            } else
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            if (handler == null)
                return;

            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The failed logout clears loggedOut and shows a failure toast; the user stays
                    // on this page.
                    loggedOut = false;
                    WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("tidal_Log_out_failed"));
                }
            });
        }

        @Override
        public void onSuccess(TiDalLoginBaseItem item)
        {
            if (AppConfig.useCustomDialog) {
                CusDialogProgItem progItem = new CusDialogProgItem();
                progItem.cxt = getActivity();
                progItem.message = "";
                progItem.visible = false;
                progItem.bNavigationBackClick = true;
                progItem.bAutoDefineDialog = true;
                showProgressDialog(progItem);
            } else
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            if (handler == null)
                return;

            handler.post(new Runnable()
            {
                @Override
                public void run()
                {

                    // loggedOut is set before the activity check. If the fragment is already
                    // detached, nothing else happens.
                    loggedOut = true;
                    if (getActivity() == null)
                        return;
                    // The container is replaced with the Tidal init page without back-stack
                    // support. The host is then cast by mode: AlarmMusicSelectActivity in select
                    // mode, otherwise MusicContentPagersActivity. A host of any other type would
                    // cause a ClassCastException.
                    FragTidalInit frag = new FragTidalInit();
                    FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, false);
                    if (isSelectMode)
                        ((AlarmMusicSelectActivity) getActivity()).showFragmentContainer();
                    else
                        ((MusicContentPagersActivity) getActivity()).refreshContent();
                    FragmentNavigator.hideFragment(getActivity(), FragTiDalMain.this);
                }
            });
        }
    };

    /**
     * Shows the shared progressItem, or the app loading overlay, then schedules a hide after 20000
     * ms (20 s) in case no callback arrives. After that it sends the logout for deviceItem. The
     * delayed hide is not removed when loginCallback fires, so it still runs 20 s later.
     */
    private void logout()
    {
        Runnable r = null;

        if (AppConfig.useCustomDialog) {
            progressItem.cxt = getActivity();
            progressItem.message = "";
            progressItem.visible = true;
            progressItem.bNavigationBackClick = true;
            progressItem.bAutoDefineDialog = true;
            showProgressDialog(progressItem);
        } else
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("tidal_Logging_out___"));
        // Hide the progress dialog again after a timeout
        r = new Runnable()
        {
            @Override
            public void run()
            {
                if (AppConfig.useCustomDialog) {
                    CusDialogProgItem progItem = new CusDialogProgItem();
                    progItem.cxt = getActivity();
                    progItem.message = "";
                    progItem.visible = false;
                    progItem.bNavigationBackClick = true;
                    progItem.bAutoDefineDialog = true;
                    showProgressDialog(progItem);
                } else
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        };
        // The timeout is queued before the logout request is sent, so it is in place even if the
        // request call returns at once.
        handler.postDelayed(r, 20000);

        TidalLoginAction.getInstance().logout(deviceItem, "Tidal", loginCallback);
    }

    /**
     * Reads userId and sessionId from the current user held by TidalUserManager. It then sends two
     * independent requests: the first 40 playlists (offset 0, 320x214 images) and the first 40
     * favorite albums (offset 0, 160x160 images). Results arrive through the static callbacks, in
     * no fixed order.
     */
    public static void loadPlaylistsAndAlbums()
    {
        // Get our user details, we need the userid and the sessionid.
        final TiDalGetUserInfoItem user = TidalUserManager.getInstance().getUserInfo();

        TidalApi.getUserPlaylists(user.userId, "playlists", user.sessionId, "320x214", 0, 40, playlistsCallback);
        TidalApi.getUserFavorites(user.userId, "albums", user.sessionId, "160x160", 0, 40, albumsCallback);
    }

    /**
     * Only takes effect if called before initViews builds the menu; later calls do not rebuild the
     * list.
     */
    public void setUserInfo(TiDalGetUserInfoItem ui)
    {
        userInfo = ui;
    }

    /**
     * Matches by the localized display name, so every name here must stay identical to the one set
     * in buildMenuItems. A null name, or the account entry's username, matches no branch, and the
     * method returns without hiding this page.
     */
    private void openItem(TiDalMainBaseItem item)
    {
        if (item.name == null)
            return;
        // Each branch pushes its page onto the container with back-stack support. This menu is
        // hidden only after one of the branches has run.
        if (item.name.equals(SkinResources.getString("tidal_What_s_New")))
        {
            FragTiDalWhatsNewList frag = new FragTiDalWhatsNewList();
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        }
        else if (item.name.equals(SkinResources.getString("tidal_TIDAL_Rising")))
        {
            FragTidalRising frag = new FragTidalRising();
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        }
        else if (item.name.equals(SkinResources.getString("tidal_TIDAL_Discovery")))
        {
            FragTidalDiscovery frag = new FragTidalDiscovery();
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        }
        else if (item.name.equals(SkinResources.getString("tidal_Playlists")))
        {
            FragTabPlayLists frag = new FragTabPlayLists();
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        }
        else if (item.name.equals(SkinResources.getString("tidal_Genres")))
        {
            FragTabGenresMain frag = new FragTabGenresMain();
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        }
        else if (item.name.equals(SkinResources.getString("tidal_My_Music")))
        {
            FragTabMyMusicMain frag = new FragTabMyMusicMain();
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        }
        else
            return;

        // Runs after every branch that opened a page.
        FragmentNavigator.hideFragment(getActivity(), this);
    }
}
