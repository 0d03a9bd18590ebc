/*
 * Runs the main browsing screen: six radio tabs swap content fragments into R.id.container, and a
 * slide-out menu opens full-screen fragments in R.id.vfrag. onCreateView builds the view tree once
 * by calling initViews, bindListeners and applyTheme in that order, and onResume refreshes the
 * genre-count badge from AccountManager. Tab fragments are created on first use and then reused,
 * while the static selectedTab and the tab highlight track the checked tab. The menu header shows
 * the account username and a logout entry, which asks for confirmation, reloads user info and then
 * replaces the screen with FragQobuzLogin.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.qobuz.AccountManager;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.adapter.qobuz.SlideMenuAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.model.qobuz.QobuzMenuItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.AlertDialog2;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.qobuz.options.favorites.FragQobuzFavorites;
import com.galsaza.view.pagesmsccontent.qobuz.options.playlist.FragOptionsPlaylist;
import com.galsaza.view.pagesmsccontent.qobuz.options.purchases.FragQobuzPurchases;
import com.galsaza.view.pagesmsccontent.qobuz.options.search.FragQobuzSearchMain;
import com.galsaza.view.pagesmsccontent.qobuz.options.streaming.FragStreaming;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class FragQobuzMainContent extends FragQobuzBase {

    /**
     * Tab number from 1 to 6, written by onTabChanged and read back for the highlight. Being
     * static, it is shared by every instance of this class and outlives any single view.
     */
    public static int selectedTab = 1;

    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView genreCountView = null;

    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;
    private RadioButton radioFour = null;
    private RadioButton radioFive = null;
    private RadioButton radioSix = null;

    private LinearLayout slideMenuLayout = null;
    private PTRListView menuListView = null;
    private ImageView slideMenuIcon = null;

    /**
     * Filled by initViews in a fixed order: Search, Playlists, Favorites, Purchases, Streaming.
     * The adapter's click positions index into this list, so it must be filled before any menu
     * click reaches menuHandler or openSubMenu.
     */
    private List<QobuzMenuItem> menuItems = new ArrayList<QobuzMenuItem>();
    private SlideMenuAdapter menuAdapter = null;
    private TextView logoutView = null;

    /**
     * These stay null until their tab is first checked in onTabChanged. After that the same
     * instance is put back into R.id.container each time the tab is checked again.
     */
    private Fragment newReleaseFragment = null;
    private Fragment playlistFragment = null;
    private Fragment streamingChartsFragment = null;
    private Fragment downloadChartsFragment = null;
    private Fragment selectedByQobuzFragment = null;
    private Fragment selectedByMediaFragment = null;

    // Highlights the slide-menu entry whose index arrives as the message code
    private Handler menuHandler = new Handler() {
        // msg.what carries the clicked position, and the adapter selects its entry by matching
        // title rather than by position. A position outside the list's range would make
        // menuItems.get throw.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int index = msg.what;
            QobuzMenuItem selectedItem = menuItems.get(index);
            String title = selectedItem.title;
            menuAdapter.selectByTitle(title);
            menuAdapter.notifyDataSetChanged();
        }
    };

    // Shows the number of selected genres when not all of them are selected
    private void applyRefreshMode() {

        // The total number of genres comes from AccountManager's items, and the chosen genres come
        // from its comma-separated selected ids.
        List<QobuzBaseItem> menuItems = null;
        menuItems = AccountManager.getInstance().getItems();
        // Without a total there is nothing to compare against, so the badge is cleared and hidden.
        if (menuItems == null) {
            genreCountView.setText("");
            genreCountView.setVisibility(View.INVISIBLE);
            return;
        }
        if (menuItems.size() <= 0) {
            genreCountView.setText("");
            genreCountView.setVisibility(View.INVISIBLE);
            return;
        }

        String selectedId = AccountManager.getInstance().getSelectedIds();
        // If no ids are selected, the badge is hidden just as when every genre is selected.
        if (StringUtils.isEmpty(selectedId)) {
            genreCountView.setText("");
            genreCountView.setVisibility(View.INVISIBLE);
        } else {
            String[] searchArr = selectedId.split(",");
            if (searchArr == null || searchArr.length <= 0) {
                genreCountView.setText("");
                genreCountView.setVisibility(View.INVISIBLE);
                return;
            }

            // Worked example: with 12 items and selected ids "3,7,9", the split gives 3 entries,
            // and 3 < 12 shows "3". If 12 or more ids are selected, the badge is hidden.
            if (searchArr.length < menuItems.size()) {
                genreCountView.setText("" + searchArr.length);
                genreCountView.setVisibility(View.VISIBLE);
            } else {
                genreCountView.setText("");
                genreCountView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows a progress indicator, either the custom dialog or the application loader depending on
     * AppConfig.useCustomDialog. It then requests user info and reacts to the callback. Each
     * branch below must hide the indicator the same way it was shown.
     */
    private void showLogoutDialog() {
        String msg = SkinResources
                .getString("qobuz_Please_wait");
        if (AppConfig.useCustomDialog) {
            // dialogItem is state inherited from the base class. It is filled here before
            // showProgressDialog reads it.
            dialogItem.cxt = getActivity();
            dialogItem.message = msg;
            dialogItem.visible = true;
            dialogItem.bNavigationBackClick = true;
            dialogItem.bAutoDefineDialog = true;
            showProgressDialog(dialogItem);
        } else {
            WAApplication.appInstance.showLoading(getActivity(), true, msg);
        }

        if (menuHandler == null)
            return;
        // Fallback that hides the indicator after 20000 ms even if the callback never arrives. It
        // still fires after an earlier success or failure, so the hide calls must tolerate an
        // indicator that is already gone.
        menuHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.useCustomDialog) {
                    hideLoading();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }
        }, 20000);

        // The login callback is used here only to learn when the request has finished. The
        // returned item is not read.
        QobuzApi.loadUserInfo("Qobuz", new QobuzApi.QobuzLoginCallback() {
            @Override
            public void onSuccess(QobuzGetUserInfoItem item) {

                if (AppConfig.useCustomDialog) {
                    hideLoading();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }

                if (menuHandler == null)
                    return;

                // Navigation is posted through menuHandler. It therefore runs on the looper of the
                // thread that built the fragment, not on whatever thread delivers the callback.
                menuHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Fragment qobuzLogin = new FragQobuzLogin();
                        // The whole R.id.vfrag area is replaced by the login fragment. The host
                        // activity is then cast to MusicContentPagersActivity to refresh, so any
                        // other host type would throw here.
                        FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, qobuzLogin, false);
                        ((MusicContentPagersActivity) getActivity()).refreshContent();
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                // On failure the user stays on this screen, and only the indicator is hidden.
                if (AppConfig.useCustomDialog) {
                    hideLoading();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }
        });
    }

    /**
     * Confirmation step in front of showLogoutDialog. Only the confirm button goes on to the
     * request, and both buttons dismiss the dialog through ContentQueueHelper.
     */
    private void showLogoutDialog2() {

        ContentQueueHelper.showConfirmDialog(getActivity(),
                SkinResources.getString("qobuz_Logout"),
                SkinResources.getString("qobuz_Would_you_like_to_log_out_"),
                SkinResources.getString("qobuz_Cancel"),
                SkinResources.getString("qobuz_Logout"),
                new AlertDialog2.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        // The base-class static flag is raised before the user-info request
                        // starts, so it is already set when that request completes.
                        FragQobuzBase.skipLoginUpdate = true;
                        showLogoutDialog();
                        ContentQueueHelper.dismissDialog();
                    }

                    @Override
                    public void onCancel() {
                        ContentQueueHelper.dismissDialog();
                    }
                });

    }

    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        genreCountView = (TextView) rootView.findViewById(R.id.vgenre_count);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.vradio_group);
        radioOne = (RadioButton) rootView.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) rootView.findViewById(R.id.radio_two);
        radioThree = (RadioButton) rootView.findViewById(R.id.radio_three);
        radioFour = (RadioButton) rootView.findViewById(R.id.radio_four);
        radioFive = (RadioButton) rootView.findViewById(R.id.radio_five);
        radioSix = (RadioButton) rootView.findViewById(R.id.radio_six);
        FrameLayout container = (FrameLayout) rootView.findViewById(R.id.container);
        slideMenuLayout = (LinearLayout) rootView
                .findViewById(R.id.layout_slide_menu);
        slideMenuIcon = (ImageView) rootView.findViewById(R.id.viv_slidemenu);
        menuListView = (PTRListView) rootView.findViewById(R.id.vcombox_list);
        menuListView.setMode(PullToRefreshBase.Mode.BOTH);
        menuListView.setJustScrolling(true);

        radioOne.setText(SkinResources.getString("qobuz_New_Releases"));
        radioTwo.setText(SkinResources.getString("qobuz_Qobuz_Playlist"));
        radioThree.setText(SkinResources.getString("qobuz_Streaming_charts"));
        radioFour.setText(SkinResources.getString("qobuz_Download_charts"));
        radioFive.setText(SkinResources.getString("qobuz_Selected_by_Qobuz"));
        radioSix.setText(SkinResources.getString("qobuz_Selected_by_the_Media"));
        titleView.setText(SkinResources.getString("qobuz_Qobuz"));

        initPageView(rootView);
        moreButton.setVisibility(View.VISIBLE);
        Drawable drawable = SkinResources.wrapDrawable(WAApplication.appInstance.getResources()
                .getDrawable(R.drawable.selector_icon_qobuz_more));
        // The tinted background is applied only when both the drawable and the colour list exist.
        // Otherwise the button keeps the background from its layout.
        ColorStateList cl = SkinResources.createColorStateList(ThemeColors.iconColor, ThemeColors.accentColor);
        if (cl != null && drawable != null) {
            drawable = SkinResources.tintDrawable(drawable, cl);
            moreButton.setBackground(drawable);
        }

        // Menu list
        QobuzMenuItem menuItem = null;

        // Search
        menuItem = new QobuzMenuItem();
        menuItem.title = SkinResources.getString("qobuz_Search");
        menuItem.defaultIconRes = R.drawable.sourcemanage_qobuz_002_default;
        menuItem.selectedIconRes = R.drawable.sourcemanage_qobuz_002_selected;
        menuItems.add(menuItem);

        // Playlists
        menuItem = new QobuzMenuItem();
        menuItem.title = SkinResources.getString("qobuz_Playlists");
        menuItem.defaultIconRes = R.drawable.sourcemanage_qobuz_004_default;
        menuItem.selectedIconRes = R.drawable.sourcemanage_qobuz_004_selected;
        menuItems.add(menuItem);

        // Favorites
        menuItem = new QobuzMenuItem();
        menuItem.title = SkinResources.getString("qobuz_Favorites");
        menuItem.defaultIconRes = R.drawable.sourcemanage_qobuz_005_default;
        menuItem.selectedIconRes = R.drawable.sourcemanage_qobuz_005_selected;
        menuItems.add(menuItem);

        // Purchases
        menuItem = new QobuzMenuItem();
        menuItem.title = SkinResources.getString("qobuz_Purchases");
        menuItem.defaultIconRes = R.drawable.sourcemanage_qobuz_006_default;
        menuItem.selectedIconRes = R.drawable.sourcemanage_qobuz_006_selected;
        menuItems.add(menuItem);

        // Streaming
        menuItem = new QobuzMenuItem();
        menuItem.title = SkinResources.getString("qobuz_Streaming");
        menuItem.defaultIconRes = R.drawable.sourcemanage_qobuz_028_default;
        menuItem.selectedIconRes = R.drawable.sourcemanage_qobuz_028_selected;
        menuItems.add(menuItem);

        View header = LayoutInflater.from(getActivity()).inflate(
                R.layout.item_qobuz_slidemenu_header, null);
        logoutView = (TextView) header.findViewById(R.id.vlogout);
        TextView labelEmail = (TextView) header
                .findViewById(R.id.vlable_email);
        // The email label is filled only when a current device and its UUID are known; otherwise
        // it keeps its layout text. The result of getUserInfo is dereferenced directly for
        // username.
        DeviceItem currDev = WAApplication.appInstance.currentDevice;
        if (currDev != null) {
            DeviceInfoExt devExt = currDev.devInfoExt;
            if (devExt != null && null != devExt.getDeviceUUID()) {
                labelEmail.setText(AccountManager.getInstance()
                        .getUserInfo(devExt.getDeviceUUID()).username);
            }
        }

        logoutView.setText(SkinResources.getString("qobuz_logout"));
        ListView refList = menuListView.getRefreshableView();
        // The header is added before setAdapter, which older Android ListView versions require for
        // header views.
        refList.addHeaderView(header);

        menuAdapter = new SlideMenuAdapter(getActivity());
        menuAdapter.setItems(menuItems);
        menuListView.setAdapter(menuAdapter);
        logoutView.setOnClickListener(clickListener);
        // The highlight is queued through menuHandler and applied on a later loop pass, while
        // openSubMenu runs immediately with the same position.
        menuAdapter.setOnItemClickListener(new SlideMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                menuHandler.sendEmptyMessage(position);
                openSubMenu(position);
            }
        });

        // The first tab's fragment is always shown at first, whatever the static selectedTab
        // holds. This matches the updateTabSelection(1) call in applyTheme.
        if (newReleaseFragment == null) {
            newReleaseFragment = new FragQobuzNewRelease();
        }
        FragmentNavigator.replaceFragment(getActivity(), R.id.container, newReleaseFragment, false);
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        slideMenuLayout.setOnClickListener(clickListener);
        slideMenuIcon.setOnClickListener(clickListener);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onTabChanged(checkedId);
            }
        });
    }

    Drawable selectedBackground = null;

    @Override
    public void applyTheme() {

        // The badge colour follows the theme's primary text colour.
        genreCountView.setTextColor(ThemeColors.textColorPrimary);

        // The highlight drawable is built and tinted once and cached in selectedBackground.
        // updateTabSelection repeats this guard, so whichever runs first creates it.
        if(selectedBackground==null){
            selectedBackground = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            selectedBackground = SkinResources.tintDrawable(selectedBackground, ThemeColors.textColorPrimary);
        }

        // Every tab gets the same pair of checked and unchecked colours, so the six calls must
        // stay identical.
        radioOne.setTextColor(SkinResources.getColor(ThemeColors.tabTextCheckedColor,ThemeColors.tabTextColor));
        radioTwo.setTextColor(SkinResources.getColor(ThemeColors.tabTextCheckedColor,ThemeColors.tabTextColor));
        radioThree.setTextColor(SkinResources.getColor(ThemeColors.tabTextCheckedColor,ThemeColors.tabTextColor));
        radioFour.setTextColor(SkinResources.getColor(ThemeColors.tabTextCheckedColor,ThemeColors.tabTextColor));
        radioFive.setTextColor(SkinResources.getColor(ThemeColors.tabTextCheckedColor,ThemeColors.tabTextColor));
        radioSix.setTextColor(SkinResources.getColor(ThemeColors.tabTextCheckedColor,ThemeColors.tabTextColor));

        // The first tab is highlighted to match the fragment initViews placed in R.id.container.
        updateTabSelection(1);

        if(slideMenuIcon!=null){
            // The slide-menu icon is looked up by drawable name and tinted. If the lookup fails,
            // the icon keeps its layout background.
            Drawable icn = SkinResources.tintDrawable("sourcemanage_qobuz_001_default", ThemeColors.textColorPrimary);
            if(icn!=null) {
                slideMenuIcon.setBackground(icn);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each time the activity is created, the footer is set not hidden.
        FragMenuContentCT.setFooterHidden(getActivity(), false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView survives view re-creation, for example when returning from the back stack.
        // Setup runs only the first time, so menuItems is not filled twice and listeners are not
        // re-bound.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qobuz_main_content, null);
            initViews();
            bindListeners();
            applyTheme();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume so the badge reflects AccountManager's current selection, for
        // instance after the activity opened by the more button is closed.
        applyRefreshMode();
    }

    /**
     * Dispatches by comparing the clicked view with the stored fields. A view not matched by any
     * branch is ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (backButton == v) {
                onBack();
            } else if (moreButton == v) {
                Intent intent = new Intent(getActivity(), QobuzGenresActivity.class);
                // The extra key is a literal string, and the receiving activity must read the same
                // key.
                intent.putExtra("QobuzGenresActivity genre type", 3);
                ((MusicContentPagersActivity) getActivity()).startActivity(intent);
            } else if (slideMenuLayout == v) {
                // A tap on the menu layout itself closes it, while the icon toggles it between
                // visible and gone.
                slideMenuLayout.setVisibility(View.GONE);
            } else if (v == slideMenuIcon) {
                if (slideMenuLayout.getVisibility() == View.VISIBLE) {
                    slideMenuLayout.setVisibility(View.GONE);
                } else {
                    slideMenuLayout.setVisibility(View.VISIBLE);
                }
            } else if (v == logoutView) {
                showLogoutDialog2();
            }
        }
    };

    /**
     * Each call creates a new fragment and places it over R.id.vfrag. A title matching none of the
     * five strings does nothing.
     */
    private void openSubMenu(int position) {
        QobuzMenuItem item = menuItems.get(position);
        if (item.title.equals(SkinResources.getString("qobuz_Search"))) {
            FragQobuzSearchMain main = new FragQobuzSearchMain();
            FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, main, true);
        } else if (item.title.equals(SkinResources.getString("qobuz_Playlists"))) {
            FragOptionsPlaylist main = new FragOptionsPlaylist();
            FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, main, true);
        } else if (item.title.equals(SkinResources.getString("qobuz_Favorites"))) {
            FragQobuzFavorites main = new FragQobuzFavorites();
            FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, main, true);
        } else if (item.title.equals(SkinResources.getString("qobuz_Purchases"))) {
            FragQobuzPurchases main = new FragQobuzPurchases();
            FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, main, true);
        } else if (item.title.equals(SkinResources.getString("qobuz_Streaming"))) {
            FragStreaming main = new FragStreaming();
            FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, main, true);
        }
    }

    private void onTabChanged(int checkId) {
        // The slide menu is closed before any tab switch, so it never covers newly shown tab
        // content.
        slideMenuLayout.setVisibility(View.GONE);
        // Compares checkId with each button's id. selectedTab and the fragment change only on a
        // match, so an unknown id keeps the previous tab.
        if (radioOne.getId() == checkId) {
            selectedTab = 1;
            if (newReleaseFragment == null)
                newReleaseFragment = new FragQobuzNewRelease();
            FragmentNavigator.replaceFragment(getActivity(), R.id.container, newReleaseFragment, false);
        } else if (radioTwo.getId() == checkId) {
            selectedTab = 2;
            if (playlistFragment == null)
                playlistFragment = new FragQobuzPlaylist();
            FragmentNavigator.replaceFragment(getActivity(), R.id.container, playlistFragment, false);
        } else if (radioThree.getId() == checkId) {
            selectedTab = 3;
            if (streamingChartsFragment == null)
                streamingChartsFragment = new FragStreamingCharts();
            FragmentNavigator.replaceFragment(getActivity(), R.id.container, streamingChartsFragment, false);
        } else if (radioFour.getId() == checkId) {
            selectedTab = 4;
            if (downloadChartsFragment == null)
                downloadChartsFragment = new FragDownloadCharts();
            FragmentNavigator.replaceFragment(getActivity(), R.id.container, downloadChartsFragment, false);
        } else if (radioFive.getId() == checkId) {
            selectedTab = 5;
            if (selectedByQobuzFragment == null)
                selectedByQobuzFragment = new FragSelectedByQobuz();
            FragmentNavigator.replaceFragment(getActivity(), R.id.container, selectedByQobuzFragment, false);
        } else if (radioSix.getId() == checkId) {
            selectedTab = 6;
            if (selectedByMediaFragment == null)
                selectedByMediaFragment = new FragSelectedByTheMedia();
            FragmentNavigator.replaceFragment(getActivity(), R.id.container, selectedByMediaFragment, false);
        }

        // Re-highlights using selectedTab. After an unmatched id, that is the previously selected
        // tab.
        updateTabSelection((selectedTab));
    }

    /**
     * Clears all six backgrounds and then gives the shared drawable to tab i only. For example, i
     * = 3 highlights only radioThree, and a value outside 1 to 6 leaves every tab cleared. Because
     * one Drawable instance is shared, only one tab may hold it at a time.
     */
    private void updateTabSelection(int i){
        if(selectedBackground==null){
            selectedBackground = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            selectedBackground = SkinResources.tintDrawable(selectedBackground, ThemeColors.textColorPrimary);
        }

        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        radioThree.setBackground(null);
        radioFour.setBackground(null);
        radioFive.setBackground(null);
        radioSix.setBackground(null);

        // If the drawable could not be built, every tab is left without a background rather than
        // failing.
        if(selectedBackground!=null) {
            if (1 == i) {
                radioOne.setBackground(selectedBackground);
            } else if (2 == i) {
                radioTwo.setBackground(selectedBackground);
            } else if (3 == i) {
                radioThree.setBackground(selectedBackground);
            } else if (4 == i) {
                radioFour.setBackground(selectedBackground);
            } else if (5 == i) {
                radioFive.setBackground(selectedBackground);
            } else if (6 == i) {
                radioSix.setBackground(selectedBackground);
            }
        }
    }

}
