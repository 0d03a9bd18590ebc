/*
 * Left-hand source menu for the current device: content sources appear in a grid and play-mode
 * inputs in a list. A click can open a page in the host's R.id.vfrag container, ask the device to
 * switch input, or start another activity. The menu arrives asynchronously: MenuSlideManager
 * notifies this Observer, update forwards to handleMenuMessage on the handler, and items are
 * deduplicated by type and cached in menuItems before the adapters are built. Streaming services
 * first ask the device for their login state; the helper callback and task classes post results
 * back to handler and call setSelectedIndex, hideLoading and setLoadingVisible here.
 */
package com.galsaza.view.pagesmsccontent;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.bean.DeviceTokenBean;
import com.zentalia.amazonmusic_library.utils.AMGlobals;
import com.zentalia.amazonmusic_library.utils.AMNavigator;
import com.zentalia.amazonmusic_library.utils.AMUtils;
import com.zentalia.amazonmusic_library.view.account.AMLogin;
import com.zentalia.amazonmusic_library.view.index.PrimeIndex;
import com.zentalia.baseui.BaseFragment;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.zentalia.baseui.RootFragment;
import com.zentalia.linkplayradioui.page.FragZentaliaRadioIndex;
import com.zentalia.tuneIn.utils.AccountManager;
import com.zentalia.tuneIn.utils.ItemNavigator;
import com.media.primemusic.account.login.AMTokenStore;
import com.lpms.config.LpmsConfig;
import com.voice.alexa.login.AlexaLoginManager;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.deezer.DeezerAction;
import com.galsaza.action.douban.DoubanActionManager;
import com.galsaza.action.douban.DoubanLoginHelper;
import com.galsaza.action.iheartradio.IHeartRadioActionManager;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.tidal.TidalFragmentHolder;
import com.galsaza.action.lpms.tidal.TidalConnectCheck;
import com.galsaza.action.pandora.PandoraLoginService;
import com.galsaza.action.pandora.PandoraLoginSessions;
import com.galsaza.action.prime.PrimeAccountApi;
import com.galsaza.action.prime.PrimeLoginState;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.action.rhapsody.RhapsodyConfig;
import com.galsaza.action.rhapsody.RhapsodyActionManager;
import com.galsaza.action.skin.SkinChangeMessage;
import com.galsaza.action.tuneIn.TuneInHelper;
import com.galsaza.action.sources.SourceLoginProbe;
import com.galsaza.adapter.MenuGridAdapter;
import com.galsaza.adapter.MenuListAdapter;
import com.galsaza.adapter.rhapsody.AdapterModeHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.capability.DeviceCapability;
import com.galsaza.model.capability.DeviceCapabilityChecker;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.playviewmore.MessageMoreObject;
import com.galsaza.model.playviewmore.MoreObjectNotifier;
import com.galsaza.service.DeviceService;
import com.galsaza.view.pagesdevcenter.AddMoreServicesActivity;
import com.galsaza.view.pagesdevcenter.DeviceContentActivity;
import com.galsaza.view.pagesdevcenter.DeviceMuzo2PresetContentActivity;
import com.galsaza.view.pagesmsccontent.favorites.FragTabFavorite;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMusicHistory;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMyMusicBar;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalPhoneMusicMainSearch;
import com.galsaza.view.pagesmsccontent.pandora.FragTabPandoraContent;
import com.galsaza.view.pagesmsccontent.pandora.FragTabPandoraLogin;
import com.galsaza.view.pagesmsccontent.qingtingfm.FragQingTingFMMain;
import com.galsaza.view.pagesmsccontent.radiodouban.FragTabDoubanAppChls;
import com.galsaza.view.pagesmsccontent.radiodouban.FragTabDoubanLogin;
import com.galsaza.view.pagesmsccontent.radiotune.FragTabRadioTuneMain;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyBase;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalInit;
import com.galsaza.view.pagesmsccontent.vtuner.FragTabVTunerMain;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewMain;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

public class FragMenuContentAudioproLT extends RUDY_BaseFragment implements Observer {
    /**
     * Looked up only when AppConfig.audioproLayout2 is set and null otherwise; setLoadingVisible
     * checks for null before touching it.
     */
    private FrameLayout sourceFrame = null;
    Button localSettingButton;
    TextView internetTip,
            selectTip;
    PandoraLoginService pandoraAction;
    private DoubanActionManager doubanAction = null;
    ListView listView;
    GridView gridView;

    MenuListAdapter listAdapter;
    MenuGridAdapter gridAdapter;
    /**
     * Latest deduplicated menu, written as a side effect of dedupeByType. setupMenu and
     * setupMenuLayout build their adapters from this field, and a cached value lets
     * onActivityCreated skip a new request.
     */
    List<MenuSlideItem> menuItems;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     * Every UI change from the service callbacks and helper tasks is posted through it.
     */
    Handler handler = new Handler();

    /**
     * Set in onAttach and not cleared afterwards. getFragmentActivity casts it, so it returns null
     * only before the first attach.
     */
    Activity activity;

    View rootView;

    /**
     * Grid position to highlight, or -1 for none. It survives menu rebuilds and is reset to -1
     * when a new menu arrives or the device uuid changes.
     */
    int selectedIndex = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for getFragmentActivity, which the helper tasks use to reach the host and its vfrag
        // container.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Observers are added here and removed in onDestroy under the same AppConfig flags, so
        // each registration is paired with its removal.
        MenuSlideManager.getInstance().addObserver(this);
        if (AppConfig.albumSearchEnabled) {
            AlbumInfoManager.getInstance().addObserver(this);
        }
        if (AppConfig.playViewMoreEnabled) {
            MoreObjectNotifier.getInstance().addObserver(FragMenuContentAudioproLT.this);
        }
        pandoraAction = new PandoraLoginService();
        doubanAction = new DoubanActionManager();
        // Built in onCreate, so the field is null before then. The helper tasks post it with zero
        // delay to show the pager and hide the host's menu when the host is a
        // MusicContentPagersActivity.
        hideLoadingTask = new Runnable() {
            @Override
            public void run() {
                if (getFragmentActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getFragmentActivity()).setPagerVisible(true);
                    ((MusicContentPagersActivity) getFragmentActivity()).setMenuVisible(false);
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and reused when the fragment's view is recreated. The old
        // parent must drop it first, because adding a view that already has a parent throws
        // IllegalStateException. initView and the listeners are set up again on every call.
        if (rootView == null) {
            // The layout is chosen only when the view is first inflated. Layout 2 is the one that
            // provides vsource_frame and vsettings_bar, which initView and hideSettingsBar look
            // up.
            if (AppConfig.audioproLayout2) {
                rootView = inflater.inflate(R.layout.frag_menu_content_left_audiopro_2, null);
            } else {
                rootView = inflater.inflate(R.layout.frag_menu_content_left_audiopro, null);
            }
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        initView();
        setListeners();
        hideSettingsBarIfNeeded();
        if (AppConfig.audioproLayout2) {
            // In layout 2 the menu is built here on each view creation. In the other layout
            // onActivityCreated builds it.
            setupMenuLayout();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!AppConfig.audioproLayout2) {
            // A menu cached from an earlier view is reused. Without one, requestMenu asks
            // MenuSlideManager for one, and the answer comes back through update.
            if (menuItems != null && menuItems.size() > 0) {
                setupMenu(menuItems);
            } else {
                MenuSlideManager.getInstance().requestMenu();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same registrations that onCreate added, so the managers stop calling update
        // on a destroyed fragment.
        MenuSlideManager.getInstance().deleteObserver(FragMenuContentAudioproLT.this);
        if (AppConfig.albumSearchEnabled) {
            AlbumInfoManager.getInstance().deleteObserver(FragMenuContentAudioproLT.this);
        }
        if (AppConfig.playViewMoreEnabled) {
            MoreObjectNotifier.getInstance().deleteObserver(FragMenuContentAudioproLT.this);
        }
    }

    @Override
    public void initView() {
        WAApplication.appInstance.getResources();

        listView = (ListView) rootView.findViewById(R.id.vlist);
        gridView = (GridView) rootView.findViewById(R.id.gview);
        if (AppConfig.audioproLayout2) {
            sourceFrame = (FrameLayout) rootView.findViewById(R.id.vsource_frame);
        }
        localSettingButton = (Button) rootView.findViewById(R.id.vset_local);
        internetTip = (TextView) rootView.findViewById(R.id.vmenu_internet);
        selectTip = (TextView) rootView.findViewById(R.id.select_tip);
        // Both texts are read from SkinResources on every initView, so a recreated view gets the
        // current strings.
        selectTip.setText(SkinResources.getString("content_Select_source_on_speaker"));

        internetTip.setText(SkinResources.getString("content_The_device_isn_t_connected_to_the_internet"));

        // With no current device the internet tip keeps its layout default. A later
        // TYPE_INTERNET_CHANGED message sets it from the device status.
        DeviceItem device = WAApplication.appInstance.currentDevice;
        if (device != null) {
            if (device.devStatus.isInternetAccessed()) {
                internetTip.setVisibility(View.GONE);
            } else {
                internetTip.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setListeners() {
        localSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same AddMoreServicesActivity as the add_musice_service menu entry.
                getActivity().startActivity(new Intent(getActivity(), AddMoreServicesActivity.class));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the request code used by requestLocationThenTuneIn. tuneInRequest runs after
        // the dialog whatever the user chose, because grantResults is not checked before the call.
        if (requestCode == 1) {
            tuneInRequest();
        }

        if (grantResults != null && grantResults.length <= 0) {
        }
    }

    private void hideSettingsBar() {
        // Only layout 2 has a settings bar to hide; the null check covers layouts without
        // vsettings_bar.
        if (AppConfig.audioproLayout2) {
            RelativeLayout hederViewLayout = (RelativeLayout) rootView.findViewById(R.id.vsettings_bar);
            if (hederViewLayout != null) {
                hederViewLayout.setVisibility(View.GONE);
            }
        }
    }

    private void setupMenu(List<MenuSlideItem> items) {
        // false shows the grid and hides the source frame, so a rebuilt menu becomes visible again
        // in place of any open page.
        setLoadingVisible(false);
        MenuGridAdapter Adapter = new MenuGridAdapter(getFragmentActivity());
        // Both lists are built from the menuItems field. Callers pass either menuItems itself or a
        // list just run through dedupeByType, which stores a non-empty result in menuItems.
        // Example: deduped [favorite(content), plm_line-in(switch mode), music(content)] gives
        // grid [favorite, music] and list [plm_line-in].
        final List<MenuSlideItem> contentItems = filterContentGroup(dedupeByType(menuItems));
        Adapter.setItems(contentItems);
        gridView.setAdapter(Adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes contentItems, the filtered list: in the example above, grid
                // position 1 maps to music, not to plm_line-in.
                onMenuItemClick(position, null, contentItems.get(position));

            }
        });
        gridAdapter = Adapter;
        MenuListAdapter Adapter2 = new MenuListAdapter(getFragmentActivity());
        final List<MenuSlideItem> modeItems = filterSwitchModeGroup(dedupeByType(menuItems));
        // The hint above the list appears only when at least one play-mode entry exists.
        if (modeItems.size() == 0) {
            selectTip.setVisibility(View.GONE);
        } else {
            selectTip.setVisibility(View.VISIBLE);
        }
        Adapter2.setItems(modeItems);
        listView.setAdapter(Adapter2);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMenuItemClick(position, listView, modeItems.get(position));
            }
        });
        listAdapter = Adapter2;
        // Restores the grid highlight after a rebuild. handleMenuMessage sets selectedIndex to -1
        // before building a new menu, so this mainly applies to rebuilds from onActivityCreated.
        if (selectedIndex != -1) {
            Adapter.setSelectedPosition(selectedIndex);
            Adapter.notifyDataSetChanged();
        }
    }

    private List<MenuSlideItem> dedupeByType(List<MenuSlideItem> src) {
        // A null or empty list is returned unchanged, and in that case menuItems keeps its
        // previous value.
        if (src == null || src.size() <= 0) {
            return src;
        }
        List<MenuSlideItem> des = new ArrayList<MenuSlideItem>();
        int size = src.size();
        for (int i = 0; i < size; i++) {
            MenuSlideItem item = src.get(i);
            if (item == null) {
                continue;
            }
            // Linear scan of the entries kept so far, so the first entry of each type wins.
            // TextUtils.equals also treats two null types as equal; for example, types [music,
            // favorite, music, null, null] keep [music, favorite, null].
            boolean has = false;
            for (int j = 0; j < des.size(); j++) {
                MenuSlideItem temp = des.get(j);
                if (temp != null && TextUtils.equals(item.type, temp.type)) {
                    has = true;
                    break;
                }
            }
            if (!has) {
                des.add(item);
            }
        }
        // Side effect: the deduplicated list becomes the cached menu used by setupMenu,
        // setupMenuLayout and onActivityCreated.
        menuItems = des;
        return des;
    }

    private List<MenuSlideItem> filterContentGroup(List<MenuSlideItem> src) {
        if (src == null || src.size() <= 0) {
            return src;
        }
        List<MenuSlideItem> des = new ArrayList<MenuSlideItem>();
        int size = src.size();
        for (int i = 0; i < size; i++) {
            MenuSlideItem item = src.get(i);
            // Entries are non-null here because every caller passes a dedupeByType result, which
            // skips nulls. Order is preserved.
            if (item.slideGroup == MenuSlideItem.EnumSlideGroup.TYPE_CONTENT_GROUP) {
                des.add(item);
            }
        }
        return des;
    }

    private List<MenuSlideItem> filterSwitchModeGroup(List<MenuSlideItem> src) {
        if (src == null || src.size() <= 0) {
            return src;
        }
        List<MenuSlideItem> des = new ArrayList<MenuSlideItem>();
        int size = src.size();
        for (int i = 0; i < size; i++) {
            MenuSlideItem item = src.get(i);
            // Keeps only TYPE_PLM_SWITCHMODE_GROUP entries, in their menu order; the content group
            // goes to the grid instead.
            if (item.slideGroup == MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP) {
                des.add(item);
            }
        }
        return des;
    }

    public void setupMenuLayout() {
        // Without a cached menu it only requests one. Once it arrives, handleMenuMessage builds it
        // through setupMenu, provided bRefreshMenu is still true.
        if (menuItems == null || menuItems.size() == 0) {
            MenuSlideManager.getInstance().requestMenu();
            return;
        }
        // Layout-2 path: the grid shows every cached entry unfiltered, while the list still gets
        // only the switch-mode group.
        gridView.setVisibility(View.VISIBLE);
        // setupMenuLayout is called only when audioproLayout2 is set, and in that case initView
        // has looked up sourceFrame.
        sourceFrame.setVisibility(View.GONE);
        MenuGridAdapter Adapter = new MenuGridAdapter(getFragmentActivity());
        Adapter.setItems(menuItems);
        gridView.setAdapter(Adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // menuItems is read at click time, so if a later dedupeByType call replaces the
                // cache, a position maps into the new list.
                onMenuItemClick(position, null, menuItems.get(position));

            }
        });
        gridAdapter = Adapter;
        MenuListAdapter Adapter2 = new MenuListAdapter(getFragmentActivity());
        // Running dedupeByType on an already deduplicated list returns equal contents and stores
        // them back in menuItems.
        final List<MenuSlideItem> modeItems = filterSwitchModeGroup(dedupeByType(menuItems));
        if (modeItems.size() == 0) {
            selectTip.setVisibility(View.GONE);
        } else {
            selectTip.setVisibility(View.VISIBLE);
        }
        Adapter2.setItems(modeItems);
        listView.setAdapter(Adapter2);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMenuItemClick(position, listView, modeItems.get(position));

            }
        });
        listAdapter = Adapter2;
        if (selectedIndex != -1) {
            Adapter.setSelectedPosition(selectedIndex);
            Adapter.notifyDataSetChanged();
        }
    }

    private void onMenuItemClick(int position, ListView listview, MenuSlideItem slideItem) {

        if (AppConfig.audioproLayout2) {
            // With bRefreshMenu false, handleMenuMessage ignores TYPE_SUPPORT_MENU messages in
            // layout 2, so a click is not followed by a menu rebuild over the page it opened.
            RUDY_BaseFragment.bRefreshMenu = false;
        }

        // type must be non-null, because equals is called on it in every branch.
        String type = slideItem.type;
        AppLogger.debug("FragMenuContentLT onclick:" + type);

        // The Amazon entry takes its own path and returns before the page and play-mode handling
        // below.
        if (type.equals("Amazon")) {
            openAmazon(slideItem, position);
            return;
        }

        // Branches that build a page set mFrag. Branches that start a login, an intent or another
        // activity leave it null and either return or fall into the play-mode block. That block
        // matches none of their types, so nothing more happens for them.
        FragTabBackBase mFrag = null;

        if (type.equals("favorite")) {
            mFrag = new FragTabFavorite();
        } else if (type.equals("music")) {
            mFrag = new FragTabMyMusicBar();
        } else if (type.equals("recentPlay")) {
            FragTabMusicHistory currentFrag = new FragTabMusicHistory();
            currentFrag.setTitle(SkinResources.getString("mymusic_Recently_Played"));
            currentFrag.setEditMode(true);
            mFrag = currentFrag;
        } else if (type.equals("search")) {
            FragNormalLocalPhoneMusicMainSearch currentFrag = new FragNormalLocalPhoneMusicMainSearch();
            currentFrag.setBackToContent(true);
            mFrag = currentFrag;
        } else if (type.equals("douban")) {
            // Each number passed to checkSupport is a capability scope checked by
            // DeviceCapabilityChecker. When the scope is unsupported, the firmware-upgrade toast
            // appears instead of the source.
            if (!checkSupport(11)) {
                showVersionOutOfDate();
                return;
            }
            setSelectedIndex(position);
            loginDouban();
        } else if (type.equals("pandora")) {
            if (!checkSupport(21)) {
                showVersionOutOfDate();
                return;
            }
            setSelectedIndex(position);
            loginPandora();
        } else if (type.equals("TuneIn")) {
            if (!checkSupport(16)) {
                showVersionOutOfDate();
                return;
            }
            FragTabRadioTuneMain currentFrag = new FragTabRadioTuneMain();
            mFrag = currentFrag;
        } else if (type.equals("newTuneIn")) {
            // The static mode flag is set before the permission check, so it holds whether
            // tuneInRequest runs now or later from onRequestPermissionsResult.
            AccountManager.legacyMode = false;
            requestLocationThenTuneIn(position);

        } else if (type.equals("Internet Radio")) {
            openInternetRadio(position);

        } else if (type.equals("Ximalaya")) {
            if (!checkSupport(15)) {
                showVersionOutOfDate();
                return;
            }
            // Build.VERSION.SDK is the API level as a string. Below 14 the click is ignored
            // without any message.
            if (Integer.parseInt(Build.VERSION.SDK + "") < 14) {
                return;
            }

            mFrag = new FragTabXmlyNewMain();
        } else if (type.equals("spotify")) {
            if (!checkSupport(22)) {
                showVersionOutOfDate();
                return;
            }
            // A detached fragment has no activity to start the instructions screen from, so the
            // click is dropped.
            if (getActivity() == null) {
                return;
            }
            setSelectedIndex(position);
            openSpotifyInstructions();
        } else if (type.equals("Google_Home")) {
            if (getActivity() == null) {
                return;
            }
            setSelectedIndex(position);
            openGoogleHome();
        } else if (type.equals("light_ctrl")) {
            // light_ctrl entries are shown but do nothing when clicked.
            return;

        } else if (type.equals("IHeartRadio")) {
            if (!checkSupport(17)) {
                showVersionOutOfDate();
                return;
            }

            loginIHeartRadio(position);
            return;

        } else if (type.equals("Qingtingfm")) {
            if (!checkSupport(14)) {
                showVersionOutOfDate();
                return;
            }
            FragQingTingFMMain currentFrag = new FragQingTingFMMain();
            mFrag = currentFrag;
        } else if (type.equals("tfcard") || type.equals("downloaded")) {
        } else if (type.equals("QQPlayer")) {
            if (!checkSupport(3)) {
                showVersionOutOfDate();
                return;
            }
            // getLaunchIntentForPackage returns null when the package is not installed, which
            // leads to the toast below instead of a launch.
            PackageManager pm = WAApplication.appInstance.getApplicationContext().getPackageManager();
            Intent intent = new Intent();
            intent = pm.getLaunchIntentForPackage("com.tencent.qqmusic");
            if (intent == null) {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("content_Find_no_QQMusic__would_like_to_download_"));
                return;
            } else {
                startActivity(intent);
            }
        } else if (type.equals("TiDal")) {
            if (!checkSupport(18)) {
                AppLogger.info("LPMSTidalUI", "device not support tidal...");
                showVersionOutOfDate();
                return;
            }
            // When TidalConnectCheck reports no support, the older FragTidalInit page opens
            // through mFrag. Otherwise loginTidal asks the device for the user, and TidalCallback
            // picks the page.
            if (!TidalConnectCheck.isSupported(WAApplication.appInstance.currentDevice, true)) {
                mFrag = new FragTidalInit();
                // Static flag for FragTidalInit. It is set before the replace below attaches the
                // fragment.
                FragTidalInit.fromMenu = true;
            } else {
                LpmsConfig.useOldTidal = false;
                AppLogger.info("LPMSTidalUI", "click new TIDAL...");
                loginTidal(position);
            }


        } else if (type.equals("add_musice_service")) {
            Intent intent = new Intent(getActivity(), AddMoreServicesActivity.class);
            getActivity().startActivity(intent);
            return;
        } else if (type.equals("vTuner")) {
            FragTabVTunerMain currentFrag = new FragTabVTunerMain();
            mFrag = currentFrag;
        } else if (type.equals("Rhapsody")) {
            if (!checkSupport(23)) {
                showVersionOutOfDate();
                return;
            }
            // The catalog suffix and both mode flags are static. Each of the two Rhapsody-style
            // branches sets all three before logging in, overwriting whatever the other branch
            // left.
            RhapsodyConfig.catalogSuffix = "";// 添加catalog参数
            FragRhapsodyBase.setRhapsodyMode(true);
            AdapterModeHelper.setRhapsodyMode(true);
            loginRhapsody(position, "Rhapsody");
            return;
        } else if (slideItem.equals("Aldi Life Muisk")) {
            if (!checkSupport(31)) {
                showVersionOutOfDate();
                return;
            }

            RhapsodyConfig.catalogSuffix = "&catalog=" + "DE_ALDI_BOLT";
            FragRhapsodyBase.setRhapsodyMode(false);
            AdapterModeHelper.setRhapsodyMode(false);
            loginRhapsody(position, "AldiLife");
            return;
        } else if (type.equals("deezer")) {
            if (!checkSupport(28)) {
                showVersionOutOfDate();
                return;
            }
            loginDeezer(position);
            return;
        } else if (type.equals("Qobuz")) {
            if (!checkSupport(27)) {
                showVersionOutOfDate();
                return;
            }
            loginQobuz(position);
            return;
        } else if (type.equals("deezer") || type.equals("Rhapsody")) {
            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("To be released soon"));
            return;
        } else if (type.equals("Prime")) {
            if (!checkSupport(19)) {
                // Uses the application context, so the toast can show even if the fragment is
                // detaching.
                Toast.makeText(WAApplication.appInstance.getApplicationContext(), SkinResources.getString("primemusic_primemusic_Sorry__Amazon_Music_can_t_use"), Toast.LENGTH_SHORT).show();
                return;
            }
            // Static flag cleared before the login, so the pages opened from here see that they
            // were not reached from the play view.
            AMGlobals.fromPlayView = false;
            loginPrime(position);
            return;
        } else if (type.equals("preset")) {
            openPresetContent();
        }

        // Page branch: store the selection, show the pager, reset and empty the FragmentNavigator
        // stack, then put mFrag into vfrag and hide the grid.
        if (mFrag != null) {
            setSelectedIndex(position);
            setLoadingVisible(true);
            // Zero delay still queues hideLoadingTask behind this click handler, so it runs after
            // the replace.
            handler.postDelayed(hideLoadingTask, 0);
            FragmentNavigator.reset();
            FragmentNavigator.popAll(getActivity());
            FragmentNavigator.clearAll(getActivity());
            hideLoading();
            // The replace happens only while the host still has the vfrag container; the footer
            // update below happens either way.
            if (getFragmentActivity() != null && getFragmentActivity().findViewById(R.id.vfrag) != null) {
                FragmentNavigator.replaceFragment(getFragmentActivity(), R.id.vfrag, mFrag, false);
                setLoadingVisible(true);
            }
            if (!type.equals("IHeartRadio") && !type.equals("Rhapsody") && !type.equals("Amazon")) {
                FragMenuContentCT.setFooterHidden(getFragmentActivity(), false);
            }
        } else {
            // Play-mode branch: the device is told to switch input, and the new medium is stored
            // locally in upper case so the list redraws with it.
            String playmode = null;
            DeviceItem audiopro_muzo = WAApplication.appInstance.currentDevice;
            if (audiopro_muzo == null) return;

            // The separator entry is only a divider; playmode stays null and nothing is sent.
            if (type.equals("plm_sperator")) {
            } else if (type.equals("plm_line-in")) {
                playmode = "line-in";
                DeviceActions.setPlmSource(audiopro_muzo, playmode);
            } else if (type.equals("plm_bluetooth")) {
                playmode = "bluetooth";
                DeviceActions.setPlmSource(audiopro_muzo, playmode);
            } else if (type.equals("plm_udisk")) {
                playmode = "songlist-local";
                // Clicking the medium that is already active does nothing. Case is ignored, so
                // "SONGLIST-LOCAL" from the device matches "songlist-local".
                if (audiopro_muzo.devInfoExt.getDlnaPlayMedium().equalsIgnoreCase("songlist-local")) {
                    return;
                }
                // The command value differs from the stored medium: "udisk" is sent, but
                // "SONGLIST-LOCAL" is stored below.
                DeviceActions.setPlmSource(audiopro_muzo, "udisk");
                updateUsbTfMode(true, false);
            } else if (type.equals("plm_tfcard")) {
                playmode = "songlist-local_tf";
                if (audiopro_muzo.devInfoExt.getDlnaPlayMedium().equalsIgnoreCase("songlist-local_tf")) {
                    return;
                }
                DeviceActions.setPlmSource(audiopro_muzo, "TFcard");
                updateUsbTfMode(false, true);
            } else if (type.equals("plm_rca")) {
                playmode = "RCA";
                DeviceActions.setPlmSource(audiopro_muzo, playmode);
                updateUsbTfMode(false, true);
            } else if (type.equals("plm_optical")) {
                playmode = "optical";
                DeviceActions.setPlmSource(audiopro_muzo, playmode);
            } else if (type.equals("plm_coaxial")) {
                playmode = "CO_AXIAL"; // 保证和设备返回一致;
                // The command uses "co-axial", while the stored medium becomes "CO_AXIAL".
                DeviceActions.setPlmSource(audiopro_muzo, "co-axial");
            } else if (type.equals("plm_xlr")) {
                playmode = "XLR";
                DeviceActions.setPlmSource(audiopro_muzo, playmode);
            } else if (type.equals("PLM_HDMI")) {
                playmode = "HDMI";
                DeviceActions.setPlmSource(audiopro_muzo, playmode);
            } else if (type.equals("PLM_CLOUD_PLAY")) {
                // Cloud play sends "wifi" but stores "NONE" as the medium.
                playmode = "none";
                DeviceActions.setPlmSource(audiopro_muzo, "wifi");
            }

            // Example: plm_line-in stores "LINE-IN", then the list adapter redraws.
            if (playmode != null && audiopro_muzo.devInfoExt != null) {
                audiopro_muzo.devInfoExt.setDlnaPlayMediumByLocal(playmode
                        .toUpperCase());
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    final void setSelectedIndex(final int index) {
        // The index is stored even when no grid adapter exists yet, so setupMenu can apply it once
        // the menu is built. Only the grid highlight changes; the play-mode list keeps its own.
        selectedIndex = index;
        if (gridAdapter == null) return;
        gridAdapter.setSelectedPosition(index);
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Returns quietly when the fragment is not attached or the host is not
     * MusicContentPagersActivity. Otherwise it asks the host activity to show its content page.
     */
    final synchronized void hideLoading() {
        if (!(getActivity() instanceof MusicContentPagersActivity)) {
            return;
        }
        ((MusicContentPagersActivity) getActivity()).setPagerVisible(true);
    }

    /**
     * Assigned in onCreate. This class and the helper tasks post it to the handler, usually with
     * zero delay.
     */
    Runnable hideLoadingTask = null;

    private void loginQobuz(final int position) {
        // Returns before any loading indicator appears when there is no handler or the current
        // device has no extension.
        if (handler == null) return;
        DeviceInfoExt devExt = getDevInfoExt();
        if (devExt == null) return;
        // Timeout: after 20 s showLoading is called with false, whether or not the reply has
        // arrived. This code does not cancel it when the reply comes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        }, 20000);
        DeviceService device = WAApplication.appInstance.getPlayController();
        // With no play controller, the indicator is switched off at once, and the 20 s timer still
        // fires later.
        if (device == null) {
            WAApplication.appInstance.showLoading(getFragmentActivity(), false, null);
            return;
        }

        String msg = SkinResources.getString("content_Please_wait");
        WAApplication.appInstance.showLoading(getFragmentActivity(), true, msg);

        // QobuzCallback continues the flow and posts either QobuzResultTask or QobuzFailTask to
        // the handler.
        QobuzApi.getUserInfo(device, "Qobuz", new QobuzCallback(this, position));
    }

    private void loginDeezer(final int position) {
        String msg = SkinResources.getString("playview_Loading____");
        WAApplication.appInstance.showLoading(getActivity(), true, msg);

        // Here the loading indicator is already on when a missing handler ends the method.
        if (handler == null) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        }, 20000);

        // DeezerCallback receives the reply and, on success, posts DeezerResultTask to pick the
        // page.
        DeezerAction.getInstance().requestUserInfo("Deezer", new DeezerCallback(this, position));
    }

    private void loginIHeartRadio(final int position) {
        // devExt is passed to IHeartCallback so IHeartResultTask can read the device uuid when it
        // saves the user.
        DeviceInfoExt devExt = getDevInfoExt();
        if (devExt == null) return;
        String msg = SkinResources.getString("content_Please_wait");
        WAApplication.appInstance.showLoading(getActivity(), true, msg);
        if (handler == null) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        }, 20000);
        IHeartRadioActionManager.getInstance()
                .getUserInfo(WAApplication.appInstance.currentDevice, "iHeartRadio", new IHeartCallback(this, devExt, position));
    }

    private void loginRhapsody(final int position, final String service) {
        if (WAApplication.appInstance.currentDevice == null) return;
        String msg = SkinResources.getString("content_Please_wait");
        WAApplication.appInstance.showLoading(getActivity(), true, msg);
        if (handler == null) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        }, 20000);
        // This uses DeviceItem.uuid, whereas loginPrime and tuneInRequest read devStatus.uuid.
        RhapsodyActionManager.getInstance().getUserInfo(WAApplication.appInstance.currentDevice.uuid, service,
                new RhapsodyCallback(this, service, position));
    }

    private void loginTidal(final int position) {
        String msg = SkinResources.getString("setting_Please_wait");
        WAApplication.appInstance.showLoading(getActivity(), true, msg);
        if (handler == null) return;
        // This timeout is 10 s, half of the 20 s used by the Qobuz, Deezer, iHeart, Rhapsody and
        // Amazon requests.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        }, 10000);
        TidalConnectCheck.getUserInfo(WAApplication.appInstance.currentDevice, new TidalCallback(this, position));
    }

    private void loginPrime(final int position) {
        PrimeLoginState.loggedIn = false;
        String msg = SkinResources.getString("setting_Please_wait");
        WAApplication.appInstance.showLoading(getActivity(), true, msg);
        if (handler == null) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        }, 10000);
        // The selection is set before the request, so the highlight moves even if the request
        // fails.
        setSelectedIndex(position);
        PrimeAccountApi.getUserInfo(WAApplication.appInstance.currentDevice, "Prime", new PrimeAccountApi.UserInfoCallback() {
            @Override
            public void onSuccess(Object result) {
                // Token handling needs a uuid of at least 16 characters. An empty or shorter uuid
                // goes to onFailure with code 4, which shows the failure toast.
                String uuid = WAApplication.appInstance.currentDevice.devStatus.uuid;
                if (!TextUtils.isEmpty(uuid) && uuid.length() >= 16) {
                    if (AppConfig.audioproLayout2) {
                        FragMenuContentCT.setFooterHidden(getFragmentActivity(), false);
                    }
                    if (result != null) {
                        // result is cast without a type check, so the request must deliver a
                        // DeviceTokenBean.
                        DeviceTokenBean tokenBean = (DeviceTokenBean) result;
                        String loginUsername = AMUtils.getLoginUsername(getActivity());
                        AppLogger.info("PRIMELOGIN", "getUserInfo  loginusername: " + loginUsername);
                        AppLogger.info("PRIMELOGIN", "getUserInfo  getUsername: " + tokenBean.getUsername());
                        if (tokenBean.getUsername() != null) {
                            // The device's tokens are used only when its user name equals the one
                            // saved on the phone. A mismatch or a missing name clears the phone's
                            // token and opens AMLogin for this device uuid.
                            if (tokenBean.getUsername().equals(loginUsername)) {
                                AMTokenBean amToken = new AMTokenBean();
                                // the first 16 characters of the device uuid are the token key
                                String key = uuid.substring(0, 16);
                                // Both tokens are decrypted with the same 16-character key, then
                                // saved on the phone before PrimeIndex opens.
                                String refreshToken = AMUtils.decryptToken(tokenBean.getRefresh_token(), key, getContext());
                                String accessToken = AMUtils.decryptToken(tokenBean.getToken(), key, getContext());
                                amToken.setExpires_in(tokenBean.getExpires_in());
                                amToken.setRefresh_token(refreshToken);
                                amToken.setAccess_token(accessToken);
                                AppLogger.info("PRIMELOGIN", "getUserInfo  access_token received");
                                if (AppConfig.audioproLayout2) {
                                    FragMenuContentCT.setFooterHidden(getFragmentActivity(), false);
                                }
                                AMUtils.saveToken(getActivity(), amToken);
                                PrimeIndex index = new PrimeIndex();
                                index.setPageKey(uuid);
                                index.setIndex(R.id.vfrag);
                                AMNavigator.replaceFragment(getFragmentActivity(), R.id.vfrag, index, false);
                            } else {
                                AMUtils.clearToken();
                                AMLogin login = new AMLogin();
                                login.setRegionIndex(R.id.vfrag);
                                login.setAccountId(uuid);
                                AMNavigator.replaceFragment(getFragmentActivity(), R.id.vfrag, login, false);
                            }
                        } else {
                            AMUtils.clearToken();
                            AMLogin login = new AMLogin();
                            login.setRegionIndex(R.id.vfrag);
                            login.setAccountId(uuid);
                            AMNavigator.replaceFragment(getFragmentActivity(), R.id.vfrag, login, false);
                        }
                    } else {
                        AMUtils.clearToken();
                        AMLogin login = new AMLogin();
                        login.setRegionIndex(R.id.vfrag);
                        login.setAccountId(uuid);
                        AMNavigator.replaceFragment(getFragmentActivity(), R.id.vfrag, login, false);
                    }
                    // Shared tail for every branch with a valid uuid: hide the grid, call
                    // showLoading with false, queue hideLoadingTask, show the pager and hide the
                    // header.
                    setLoadingVisible(true);
                    WAApplication.appInstance.showLoading(getActivity(), false, "");
                    handler.postDelayed(hideLoadingTask, 0);
                    hideLoading();
                    FragMenuContentCT.setHeaderVisible(false);
                    return;
                }
                // Calls this callback's own onFailure, so a bad uuid ends in the same toast as a
                // failed request.
                onFailure(4, new Exception("uuid error"));
            }

            @Override
            public void onNotLogin() {
                AppLogger.info("PRIMELOGIN", "getUserInfo  未登录 ");
                // With a token saved on the phone, AMTokenStore opens the service using it.
                // Without one, the token is cleared and the login page opens for the device uuid.
                AMTokenBean savedToken = AMUtils.getToken(getFragmentActivity());
                if (AppConfig.audioproLayout2) {
                    FragMenuContentCT.setFooterHidden(getFragmentActivity(), false);
                }
                if (savedToken != null) {
                    String uuid = WAApplication.appInstance.currentDevice.devStatus.uuid;
                    new AMTokenStore().openWithToken(getFragmentActivity(), R.id.vfrag, uuid, savedToken);
                } else {
                    String uuid = WAApplication.appInstance.currentDevice.devStatus.uuid;
                    AMUtils.clearToken();
                    AMLogin login = new AMLogin();
                    login.setRegionIndex(R.id.vfrag);
                    login.setAccountId(uuid);
                    AMNavigator.replaceFragment(getFragmentActivity(), R.id.vfrag, login, false);
                }
                setLoadingVisible(true);
                WAApplication.appInstance.showLoading(getActivity(), false, "");
                handler.postDelayed(hideLoadingTask, 0);
                hideLoading();
                FragMenuContentCT.setHeaderVisible(false);
            }

            @Override
            public void onFailure(int code, Exception error) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                WAApplication.appInstance.showToast(getActivity(), true,
                        SkinResources.getString("primemusic_primemusic_Fail"));
            }
        });
    }

    private void updateUsbTfMode(final boolean usb, final boolean tf) {
        // Runs 1 s after the switch command, sets the fallback tfResult values, then asks
        // MenuSlideManager to refresh the menu.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceItem curDevice = WAApplication.appInstance.currentDevice;
                if (curDevice != null) {
                    // Example: after plm_tfcard (usb false, tf true) on a device with usbMode set,
                    // tfResult gets the USB value. If both modes are set and neither flag is
                    // passed, the MMC value wins because it is written second.
                    if (curDevice.usbMode && !usb) {
                        curDevice.tfResult = "AXX+USB+FFF";
                    }
                    if (curDevice.tfMode && !tf) {
                        curDevice.tfResult = "AXX+MMC+FFF";
                    }
                }
                MenuSlideManager.getInstance().refresh();

            }
        }, 1000);

    }

    private void requestLocationThenTuneIn(final int position) {
        setSelectedIndex(position);
        // Runtime permissions exist from API 23. Earlier versions go straight to tuneInRequest.
        if (Build.VERSION.SDK_INT >= 23) {
            int coarsePermission = ContextCompat.checkSelfPermission(
                    getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
            int precisePermission = ContextCompat.checkSelfPermission(
                    getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
            // Both coarse and fine location must be granted. Missing either one requests both with
            // code 1, and onRequestPermissionsResult then calls tuneInRequest.
            if (coarsePermission != PackageManager.PERMISSION_GRANTED || precisePermission != PackageManager.PERMISSION_GRANTED) {
                AppLogger.info("Location", "FragMenuAudioproLT:requestLocationPermison: notDetermined");

                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                AppLogger.info("Location", "FragMenuAudioproLT:requestLocationPermison: authorized");

                tuneInRequest();
            }
        } else {
            tuneInRequest();
        }
    }

    private void tuneInRequest() {
        final String Msg = SkinResources.getString("setting_Please_wait");
        WAApplication.appInstance.showLoading(getActivity(), true, Msg);
        if (handler == null) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        }, 10000);

        final DeviceItem device = WAApplication.appInstance.currentDevice;
        // presetAndAlarmSupported is true unless the app config disables it or the device reports
        // an empty new_tunein_preset_and_alarm. A null device or devStatus also leaves it true.
        if (AppConfig.disableTuneInPreset) {
            AccountManager.presetAndAlarmSupported = false;
        } else {
            if (device != null
                    && device.devStatus != null
                    && TextUtils.isEmpty(device.devStatus.new_tunein_preset_and_alarm)) {
                AccountManager.presetAndAlarmSupported = false;
            } else {
                AccountManager.presetAndAlarmSupported = true;
            }
        }
        TuneInHelper.init(getFragmentActivity());
        // The device check comes after TuneInHelper.init, so init runs even without a device.
        if (null == device) {
            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("newtuneIn_Fail"));
            return;
        }

        final String masterUuid = device.devStatus.uuid;
        // An empty uuid becomes the literal "unknow" for ItemNavigator, while the probe below
        // still receives the raw masterUuid.
        String navigatorUuid = TextUtils.isEmpty(masterUuid) ? "unknow" : masterUuid;
        ItemNavigator.init(getFragmentActivity(), navigatorUuid);

        // Posted, so the login probe starts only after the current message has finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                SourceLoginProbe.load(device, "newTuneIn", new TuneInLoginCallback(FragMenuContentAudioproLT.this, masterUuid));
            }
        });
    }

    void setLoadingVisible(final boolean isOn) {
        // true hides the menu grid and shows the source frame that holds the opened page; false
        // does the reverse. The change is posted, so it happens after anything already queued on
        // the handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isOn) {
                    if (gridView != null) {
                        gridView.setVisibility(View.GONE);
                    }
                    if (sourceFrame != null) {
                        sourceFrame.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (gridView != null) {
                        gridView.setVisibility(View.VISIBLE);
                    }
                    if (sourceFrame != null) {
                        sourceFrame.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    public void hideSettingsBarIfNeeded() {
        hideSettingsBar();
    }

    public boolean checkSupport(int scope) {
        DeviceItem curDevice = WAApplication.appInstance.currentDevice;
        // With no current device, every scope counts as supported.
        if (curDevice == null)
            return true;

        int castStreamValue = curDevice.devStatus.streams;
        int plmValue = curDevice.devStatus.plm_support;
        int capability = curDevice.devStatus.capability;
        int streamAll = curDevice.devStatus.streamAll;
        // A streamAll other than -1 replaces streams as the stream value. For example, streams 5
        // with streamAll 9 is checked with 9, while streamAll -1 keeps 5. Both branches otherwise
        // build the same check.
        if (streamAll != -1) {
            castStreamValue = streamAll;
            DeviceCapability deviceCapability = new DeviceCapability(capability, plmValue, castStreamValue);
            boolean support = DeviceCapabilityChecker.isSupported(deviceCapability, scope);
            if (support) {
                return true;
            } else {
                return false;
            }
        } else {
            DeviceCapability deviceCapability = new DeviceCapability(capability, plmValue, castStreamValue);
            boolean support = DeviceCapabilityChecker.isSupported(deviceCapability, scope);
            if (support) {
                return true;
            } else {
                return false;
            }
        }
    }

    public void showVersionOutOfDate() {
        String info = SkinResources.getString("content_Current_version_is_out_of_date__Please_upgrade_your_firmware_");
        // Uses the application context, so the toast does not depend on the fragment being
        // attached.
        Toast.makeText(WAApplication.appInstance.getApplicationContext(), info,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void update(Observable observable, final Object data) {
        // Menu messages are posted to the handler. Album and skin messages are handled on the
        // notifying thread, and MessageMoreObject only posts the grid hiding.
        if (handler == null) return;
        if (data instanceof MessageMenuObject) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleMenuMessage((MessageMenuObject) data);
                }
            });
        } else if (data instanceof AlbumInfoMessage) {
            handleAlbumMessage((AlbumInfoMessage) data);
        } else if (data instanceof SkinChangeMessage) {
            onSkinChanged();
        } else if (data instanceof MessageMoreObject) {
            if (AppConfig.playViewMoreEnabled) {
                setLoadingVisible(true);
            }
        }
    }

    private void handleAlbumMessage(AlbumInfoMessage mes) {
        if (AppConfig.albumSearchEnabled) {
            if (mes.getType() == MessageAlbumType.TYPE_SEARCH_DOSSTINGBA_MUSICS) {
                hideLoading();
            }
        }
    }

    private void handleMenuMessage(MessageMenuObject mes) {
        if (mes == null) {
            return;
        }
        if (mes.getType() == MessageMenuType.TYPE_SUPPORT_MENU) {
            // In layout 2, a new menu is accepted only while bRefreshMenu is true, and
            // onMenuItemClick sets it to false.
            if (AppConfig.audioproLayout2 && !RUDY_BaseFragment.bRefreshMenu) return;
            if (handler == null) return;
            // This is a second post, because update already posted once; the rebuild therefore
            // runs one handler turn later than the message.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    List<MenuSlideItem> _items = (List<MenuSlideItem>) mes.getMessage();
                    // dedupeByType also caches the result in menuItems, which is what setupMenu
                    // reads.
                    _items = dedupeByType(_items);
                    // A new menu drops the old highlight, so setupMenu does not restore it.
                    selectedIndex = -1;
                    setupMenu(_items);
                }
            });
        } else if (mes.getType() == MessageMenuType.TYPE_UUID_CHANGED) {
            if (gridAdapter == null) return;
            // After a device change only the highlight is cleared; the menu itself stays until a
            // new one arrives.
            selectedIndex = -1;
            gridAdapter.setSelectedPosition(-1);
            gridAdapter.notifyDataSetChanged();
        } else if (mes.getType() == MessageMenuType.TYPE_SUPPORT_PLM_CHANGED) {
            if (listAdapter == null) return;
            // Keeps the grid's highlight and applies the same index to the new play-mode list.
            // The cached full menu in menuItems is kept.
            selectedIndex = gridAdapter.getSelectedPosition();
            // dedupeByType overwrites menuItems as a side effect, so the cache is saved here and
            // put back on the next line.
            List<MenuSlideItem> keptMenu = menuItems;
            final List<MenuSlideItem> _items = dedupeByType((List<MenuSlideItem>) mes.getMessage());
            menuItems = keptMenu;
            listAdapter.setItems(_items);
            // A new listener is needed because the old one captured the previous list, and
            // positions would map to the wrong items.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onMenuItemClick(position, listView, _items.get(position));
                }
            });
            listAdapter.setSelectedPosition(selectedIndex);
            listAdapter.notifyDataSetChanged();
        } else if (mes.getType() == MessageMenuType.TYPE_INTERNET_CHANGED) {
            if (handler == null) return;
            DeviceItem curDevice = WAApplication.appInstance.currentDevice;
            if (curDevice == null)
                return;
            // The status is read on the notifying thread; only the visibility change is posted.
            boolean isInternet = curDevice.devStatus.isInternetAccessed();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isInternet) {
                        internetTip.setVisibility(View.GONE);
                    } else {
                        internetTip.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private void openInternetRadio(final int position) {
        // Posted, so the page change happens after the click handler returns. The stack is reset
        // and emptied, then a RootFragment holding FragZentaliaRadioIndex replaces vfrag.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setSelectedIndex(position);
                handler.postDelayed(hideLoadingTask, 0);
                FragmentNavigator.reset();
                FragmentNavigator.popAll(getActivity());
                FragmentNavigator.clearAll(getActivity());
                hideLoading();
                // The root is stored in TidalFragmentHolder.rootFragment, the same static field
                // TidalHomeTask and TidalLoginTask set.
                TidalFragmentHolder.rootFragment = new RootFragment();
                BaseFragment upnpContentFrag = new FragZentaliaRadioIndex();
                upnpContentFrag.setNavigationEnabled(true);
                TidalFragmentHolder.rootFragment.setContent(upnpContentFrag);
                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, TidalFragmentHolder.rootFragment, false);
                setLoadingVisible(true);
            }
        });

    }

    private void openGoogleHome() {
        Intent launchIntent = getChromecastIntent();
        // When the companion app is not installed, a Play Store page for it opens instead.
        if (launchIntent != null) {
            startActivity(launchIntent);
        } else {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri
                    .parse("https://play.google.com/store/apps/details?id=com.google.android.apps.chromecast.app"));
            startActivity(i);
        }
    }

    private Intent getChromecastIntent() {
        Context context = WAApplication.appInstance.getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        return packageManager
                .getLaunchIntentForPackage("com.google.android.apps.chromecast.app");
    }

    private void openSpotifyInstructions() {
        if (getActivity() == null) {
            return;
        }
        // The page to show is selected only through the FRAGMENT_TAG extra.
        Intent switchIntent = new Intent(getFragmentActivity(), ContainerActivity.class);
        switchIntent.putExtra("FRAGMENT_TAG", "spotify_instructions");
        startActivity(switchIntent);
    }

    private void loginPandora() {
        // hideLoadingTask is queued before the request, so the pager appears while the login is
        // still pending.
        handler.postDelayed(hideLoadingTask, 0);
        final String Msg = SkinResources.getString("content_Please_wait");
        WAApplication.appInstance.showLoading(getFragmentActivity(), true, Msg);

        pandoraAction.getUserInfo(new PandoraLoginService.LoginCallback() {
            @Override
            public void onSuccess(final Object data) {
                // Cast without a check, so the service must deliver a SourceItemPandora.
                final SourceItemPandora item = (SourceItemPandora) data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // A valid login stores the username, password and proxy, then opens the
                        // content page. Otherwise the session is logged out and the login page
                        // opens.
                        if (item.isLoginOK()) {
                            PandoraLoginSessions.saveLoginInfo(item.Login_username, item.Login_password, item.Http_proxy);
                            FragTabPandoraContent mFrag = new FragTabPandoraContent();
                            if (getFragmentActivity() == null) return;
                            FragmentNavigator.replaceFragment(getFragmentActivity(), R.id.vfrag, mFrag, false);
                            setLoadingVisible(true);
                        } else {
                            PandoraLoginSessions.logout();
                            FragTabPandoraLogin mFrag = new FragTabPandoraLogin();
                            if (getFragmentActivity() == null) return;
                            FragmentNavigator.replaceFragment(getFragmentActivity(), R.id.vfrag, mFrag, false);
                            setLoadingVisible(true);
                        }
                    }
                });

                // This runs on the callback's thread right after posting, so it can happen before
                // the page change.
                WAApplication.appInstance.showLoading(getFragmentActivity(), false, null);
            }

            @Override
            public void onError(Throwable error) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        FragTabPandoraLogin mFrag = new FragTabPandoraLogin();
                        if (getFragmentActivity() == null) return;
                        FragmentNavigator.replaceFragment(getFragmentActivity(), R.id.vfrag, mFrag, false);
                        setLoadingVisible(true);
                    }
                });
                WAApplication.appInstance.showLoading(getFragmentActivity(), false, null);
            }
        });
    }

    private void loginDouban() {
        // hideLoading runs here directly and again later through hideLoadingTask.
        hideLoading();
        handler.postDelayed(hideLoadingTask, 0);
        final String Msg = SkinResources.getString("content_Please_wait");
        WAApplication.appInstance.showLoading(getFragmentActivity(), true, Msg);

        doubanAction.getUserInfo(WAApplication.appInstance.currentDevice, new DeviceService.DoubanUserInfoCallback() {
            @Override
            public void onSuccess(final SourceItemDouban item) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (item.isLoginOK()) {
                            FragTabDoubanAppChls mFrag = new FragTabDoubanAppChls();
                            mFrag.setCurrentSource(item);
                            FragmentNavigator.replaceFragment(getFragmentActivity(), R.id.vfrag, mFrag, false);
                            setLoadingVisible(true);
                        } else {
                            FragTabDoubanLogin mFrag = new FragTabDoubanLogin();
                            if (getActivity() == null) return;
                            FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, mFrag, false);
                            setLoadingVisible(true);
                        }
                    }
                });

                WAApplication.appInstance.showLoading(getFragmentActivity(), false, null);
            }

            @Override
            public void onFailure(Throwable error) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed request clears the saved session before the login page opens.
                        DoubanLoginHelper.clearSession();
                        FragTabDoubanLogin mFrag = new FragTabDoubanLogin();
                        if (getActivity() == null) return;
                        FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, mFrag, false);
                        setLoadingVisible(true);
                    }
                });

                WAApplication.appInstance.showLoading(getFragmentActivity(), false, null);
            }
        });
    }

    private DeviceInfoExt getDevInfoExt() {
        // Returns null when there is no current device, or when the device has no extension.
        DeviceInfoExt devExt = null;
        DeviceItem device = WAApplication.appInstance.currentDevice;
        if (device != null) {
            devExt = device.devInfoExt;
            return devExt;
        }
        return devExt;
    }

    public FragmentActivity getFragmentActivity() {
        // Casts the stored activity; the result is null before onAttach has run.
        return (FragmentActivity) activity;
    }

    private void openAmazon(MenuSlideItem slideItem, int position) {
        DeviceItem audiopro_muzo = WAApplication.appInstance.currentDevice;
        // Without a device there is no loading indicator and no request.
        if (audiopro_muzo == null) return;

        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("content_Please_wait"));

        if (handler == null) {
            return;
        }
        // Timeout: showLoading is called with false after 20 s, even if AmazonCallback has not yet
        // replied.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        }, 20000);

        // The device is passed both to the request and to AmazonCallback, which later reads its
        // project name.
        AlexaLoginManager.requestProfile(audiopro_muzo, new AmazonCallback(this, position, audiopro_muzo));

    }

    /**
     * presetDevice is pointed at the current device before either preset activity starts.
     */
    private void openPresetContent() {
        WAApplication application = WAApplication.appInstance;
        application.presetDevice = application.currentDevice;
        // Layout 2 opens DeviceMuzo2PresetContentActivity, and the other layout opens
        // DeviceContentActivity.
        if (AppConfig.audioproLayout2) {
            getFragmentActivity().startActivity(new Intent(getFragmentActivity(), DeviceMuzo2PresetContentActivity.class));
        } else {
            getFragmentActivity().startActivity(new Intent(getFragmentActivity(), DeviceContentActivity.class));
        }
    }

    /**
     * Called from update for SkinChangeMessage. Its body is empty, so skin changes have no effect
     * on this menu.
     */
    public void onSkinChanged() {
    }

}
