/*
 * Drives a side menu of music sources and device inputs. An LPRecyclerView is bound to an
 * AdapterListenerHolder, and the menu lists arrive from MenuSlideManager through the Observer
 * callback, which reposts the work to a main-looper Handler. A tap goes through onMenuItemClick.
 * It may first run a firmware capability check and, for account-based sources, an asynchronous
 * login probe whose callbacks repost into openSourceFragment. If no page is chosen, it falls back
 * to setPlayMedium, which switches the device input instead. Opening a page keeps one order:
 * select the row, post pagerRunnable, clear the navigator, reset the pagers, toggle the source
 * frame, add the fragment.
 */
package com.galsaza.view.pagesmsccontent;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.ToastUtils;
import com.device.net.channel.DeviceChannel;
import com.kit.source.callback.LoginStateCallback;
import com.lpms.spotify.account.SpotifyAccountUtil;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.zentalia.baseui.RootFragment;
import com.zentalia.linkplayradioui.page.FragZentaliaRadioIndex;
import com.galsaza.view.iotaccountcontrol.util.JsonUtil;
import com.zentalia.amazonmusic_library.view.index.PrimeIndex;
import com.zentalia.amazonmusic_library.view.account.AMLogin;
import com.zentalia.lpmscalmradioui.page.FragCalmRadioIndex;
import com.zentalia.lpmscalmradioui.page.FragCalmRadioLogin;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerLogin;
import com.zentalia.lpmsradioparadiseui.page.FragRadioParadiseIndex;
import com.zentalia.lpmsrecyclerview.LPRecyclerView;
import com.zentalia.lpmsrecyclerview.adapter.WrapperAdapter;
import com.zentalia.lpmssoundcloudui.page.FragSoundCloudIndex;
import com.zentalia.lpmssoundcloudui.page.FragSoundCloudLogin;
import com.zentalia.lpmssoundmachineui.page.FragSoundMachineIndex;
import com.zentalia.lpmssoundmachineui.page.FragSoundMachineLogin;
import com.zentalia.lpmsspotifyui.page.FragSpotifyHome;
import com.zentalia.lpmsspotifyui.page.SpotifyLoginActivity;
import com.zentalia.tuneIn.view.page.FragTuneInIndex;
import com.voice.alexa.login.AlexaLoginManager;
import com.thirdparty.china.TencentTvsManager;
import com.thirdparty.china.XimalayaManager;
import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.deezer.DeezerAction;
import com.galsaza.action.deezer.DeezerAccountManager;
import com.galsaza.action.douban.DoubanActionManager;
import com.galsaza.action.douban.DoubanLoginHelper;
import com.galsaza.action.iheartradio.IHeartRadioActionManager;
import com.galsaza.action.iheartradio.IHeartRadioAccountManager;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.log.LogHelper;
import com.galsaza.action.rhapsody.RhapsodyAccountManager;
import com.galsaza.action.rhapsody.RhapsodyConfig;
import com.galsaza.action.rhapsody.RhapsodyActionManager;
import com.galsaza.action.skin.SkinChangeMessage;
import com.galsaza.action.sources.WifiActionManager;
import com.galsaza.action.sources.amazon.api.AmazonPrimeAction;
import com.galsaza.action.sources.calmradio.api.CalmRadioAction;
import com.galsaza.action.sources.deezer.api.Deezer2Action;
import com.galsaza.action.sources.pandora.api.PandoraAction;
import com.galsaza.action.sources.qobuz.api.QobuzAction;
import com.galsaza.action.sources.soundcloud.api.SoundCloudAction;
import com.galsaza.action.sources.soundmachine.api.SoundMachineAction;
import com.galsaza.action.sources.spotify.api.SpotifyAction;
import com.galsaza.action.lpms.tidal.TidalConnectCheck;
import com.galsaza.action.sources.tunein.api.TuneInAction;
import com.galsaza.adapter.AdapterListenerHolder;
import com.galsaza.adapter.rhapsody.AdapterModeHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.model.local_music.LocalMusicUtils;
import com.galsaza.model.capability.DeviceCapabilityChecker;
import com.galsaza.model.menubar.MenuBarHelper;
import com.galsaza.model.capability.DeviceCapability;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.pin.PinMessages;
import com.galsaza.model.playviewmore.MessageMoreObject;
import com.galsaza.model.playviewmore.MoreObjectNotifier;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.presenter.autotrack.AutoTrackKit;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.theme.ThemeUtils;
import com.galsaza.view.activity.menu.MenuListHelper;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.pagesdevcenter.AddMoreServicesActivity;
import com.galsaza.view.pagesdevcenter.DeviceContentActivity;
import com.galsaza.view.pagesdevcenter.DeviceMuzo2PresetContentActivity;
import com.galsaza.view.pagesdevcenter.local.LocalSettingActivity;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragDuerosSkillWebView;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerMainContent;
import com.galsaza.view.pagesmsccontent.dueros.login.DuerosLoginManager;
import com.galsaza.view.pagesmsccontent.favorites.FragTabFavorite;
import com.galsaza.view.pagesmsccontent.help.HelpMainActivity;
import com.galsaza.view.pagesmsccontent.menu_favorite.lpmusic.page.FragFavoriteMix;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMusicHistory;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMyMusicBar;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNewNormalLocalPhoneMusicMainSearch;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalPhoneMusicMainSearch;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragPrivateMainContent;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragTabIndexPage;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioBase;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.IHeartItemInfo;
import com.galsaza.view.pagesmsccontent.pandora.FragTabPandoraContent;
import com.galsaza.view.pagesmsccontent.pandora.FragTabPandoraLogin;
import com.galsaza.view.pagesmsccontent.qingtingfm.FragQingTingFMMain;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzLogin;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzLoginWeb;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzMainContent;
import com.galsaza.view.pagesmsccontent.qqfm.view.FragQQFMMain;
import com.galsaza.view.pagesmsccontent.radiodouban.FragTabDoubanAppChls;
import com.galsaza.view.pagesmsccontent.radiodouban.FragTabDoubanLogin;
import com.galsaza.view.pagesmsccontent.radionet.FragRadionetMain;
import com.galsaza.view.pagesmsccontent.radiotune.FragTabRadioTuneMain;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyBase;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyLogin;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyMainContent;
import com.galsaza.view.pagesmsccontent.thingstotry.FragThingsToTry;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalInit;
import com.galsaza.view.pagesmsccontent.vtuner.FragTabVTunerMain;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewMain;
import com.zalsabex.SkinResources;
import config.AppConfig;
import config.ThemeColors;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;

/**
 * Observer lets the singleton managers push menu lists, album events and more-object messages
 * here; update can arrive on any thread, so most handling is reposted to the main looper before
 * touching views or fragments.
 */
public class FragMenuContentLT extends RUDY_BaseFragment implements Observer {
    public static boolean enabled = true;
    TextView searchView;
    TextView recentlyPlayedView;
    TextView likedSongsView;
    TextView playlistsView;
    TextView stationsView;
    TextView albumsView;
    TextView artistsView;
    RelativeLayout contentLayout;
    ImageView lightAlarmIcon;
    View rootView;
    LPRecyclerView recyclerView;
    TextView internetView;
    Button settingsButton;
    /**
     * Last list handed to setupAdapter; onActivityCreated and initMenuList reuse it when the
     * cached root view is shown again instead of asking MenuSlideManager for a new menu.
     */
    List<MenuSlideItem> menuItems;
    /** The speaker and rows of the list setupAdapter built last (menuRows). */
    private String shownRows;
    TextView titleView;
    LinearLayout headerBox;
    /**
     * Created in initView; setupAdapter fills and returns this same instance, so the assignments
     * from setupAdapter keep the reference unchanged.
     */
    AdapterListenerHolder adapterHolder;
    MenuListHelper menuListHelper;
    WrapperAdapter recyclerAdapter;
    /**
     * Set in onAttach and cast by getFragmentActivity, so page openers that need it only work
     * after attach.
     */
    Activity activity;
    private View topTitleView;
    TextView browseView;
    /**
     * Looked up only when AppConfig.useSourceFrame is set; in the other layout it stays null,
     * which is why showSourceFrame checks it before every visibility change.
     */
    private FrameLayout sourceFrame = null;
    private DoubanActionManager doubanManager = null;
    /**
     * Main-looper handler that every network and observer callback posts through, so fragment
     * transactions and view updates always run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Built in onCreate; posted before each page opens to show the pagers and hide the menu in the
     * host activity.
     */
    Runnable pagerRunnable = null;
    /**
     * Becomes true on the first menu tap and stays true; showSourceFrame resets the status bar
     * only after that, so the initial list display leaves the status bar alone.
     */
    private boolean menuSelected = false;
    /**
     * Highlighted menu row, -1 for none; setupAdapter and initMenuList reapply it after
     * rebuilding, and a PLM list change keeps it while the items are swapped.
     */
    int selectedIndex = -1;
    Resources resources = null;
    /**
     * True when onMenuItemClick comes from a real tap, false when a TYPE_SOURCE_LOGIN message
     * replays the click.
     */
    private boolean userClick = false;

    /**
     * Must run on the main thread because it commits fragments; onMenuItemClick reaches it only
     * through postOpenSpotifyHome.
     */
    private void openSpotifyHome(int position) {
        selectIndex(position);
        // A zero delay still queues the pager switch behind the current message, so the pagers
        // become visible after the fragment below has been added.
        getHandler().postDelayed(pagerRunnable, 0);
        // The navigator stack and the top and bottom panels are cleared before resetPager so no
        // page from the previous source survives under the new one.
        FragmentNavigator.reset();
        FragmentNavigator.popAll(getActivity());
        FragmentNavigator.clearAll(getActivity());
        resetPager();
        showSourceFrame(false);
        // Added as a child of this fragment, unlike the FragTabBackBase pages, which go to the
        // parent fragment.
        FragmentNavigator.addFragment(this, new FragSpotifyHome(null), true);
        FragMenuContentCT.setMenuShowing(false);
    }

    private void openZentaliaRadio(int position) {
        selectIndex(position);
        getHandler().postDelayed(pagerRunnable, 0);
        FragmentNavigator.reset();
        FragmentNavigator.popAll(getActivity());
        FragmentNavigator.clearAll(getActivity());
        resetPager();
        showSourceFrame(false);
        FragmentNavigator.addFragment(this, new FragZentaliaRadioIndex(), true);
        FragMenuContentCT.setMenuShowing(false);
    }

    /**
     * Defers the open to the next main-loop turn; the caller is already on the UI thread, so this
     * only changes ordering against work queued earlier.
     */
    private void postOpenZentaliaRadio(final int position) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                openZentaliaRadio(position);
            }
        });
    }

    /**
     * Opens the login or main page of a music source.
     * @param position
     * @param skillName
     */
    private void openSourceFragment(int position, String skillName, boolean isNeedLogin) {
        selectIndex(position);
        getHandler().postDelayed(pagerRunnable, 0);
        FragmentNavigator.reset();
        FragmentNavigator.popAll(getActivity());
        FragmentNavigator.clearAll(getActivity());
        resetPager();
        showSourceFrame(false);

        // Collects the pages that must go into the parent fragment; branches that add their page
        // themselves leave it null so it is not added twice.
        FragTabBackBase fragment = null;

        // skillName comes from LocalMusicUtils.getSourceName(mode.Key) in the callers; a name
        // matching no branch opens nothing, but the navigator is still cleared, the pagers reset
        // and the menu closed.
        if ("Pandora".equals(skillName)) {
            if (isNeedLogin) {
                FragmentNavigator.addFragment(this, new FragTabPandoraLogin(), true);
            } else {
                FragmentNavigator.addFragment(this, new FragTabPandoraContent(), true);
            }
        } else if ("Qobuz".equals(skillName)) {
            // The login flag is read inverted here: without login the main page opens; with login
            // required, an unlogged session gets the login page and a logged one gets the web
            // login page.
            if (!isNeedLogin) {
                fragment = new FragQobuzMainContent();
            } else {
                if (!QobuzAction.isLoggedIn()) {
                    fragment = new FragQobuzLogin();
                } else {
                    // Added to the parent fragment directly, so fragment stays null and the common
                    // add at the end is skipped.
                    FragmentNavigator.addFragment(getParentFragment(), new FragQobuzLoginWeb(), true);
                }
            }
        } else if ("iHeartRadio".equals(skillName)) {
            // Both pages receive the same item info, binding them to the R.id.vfrag container.
            IHeartItemInfo itemInfo = new IHeartItemInfo(getFragmentActivity(), R.id.vfrag, 0);

            IHeartRadioBase newIHeartRadioBase = null;
            if (isNeedLogin) {
                newIHeartRadioBase = new NFragTabIndexPage();
                newIHeartRadioBase.setItemInfo(itemInfo);
            } else {
                newIHeartRadioBase = new NFragPrivateMainContent();
                newIHeartRadioBase.setItemInfo(itemInfo);
            }

            fragment = newIHeartRadioBase;
        } else if ("CalmRadio".equals(skillName)) {
            if (isNeedLogin) {
                FragmentNavigator.addFragment(this, new FragCalmRadioLogin(), true);
            } else {
                FragCalmRadioIndex fragCalmRadioIndex = new FragCalmRadioIndex();
                fragCalmRadioIndex.setShowBack(true);
                FragmentNavigator.addFragment(this, fragCalmRadioIndex, true);
            }
        } else if ("AldiLife".equals(skillName) || "Rhapsody".equals(skillName)) {
            if (isNeedLogin) {
                fragment = new FragRhapsodyLogin();
            } else {
                fragment = new FragRhapsodyMainContent();
            }
        } else if ("Deezer".equals(skillName)) {
            // Deezer2 below opens the same pages.
            if (isNeedLogin) {
                fragment = new com.galsaza.view.pagesmsccontent.deezer.FragDeezerLogin();
            } else {
                fragment = new FragDeezerMainContent();
            }
        } else if ("Deezer2".equals(skillName)) {
            if (isNeedLogin) {
                FragmentNavigator.addFragment(this, new FragDeezerLogin(), true);
            } else {
                FragmentNavigator.addFragment(this, new FragDeezerMainContent(), true);
            }
        } else if ("Prime".equals(skillName)) {
            // As AmazonTokenRunnable opens them: the pages open their next pages in R.id.vfrag and
            // keep the sign-in under the speaker's uuid.
            String uuid = WAApplication.appInstance.currentDevice == null ? "" : WAApplication.appInstance.currentDevice.devStatus.uuid;
            if (isNeedLogin) {
                AMLogin amLogin = new AMLogin();
                amLogin.setRegionIndex(R.id.vfrag);
                amLogin.setAccountId(uuid);
                FragmentNavigator.addFragment(this, amLogin, true);
            } else {
                PrimeIndex primeIndex = new PrimeIndex();
                primeIndex.setPageKey(uuid);
                primeIndex.setIndex(R.id.vfrag);
                FragmentNavigator.addFragment(this, primeIndex, true);
            }
        } else if ("SoundMachine".equals(skillName)) {
            if (isNeedLogin) {
                FragmentNavigator.addFragment(this, new FragSoundMachineLogin(), true);
            } else {
                FragmentNavigator.addFragment(this, new FragSoundMachineIndex(), true);
            }
        }

        // Single add point for every branch that only assigned fragment, always into the parent
        // fragment with back-stack handling passed as true.
        if (fragment != null) {
            FragmentNavigator.addFragment(getParentFragment(), fragment, true);
        }

        // Runs on every path, including an unmatched skill name, so the menu always closes once
        // the login probe has answered.
        FragMenuContentCT.setMenuShowing(false);
    }

    /**
     * Login probe callbacks may arrive off the UI thread, so every probe answer goes through this
     * post before any fragment work.
     */
    private void postOpenSourceFragment(final int position, final String skillName, final boolean isNeedLogin) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                openSourceFragment(position, skillName, isNeedLogin);
            }
        });
    }

    /**
     * After one second, if the device still reports a storage mode whose medium was not just
     * chosen, tfResult is overwritten with a fixed marker before the menu refresh. Example:
     * choosing the USB disk passes (true, false); if tfMode is set, tfResult gets the MMC marker
     * while the USB marker is skipped.
     */
    private void scheduleStorageRefresh(final boolean bUsbAvailable, final boolean bTfAvailable) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceItem currentDevice = WAApplication.appInstance.currentDevice;
                if (currentDevice != null) {
                    if (currentDevice.usbMode && !bUsbAvailable) {
                        currentDevice.tfResult = "AXX+USB+FFF";
                    }

                    if (currentDevice.tfMode && !bTfAvailable) {
                        currentDevice.tfResult = "AXX+MMC+FFF";
                    }
                }
                // Refreshing makes the manager emit a new menu message, which comes back through
                // update and onMenuMessage.
                MenuSlideManager.getInstance().refresh();
            }
        }, 1000);
    }

    private void onMenuItemClick(int position, MenuSlideItem mode) {
        // The menu is marked closed and menuSelected set before the null check, so even a missed
        // item lookup changes both.
        FragMenuContentCT.setMenuShowing(false);
        menuSelected = true;

        // Clearing bRefreshMenu makes onMenuMessage drop TYPE_SUPPORT_MENU rebuilds while a source
        // page is open in the source frame.
        if (AppConfig.useSourceFrame) {
            bRefreshMenu = false;
        }

        // A null item comes from findMenuItem when a replayed TYPE_SOURCE_LOGIN key is not in the
        // current list.
        if (mode == null) return;

        String musicModeVal = mode.type;
        LogHelper.ActionLogger.d("FragMenuContentLT onclick:"+musicModeVal);

        // These voice and guide entries run their own auth and navigation and return before the
        // shared page-opening code below.
        if (musicModeVal.equals("Amazon")) {
            AutoTrackKit.getInstance().trackEvent("Alexa");
            openAlexa(mode, position);
            return;
        } else if (musicModeVal.equals("tencent tvs")) {
            openTencentTvs(position);
            return;
        } else if (musicModeVal.equals("baiduvoice")) {
            openBaiduVoice(position);
            return;
        } else if (musicModeVal.equals("duerosskillsstore")){
            openDuerosSkills(position);
            return;
        } else if (musicModeVal.equals("things_to_try")) {
            openThingsToTry(position);
            return;
        }

        // frag is added to the parent fragment; pagerFragBase replaces R.id.vfrag through
        // FragmentNavigator; when both stay null the click falls through to setPlayMedium at the end.
        Fragment frag = null;
        FragTabBackBase pagerFragBase = null;
        if (musicModeVal.equals("favorite")) {
            frag = new FragTabFavorite();
        } else if (musicModeVal.equals("music")) {
            // Without a current device this entry returns before any page or input change.
            DeviceItem currentDevice = WAApplication.appInstance.currentDevice;
            if (currentDevice == null) return;

            DeviceService service = DeviceServiceManager.getInstance().getService(currentDevice.uuid);
            if (service != null) {
                DeviceChannel player = service.getChannel();
                if (player != null) {
                    // Queries USB and memory card state before the page opens; the reply is not
                    // awaited here.
                    player.send("MCU+USB+GET&MCU+MMC+GET&");
                }
            }

            frag = new FragTabMyMusicBar();
        } else if (musicModeVal.equals("recentPlay")) {
            frag = new FragTabMusicHistory();
            ((FragTabMusicHistory) frag).setTitle(SkinResources.getString("mymusic_Recently_Played"));
            ((FragTabMusicHistory) frag).setShowBack(true);
        } else if (musicModeVal.equals("HymShop")) {
            // Only the external viewer starts; both page slots stay null, so the tail calls
            // setPlayMedium with this key, which matches no input branch and changes nothing.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(SkinResources.getString("hym_shop_url"));
            intent.setData(content_url);
            startActivity(intent);
        } else if (musicModeVal.equals("HymMusic")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(SkinResources.getString("hym_music_url"));
            intent.setData(content_url);
            startActivity(intent);
        } else if (musicModeVal.equals("search")) {
            if (AppConfig.newSearchEnabled) {
                FragNewNormalLocalPhoneMusicMainSearch frg = new FragNewNormalLocalPhoneMusicMainSearch();
                frg.setHostedInPager(true);
                pagerFragBase = frg;
            } else {
                FragNormalLocalPhoneMusicMainSearch frg = new FragNormalLocalPhoneMusicMainSearch();
                frg.setBackToContent(true);
                pagerFragBase = frg;
            }
        } else if (musicModeVal.equals("douban")) {
            // checkSupport returns true when there is no device, so this guard only blocks when a
            // device reports the feature missing; the toast is then the only effect.
            if (!checkSupport(11)) {
                showVersionOutOfDate();
                return;
            }
            // openDouban does its own navigation asynchronously, so the row is selected here
            // first.
            selectIndex(position);
            openDouban();
        } else if (musicModeVal.equals("pandora")) {
            AutoTrackKit.getInstance().trackEvent("Pandora");
            if (!checkSupport(21)) {
                showVersionOutOfDate();
                return;
            }
            openPandora(position, mode);
        } else if (musicModeVal.equals("TuneIn")) {// tunein
            AutoTrackKit.getInstance().trackEvent("TuneIn");
            if (!checkSupport(16)) {
                showVersionOutOfDate();
                return;
            }
            pagerFragBase = new FragTabRadioTuneMain();
        } else if (musicModeVal.equals("newTuneIn")) {
            AutoTrackKit.getInstance().trackEvent("TuneIn");
            // Opens the page now if both location permissions are held, otherwise after the
            // permission dialog returns through onRequestPermissionsResult.
            checkLocationPermission(position);
        } else if (musicModeVal.equals("Internet Radio")) {
            AutoTrackKit.getInstance().trackEvent("BBCRadio");
            postOpenZentaliaRadio(position);
        } else if (musicModeVal.equals("Ximalaya")) {
            // The flag picks between the in-app page, guarded by a capability check, and the SDK
            // login flow.
            if (!AppConfig.useXimalayaSdk) {

                if (!checkSupport(15)) {
                    showVersionOutOfDate();
                    return;
                }
                FragTabXmlyNewMain ximalayaFragment = new FragTabXmlyNewMain();
                pagerFragBase = ximalayaFragment;
            } else {

                // Exceptions thrown while starting the SDK login are printed and the click ends
                // with the navigator already reset but no page opened.
                try {

                    openXimalaya(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (musicModeVal.equals("spotify")) {
            AutoTrackKit.getInstance().trackEvent("Spotify");
            if (!checkSupport(22)) {
                showVersionOutOfDate();
                return;
            }
            // Shows an instructions activity rather than a page, so the shared navigation code is
            // skipped.
            openSpotifyInstructions(position);
            return;
        } else if (musicModeVal.equals("RoonReady")) {
            AutoTrackKit.getInstance().trackEvent("Roon");
            openRoon(position);
            return;
        } else if (musicModeVal.equals("Zentalia Spotify")) {
            openZentaliaSpotify(position);
        } else if (musicModeVal.equals("SoundMachine")) {
            AutoTrackKit.getInstance().trackEvent("SoundMachine");
            openSoundMachine(position, mode);
        } else if (musicModeVal.equals("Calm Radio")) {

            AutoTrackKit.getInstance().trackEvent("CalmRadio");
            openCalmRadio(position, mode);
        } else if (musicModeVal.equals("Sound Cloud")) {
            AutoTrackKit.getInstance().trackEvent("SoundCloud");
            openSoundCloud(position);
        } else if (musicModeVal.equals("RadioParadise")) {
            AutoTrackKit.getInstance().trackEvent("RadioParadise");
            postOpenRadioParadise(position);
        } else if (musicModeVal.equals("light_ctrl")) {
            // Returns after closing the menu and setting menuSelected; no page or input change
            // follows.
            return;
        } else if (musicModeVal.equals("IHeartRadio")) {
            AutoTrackKit.getInstance().trackEvent("iHeartRadio");
            if (!checkSupport(17)) {
                showVersionOutOfDate();
                return;
            }
            openIHeartRadio(position, mode);
            return;
        } else if (musicModeVal.equals("Qingtingfm")) {
            if (!checkSupport(14)) {
                showVersionOutOfDate();
                return;
            }
            pagerFragBase = new FragQingTingFMMain();
        } else if (musicModeVal.equals("tfcard") || musicModeVal.equals("downloaded")) {
            // handled below as a play medium
        } else if (musicModeVal.equals("QQPlayer")) {
            if (!checkSupport(3)) {
                showVersionOutOfDate();
                return;
            }
            // A null launch intent means no installed app answers to that package, so a message is
            // shown and nothing starts.
            PackageManager pm = WAApplication.appInstance.getApplicationContext().getPackageManager();
            Intent intent = new Intent();
            intent = pm.getLaunchIntentForPackage("com.tencent.qqmusic");
            if (intent == null) {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("content_Find_no_QQMusic__would_like_to_download_"));

                return;
            }
            startActivity(intent);


        } else if ("NetEase".equals(musicModeVal)) {

            // Launches the installed app if there is one, otherwise opens its store page through a
            // VIEW intent.
            PackageManager pm = WAApplication.appInstance.getApplicationContext().getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage("com.netease.cloudmusic");
            if (intent == null) {
                Intent it = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.netease.cloudmusic"));
                startActivity(it);

            } else {
                startActivity(intent);
            }

        } else if (musicModeVal.equals("TiDal")) {
            AutoTrackKit.getInstance().trackEvent("Tidal");
            if (!checkSupport(18)) {
                showVersionOutOfDate();
                LogHelper.ActionLogger.d("LPMSTidalUI", "device not support tidal...");
                return;
            }
            // Picks between the older init page, configured through a static flag, and the newer
            // asynchronous user-info probe.
            if (!TidalConnectCheck.isSupported(WAApplication.appInstance.currentDevice, true)) {
                pagerFragBase = new FragTidalInit();
                // Static, so it stays set for later uses of FragTidalInit after this click.
                FragTidalInit.fromMenu = true;
            } else {
                LogHelper.ActionLogger.d("LPMSTidalUI", "click new TIDAL...");
                openTidal(position, mode);
            }
        } else if (musicModeVal.equals("radiode")) {
            pagerFragBase = new FragRadionetMain();
        } else if (musicModeVal.equals("add_musice_service")) {
            getActivity().startActivity(new Intent(getActivity(), AddMoreServicesActivity.class));
            return;
        } else if (musicModeVal.equals("about_us")) {
            getActivity().startActivity(new Intent(getActivity(), LocalSettingActivity.class));
            return;
        } else if (musicModeVal.equals("vTuner")) {
            AutoTrackKit.getInstance().trackEvent("vTuner");
            frag = new FragTabVTunerMain();
        } else if (musicModeVal.equals("Rhapsody")) {
            AutoTrackKit.getInstance().trackEvent("Napster");
            if (!checkSupport(23)) {
                showVersionOutOfDate();
                return;
            }
            // These settings are static and shared with the branch below, so whichever of the two
            // entries was tapped last decides the catalog suffix, login availability and adapter
            // mode for both.
            RhapsodyConfig.catalogSuffix = "";
            FragRhapsodyBase.setRhapsodyMode(true);
            AdapterModeHelper.setRhapsodyMode(true);
            openRhapsody(position, "Rhapsody", mode);
            return;
        } else if (musicModeVal.equals("QQFM")) {
            if (!checkSupport(24)) {
                showVersionOutOfDate();
                return;
            }
            selectIndex(position);
            openQqFm();
        } else if (musicModeVal.equals("Aldi Life Muisk")) {
            if (!checkSupport(31)) {
                showVersionOutOfDate();
                return;
            }
            RhapsodyConfig.catalogSuffix = "&catalog=DE_ALDI_BOLT";

            FragRhapsodyBase.setRhapsodyMode(false);
            AdapterModeHelper.setRhapsodyMode(false);
            openRhapsody(position, "AldiLife", mode);
            return;
        } else if (musicModeVal.equals("deezer")) {
            AutoTrackKit.getInstance().trackEvent("Deezer");
            if (!checkSupport(28)) {
                showVersionOutOfDate();
                return;
            }
            openDeezer(position, mode);
            return;
        } else if (musicModeVal.equals("deezer2")) {
            AutoTrackKit.getInstance().trackEvent("Deezer");
            openDeezer2(position, mode);
            return;
        } else if (musicModeVal.equals("Qobuz")) {
            AutoTrackKit.getInstance().trackEvent("Qobuz");
            if (!checkSupport(27)) {
                showVersionOutOfDate();
                return;
            }
            openQobuz(position, mode);
            return;
        } else if (musicModeVal.equals("help")) {
            startActivity(new Intent(getFragmentActivity(), HelpMainActivity.class));
        } else if (musicModeVal.equals("Settings")) {
            startActivity(new Intent(getActivity(), LocalSettingActivity.class));
            return;
        } else if (musicModeVal.equals("IOTAccount")) {
            // The extras tell the login activity it was opened from local settings and which
            // device is current.
            Intent intent = new Intent(getActivity(), AccountLoginActivity.class);
            intent.putExtra("IOT_FROM_LOCAL_SETTING", true);
            intent.putExtra("IOT_CURRENT_DEVICE", WAApplication.appInstance.currentDevice);
            // The IOT setting flag wins; otherwise an empty stored account leads to sign-in and a
            // stored one to account switching.
            if (AppConfig.isIotSettingEnabled) {
                intent.putExtra("FRAGMENT_TAG", "IOT SETTING");
            } else if (StringUtils.isEmpty(IOTLocalPreference.Companion.getLoginAccount()))
            {
                intent.putExtra("FRAGMENT_TAG", "SIGN IN");
            }else {
                intent.putExtra("FRAGMENT_TAG", "SWITCH ACCOUNT");
            }
            startActivity(intent);
        } else if (musicModeVal.equals("SourceControl")) {
            // handled below as a play medium
        } else if (musicModeVal.equals("Prime")) {
            AutoTrackKit.getInstance().trackEvent("AmazonMusic");
            openPrime(position, mode);
        } else if (musicModeVal.equals("preset")) {
            AutoTrackKit.getInstance().trackEvent("Preset");
            // openPreset starts an activity; both slots stay null, so the tail then calls
            // setPlayMedium with "preset", which matches no input branch.
            openPreset();
        } else if (musicModeVal.equals("recently")) {
            AutoTrackKit.getInstance().trackEvent("RecentlyPlayed");
            // Opens the recently played page directly; the slots stay null and the tail still runs
            // setPlayMedium with this key.
            openFavorites("Recently played");
        } else if (musicModeVal.equals("homeshareMusic")) {
            AutoTrackKit.getInstance().trackEvent("UPnPServer");
            frag = FragmentNavigator.createHomeShare(true);
        } else if (musicModeVal.equals("OpenStream")) {
            AutoTrackKit.getInstance().trackEvent("OpenStream");
            frag = new FragOpenNetWorkStream();
        }


        // Shared navigation for entries that produced a page: select the row, queue the pager
        // switch, clear the navigator, reset pagers, then mount the page.
        if (pagerFragBase != null || frag != null) {
            selectIndex(position);
            getHandler().postDelayed(pagerRunnable, 0);
            FragmentNavigator.reset();
            FragmentNavigator.popAll(getActivity());
            FragmentNavigator.clearAll(getActivity());
            resetPager();

            // A child-fragment page keeps the menu list visible and the source frame hidden; a
            // pager page is placed in R.id.vfrag and the source frame is shown.
            if (frag != null) {
                FragmentNavigator.addFragment(getParentFragment(), frag, true);
                showSourceFrame(false);
            } else {
                // If the activity has no R.id.vfrag container the replace is skipped, but the
                // source frame is still shown.
                if (getFragmentActivity() != null && getFragmentActivity().findViewById(R.id.vfrag) != null) {
                    FragmentNavigator.replaceFragment(getFragmentActivity(), R.id.vfrag, pagerFragBase, false);
                }

                showSourceFrame(true);
            }

            if (!musicModeVal.equals("IHeartRadio") && !musicModeVal.equals("Rhapsody")
                    && !musicModeVal.equals("Amazon") && !musicModeVal.equals("SourceControl")) {
            }

        } else {

            // Input switching needs a device; without one the click ends after the menu was
            // closed.
            if (WAApplication.appInstance.currentDevice == null) {
                return;
            }

            LogHelper.ActionLogger.info("MUZO-UI", "click mode: " + musicModeVal);
            setPlayMedium(musicModeVal);
        }
    }

    private void postOpenSpotifyHome(final int position) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                openSpotifyHome(position);
            }
        });
    }

    /**
     * Records the current device as presetDevice before starting the preset activity; with no
     * current device nothing starts.
     */
    private void openPreset() {
        if (WAApplication.appInstance.currentDevice == null) {
            return;
        }
        WAApplication.appInstance.presetDevice = WAApplication.appInstance.currentDevice;

        // The source-frame layout uses a different preset activity than the classic layout.
        if (AppConfig.useSourceFrame) {
            getFragmentActivity().startActivity(new Intent(getFragmentActivity(), DeviceMuzo2PresetContentActivity.class));
        } else {
            Intent intent = new Intent(getFragmentActivity(), DeviceContentActivity.class);
            getFragmentActivity().startActivity(intent);
        }
    }

    /**
     * Removes every child of the parent fragment, then resets the host's pagers; the host is cast
     * to MusicContentPagersActivity, so that class is required once an activity is attached.
     */
    synchronized final void resetPager() {
        FragmentNavigator.popAll(getParentFragment());

        if (getActivity() == null) return;
        ((MusicContentPagersActivity) getActivity()).closePages(false);
    }

    /**
     * With AppConfig.requireAccessPin set, a device that has not passed the access PIN check gets
     * a toast and no auth request.
     */
    private void openAlexa(MenuSlideItem mode, int position) {
        DeviceItem currentDevice = WAApplication.appInstance.currentDevice;
        if (AppConfig.requireAccessPin && currentDevice != null && !currentDevice.checkAccessPin) {
            ToastUtils.showShort(PinMessages.accessPinRequired);
            return;
        }

        // The loading view is shown before the asynchronous auth check, which receives this
        // fragment and the row position.
        showLoadingView();
        AlexaLoginManager.requestProfile(WAApplication.appInstance.currentDevice, new AlexaAuthCallback(this, position));
    }

    /**
     * Opens TuneIn once both location permissions are granted, otherwise asks for them.
     * @param position
     */
    private void checkLocationPermission(int position){
        // The row is selected before the permission outcome is known, so the highlight moves even
        // if the dialog is declined.
        selectIndex(position);
        // Below API 23 permissions are granted at install time, so the page opens directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                LogHelper.ActionLogger.info("Location","FragMenuContentLT:requestLocationPermison: authorized");
                openTuneIn();
            } else {
                LogHelper.ActionLogger.info("Location","FragMenuContentLT:requestLocationPermison: notDetermined");
                String permissions[] = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                // Request code 1 is the one onRequestPermissionsResult matches to reopen this
                // flow.
                requestPermissions(permissions, 1);
            }
        }else{

            openTuneIn();
        }
    }

    /**
     * Shared login-probe pattern: an error only hides the loading view, a login-required answer
     * opens the login page, and success opens the main page; both pages go through
     * postOpenSourceFragment because the callback thread is not known.
     */
    private void openCalmRadio(final int position, final MenuSlideItem mode) {
        showLoadingView();
        CalmRadioAction.load(WAApplication.appInstance.currentDevice, false, new LoginStateCallback() {
            @Override
            public void onError(Exception error) {
                dismissLoadingView();
            }

            @Override
            public void onLoginRequired(String url) {
                dismissLoadingView();
                postOpenSourceFragment(position, LocalMusicUtils.getSourceName(mode.Key), true);
            }

            @Override
            public void onSuccess(String method) {
                dismissLoadingView();
                postOpenSourceFragment(position, LocalMusicUtils.getSourceName(mode.Key), false);
            }
        });
    }

    /**
     * Called directly from update without a post, so resetPager runs on the notifying thread for
     * this event type.
     */
    private void onAlbumInfoChanged(AlbumInfoMessage event) {
        if (!AppConfig.albumInfoEnabled) return;

        if (event.getType() == MessageAlbumType.TYPE_SEARCH_DOSSTINGBA_MUSICS) {
            resetPager();
        }
    }

    /**
     * A msg of "Auto_Define" marks a stored account, which is saved to DeezerUserStore before the
     * main page opens; any other msg opens the login page, and a failure shows an error message.
     */
    private void openDeezer(final int position, final MenuSlideItem mode) {
        showLoadingView();
        DeezerAction.getInstance().requestUserInfo("Deezer", new DeezerAction.DeezerUserInfoCallback() {
                    @Override
                    public void onSuccess(DeezerUserInfoItem value) {
                        LogHelper.ActionLogger.info("MUZO-UI", "Deezer getUserInfo result = " + JsonUtil.toJson(value));

                        if ("Auto_Define".equals(value.msg)) {
                            dismissLoadingView();
                            DeezerAccountManager.getInstance().saveUser(value);
                            postOpenSourceFragment(position, LocalMusicUtils.getSourceName(mode.Key), false);
                        } else {
                            dismissLoadingView();
                            postOpenSourceFragment(position, LocalMusicUtils.getSourceName(mode.Key), true);
                        }

                    }

                    @Override
                    public void onFailure(Throwable error) {
                        LogHelper.ActionLogger.info("MUZO-UI", "RHAPSODY 从盒子获取用户信息失败！！！");
                        dismissLoadingView();
                        WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("napster_Fail"));
                    }
                }
        );
    }

    /**
     * Does nothing unless AppConfig.useSourceFrame is set; the work is posted so callers on any
     * thread can use it.
     */
    final void showSourceFrame(final boolean needShow) {
        if (AppConfig.useSourceFrame) {
            getHandler().post(new Runnable() {

                @Override
                public void run() {

                    // Showing the frame colors the status bar with ThemeColors.headerBgColor and
                    // hides the list; hiding it brings the list back and resets the status bar
                    // only after a first tap.
                    if (needShow) {
                        ThemeUtils.applyToActivity(getFragmentActivity(), true, ThemeColors.headerBgColor);

                        if (recyclerView != null) {
                            recyclerView.setVisibility(View.GONE);
                        }

                        if (sourceFrame != null) sourceFrame.setVisibility(View.VISIBLE);
                    } else {
                        if (menuSelected) {
                            ThemeUtils.applyToActivity(getFragmentActivity(), false, -1);
                        }

                        if (recyclerView != null) {
                            recyclerView.setVisibility(View.VISIBLE);
                        }

                        if (sourceFrame != null) sourceFrame.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Same login-probe pattern as the other LoginStateCallback openers, driven by
     * Deenzer2Action.load for the current device.
     */
    private void openDeezer2(final int position, final MenuSlideItem mode) {
        showLoadingView();
        Deezer2Action.load(WAApplication.appInstance.currentDevice, new LoginStateCallback() {
            @Override
            public void onError(Exception error) {
                dismissLoadingView();
            }

            @Override
            public void onLoginRequired(String url) {
                dismissLoadingView();
                postOpenSourceFragment(position, LocalMusicUtils.getSourceName(mode.Key), true);
            }

            @Override
            public void onSuccess(String method) {
                dismissLoadingView();
                postOpenSourceFragment(position, LocalMusicUtils.getSourceName(mode.Key), false);
            }
        });
    }

    /**
     * The manager is created once and reused; pagers are reset before loading and again when the
     * result arrives, so a slow answer still replaces what was shown meanwhile.
     */
    private void openDouban() {
        if (doubanManager == null) doubanManager = new DoubanActionManager();

        resetPager();
        getHandler().postDelayed(pagerRunnable, 0);

        showLoadingView();
        doubanManager.getUserInfo(WAApplication.appInstance.currentDevice, new DeviceService.DoubanUserInfoCallback() {
            @Override
            public void onSuccess(final SourceItemDouban sourceItem) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        FragmentNavigator.reset();
                        FragmentNavigator.popAll(getActivity());
                        FragmentNavigator.clearAll(getActivity());
                        resetPager();

                        // A logged-in channel list gets the channels page fed with the returned
                        // source item; otherwise the login page replaces R.id.vfrag.
                        if (sourceItem.isLoginOK()) {
                            FragTabDoubanAppChls appChlsView = new FragTabDoubanAppChls();
                            appChlsView.setCurrentSource(sourceItem);
                            FragmentNavigator.replaceFragment(getFragmentActivity(), R.id.vfrag, appChlsView, false);
                            showSourceFrame(true);
                        } else {
                            FragTabDoubanLogin f = new FragTabDoubanLogin();
                            if (getActivity() == null) {
                                return;
                            }
                            FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, f, false);
                            showSourceFrame(true);
                        }
                    }
                });

                // Runs on the callback thread right after the post, so the spinner hides before
                // the queued page replace runs.
                dismissLoadingView();
            }

            @Override
            public void onFailure(Throwable error) {
                // On failure the navigator is reset first, then the stored session is cleared and
                // the login page shown on the UI thread.
                FragmentNavigator.reset();
                FragmentNavigator.popAll(getActivity());
                FragmentNavigator.clearAll(getActivity());
                resetPager();

                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        DoubanLoginHelper.clearSession();
                        FragTabDoubanLogin f = new FragTabDoubanLogin();
                        if (getActivity() == null) return;
                        FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, f, false);
                        showSourceFrame(true);
                    }
                });

                dismissLoadingView();
            }
        });
    }

    /**
     * Dispatches by message type; every view or adapter change is posted to the UI thread, and
     * TYPE_SUPPORT_MENU is ignored while bRefreshMenu is false in source-frame mode.
     */
    private void onMenuMessage(final MessageMenuObject menuObject) {
        if (menuObject.getType() == MessageMenuType.TYPE_SUPPORT_MENU) {
            if (AppConfig.useSourceFrame && !bRefreshMenu) return;

            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    List<MenuSlideItem> items = (List<MenuSlideItem>) menuObject.getMessage();
                    // A new list invalidates the old position, so the highlight is cleared before
                    // the rebuild.
                    selectedIndex = -1;
                    adapterHolder = setupAdapter(items);
                }
            });

        } else if (menuObject.getType() == MessageMenuType.TYPE_UUID_CHANGED) {
            // A device switch clears the highlight but keeps the list; nothing happens before an
            // adapter holder exists.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (adapterHolder != null) {
                        selectedIndex = -1;
                        adapterHolder.setSelectedIndex(selectedIndex);
                        recyclerAdapter.notifyDataSetChanged();
                    }
                }
            });
        } else if (menuObject.getType() == MessageMenuType.TYPE_SUPPORT_PLM_CHANGED) {
            // A PLM change keeps the highlighted position while the items are swapped, so the
            // selected row stays put as long as the order holds.
            if(adapterHolder !=null){
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        selectedIndex = adapterHolder.getSelectedIndex();
                        List<MenuSlideItem> items = (List<MenuSlideItem>) menuObject.getMessage();
                        adapterHolder.setItems(items);
                        adapterHolder.setSelectedIndex(selectedIndex);
                        recyclerAdapter.notifyDataSetChanged();
                    }
                });
            }else {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        List<MenuSlideItem> items = (List<MenuSlideItem>) menuObject.getMessage();
                        selectedIndex = -1;
                        adapterHolder = setupAdapter(items);
                    }
                });
            }
        } else if (menuObject.getType() == MessageMenuType.TYPE_INTERNET_CHANGED) {
            // Internet state changes hide the header only while a device is present.
            if(WAApplication.appInstance.currentDevice ==null){
                return;
            }
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    headerBox.setVisibility(View.GONE);
                }
            });
        } else if(menuObject.getType() == MessageMenuType.TYPE_SOURCE_LOGIN){
            // Replays the menu click for the item whose Key matches; position -1 makes later
            // selectIndex calls clear the highlight, and userClick false marks the click as not
            // from a tap.
            if(WAApplication.appInstance.currentDevice ==null){
                return;
            }
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    int key = (Integer)menuObject.getMessage();
                    userClick = false;
                    MenuSlideItem item = findMenuItem(key);
                    onMenuItemClick(-1,item);
                }
            });
        }
    }

    /**
     * The login callback receives this fragment and the target row, and carries on once the auth
     * request answers.
     */
    private void openBaiduVoice(final int jumpPosition) {
        showLoadingView();
        DuerosLoginManager.login(WAApplication.appInstance.currentDevice, "ALEXA", new DuerosLoginCallback(this, jumpPosition));
    }

    private void openDuerosSkills(final int jumpPosition) {
        showLoadingView();
        // On success the skill web page is built on the UI thread; on failure the loading view is
        // hidden and an error message shown.
        DuerosLoginManager.login(WAApplication.appInstance.currentDevice, "ALEXA", new DuerosLoginManager.DuerosLoginCallback() {
            @Override
            public void onSuccess(final DuerosLoginInfo duerosLoginInfo) {
                dismissLoadingView();
                getHandler().post(()->openDuerosSkill(duerosLoginInfo, jumpPosition));
            }
            private void openDuerosSkill(DuerosLoginInfo duerosLoginInfo, int jumpPosition) {
                FragDuerosSkillWebView duerosSkillWebView = new FragDuerosSkillWebView();
                DuerosDataInfo dataInfo = new DuerosDataInfo(0);
                dataInfo.deviceItem = WAApplication.appInstance.currentDevice;
                dataInfo.frameId = R.id.vfrag;
                duerosSkillWebView.setDataInfo(dataInfo);
                // The page is told the user is logged in only when the returned msg equals
                // "login".
                duerosSkillWebView.setLoginStatus(duerosLoginInfo.msg.equals("login"));
                selectIndex(jumpPosition);
                getHandler().postDelayed(pagerRunnable, 0);
                resetPager();
                FragMenuContentCT.setMenuShowing(false);

                // Without an R.id.vfrag container neither the replace nor the source frame change
                // happens, although pagers were already reset.
                if (getFragmentActivity() != null && getFragmentActivity().findViewById(R.id.vfrag) != null) {
                    FragmentNavigator.replaceFragment(getFragmentActivity(), R.id.vfrag, duerosSkillWebView, false);
                    showSourceFrame(true);
                }
            }

            @Override
            public void onFailure(int index, Exception e) {
                dismissLoadingView();
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("dueros_Fail"));
            }
        });
    }

    /**
     * Maps the title to a favorites category: Liked songs 5, Playlists 1, Station 4, Albums 2,
     * Artists 3; any other title keeps 0 and sets no title. "Recently played" opens its own page
     * in the parent fragment instead.
     */
    private void openFavorites(String title) {
        // Stops menu rebuilds in source-frame mode while the favorites page is open.
        RUDY_BaseFragment.bRefreshMenu = false;
        getHandler().postDelayed(pagerRunnable, 0);
        showSourceFrame(false);
        FragmentNavigator.reset();
        resetPager();
        if ("Recently played".equals(title)) {
            FragTabMusicHistory fragRecentlyPlayed = new FragTabMusicHistory();
            FragmentNavigator.addFragment(getParentFragment(), fragRecentlyPlayed, true);
        } else {
            FragFavoriteMix fragFavoriteMix = new FragFavoriteMix();
            int category = 0;
            if ("Liked songs".equals(title)) {
                category = 5;
                fragFavoriteMix.setTitle(SkinResources.getString("NewFavorite_Liked_Songs"));
            } else if ("Playlists".equals(title)) {
                category = 1;
                fragFavoriteMix.setTitle(SkinResources.getString("NewFavorite_Playlists"));
            } else if ("Station".equals(title)) {
                category = 4;
                fragFavoriteMix.setTitle(SkinResources.getString("NewFavorite_Stations"));
            } else if ("Albums".equals(title)) {
                category = 2;
                fragFavoriteMix.setTitle(SkinResources.getString("search_Albums"));
            } else if ("Artists".equals(title)) {
                category = 3;
                fragFavoriteMix.setTitle(SkinResources.getString("search_Artists"));
            }

            fragFavoriteMix.setCategory(category);
            FragmentNavigator.addFragment(this, fragFavoriteMix, true);
        }
    }

    /**
     * The device info supplies the UUID under which the user info is saved; without a device or
     * device info the click does nothing.
     */
    private void openIHeartRadio(final int position, final MenuSlideItem mode) {
        DeviceInfoExt devInfoExt = currentDeviceInfoExt();
        if (devInfoExt == null) return;

        showLoadingView();
        IHeartRadioActionManager.getInstance().getUserInfo(WAApplication.appInstance.currentDevice, "iHeartRadio", new IHeartRadioActionManager.IHeartRadioUserInfoCallback() {
            @Override
            public void onSuccess(NIHeartRadioGetUserInfoItem value) {
                LogHelper.ActionLogger.info("MUZO-UI", "iHeartRadio getUserInfo result = " + JsonUtil.toJson(value));

                // "Auto_Define" marks a stored account: it is saved for this device UUID and the
                // main page opens; other answers open the login page.
                if ("Auto_Define".equals(value.msg)) {
                    dismissLoadingView();
                    IHeartRadioAccountManager.getInstance().saveUserInfo(value, devInfoExt.getDeviceUUID());
                    postOpenSourceFragment(position, LocalMusicUtils.getSourceName(mode.Key), false);
                } else {
                    dismissLoadingView();
                    postOpenSourceFragment(position, LocalMusicUtils.getSourceName(mode.Key), true);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                LogHelper.ActionLogger.info("MUZO-UI", "IHEART_NEW 从盒子获取用户信息失败！！！");
                dismissLoadingView();
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("iheartradio_Fail"));
            }
        });

    }

    /**
     * SpotifyAction.load runs first; with an existing session the home page opens at once,
     * otherwise a listener on the login activity opens it after login.
     */
    private void openZentaliaSpotify(final int position) {
        SpotifyAction.load();

        if (SpotifyAccountUtil.getUserInfo() != null) {
            postOpenSpotifyHome(position);
        } else {
            showLoadingView();
            // The loading view stays up until the listener calls onSpotifyLoggedIn, which hides
            // it.
            SpotifyLoginActivity.startLogin(() -> onSpotifyLoggedIn(position));
        }
    }

    private void openPrime(final int position, final MenuSlideItem mode) {
        showLoadingView();
        AmazonPrimeAction.load(WAApplication.appInstance.currentDevice, new LoginStateCallback() {
            @Override
            public void onError(Exception error) {
                dismissLoadingView();
            }

            @Override
            public void onLoginRequired(String url) {
                dismissLoadingView();
                postOpenSourceFragment(position, LocalMusicUtils.getSourceName(mode.Key), true);
            }

            @Override
            public void onSuccess(String method) {
                dismissLoadingView();
                postOpenSourceFragment(position, LocalMusicUtils.getSourceName(mode.Key), false);
            }
        });
    }

    /**
     * The user-info callback receives this fragment, the row and the menu item to carry on from
     * the answer.
     */
    private void openTidal(final int position, final MenuSlideItem mode) {
        showLoadingView();
        TidalConnectCheck.getUserInfo(WAApplication.appInstance.currentDevice, new MuzoUserInfoCallback(this, position, mode));
    }

    private void openPandora(final int position, final MenuSlideItem mode) {
        showLoadingView();
        PandoraAction.load(WAApplication.appInstance.currentDevice, new LoginStateCallback() {
            @Override
            public void onError(Exception error) {
                dismissLoadingView();
            }

            @Override
            public void onLoginRequired(String url) {
                dismissLoadingView();
                postOpenSourceFragment(position, LocalMusicUtils.getSourceName(mode.Key), true);
            }

            @Override
            public void onSuccess(String method) {
                dismissLoadingView();
                postOpenSourceFragment(position, LocalMusicUtils.getSourceName(mode.Key), false);
            }
        });
    }

    /**
     * resetPager runs both before and after the navigator is cleared; the page then goes into the
     * parent fragment with the source frame hidden.
     */
    private void openQqFm() {
        resetPager();
        getHandler().postDelayed(pagerRunnable, 0);
        FragmentNavigator.reset();
        FragmentNavigator.popAll(getActivity());
        FragmentNavigator.clearAll(getActivity());
        resetPager();
        FragQQFMMain f = new FragQQFMMain();
        FragmentNavigator.addFragment(getParentFragment(), f, true);
        showSourceFrame(false);
    }

    /**
     * Same login-probe pattern as the others, except that an error also shows a failure toast.
     */
    private void openQobuz(final int position, final MenuSlideItem mode) {
        showLoadingView();
        QobuzAction.load(WAApplication.appInstance.currentDevice, new LoginStateCallback() {
            @Override
            public void onError(Exception error) {
                ToastUtils.showShort(SkinResources.getString("content_Fail"));
                dismissLoadingView();
            }

            @Override
            public void onLoginRequired(String url) {
                dismissLoadingView();
                postOpenSourceFragment(position, LocalMusicUtils.getSourceName(mode.Key), true);
            }

            @Override
            public void onSuccess(String method) {
                dismissLoadingView();
                postOpenSourceFragment(position, LocalMusicUtils.getSourceName(mode.Key), false);
            }
        });
    }

    private void postOpenRadioParadise(final int position) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                openRadioParadise(position);
            }
        });
    }

    private void openRadioParadise(int position) {
        selectIndex(position);
        getHandler().postDelayed(pagerRunnable, 0);
        FragmentNavigator.reset();
        FragmentNavigator.popAll(getActivity());
        FragmentNavigator.clearAll(getActivity());
        resetPager();
        showSourceFrame(false);
        FragmentNavigator.addFragment(this, new FragRadioParadiseIndex(), true);
        FragMenuContentCT.setMenuShowing(false);
    }

    /**
     * The device UUID is captured before the request so the callback saves the account for the
     * device that was current at tap time, even if the current device changes meanwhile.
     */
    private void openRhapsody(final int position, final String sourceName, final MenuSlideItem mode) {
        DeviceItem currentDevice = WAApplication.appInstance.currentDevice;
        if (currentDevice == null) {
            return;
        }
        
        final String deviceUUID = currentDevice.uuid;

        showLoadingView();
        RhapsodyActionManager.getInstance().getUserInfo(deviceUUID, sourceName, new RhapsodyActionManager.RhapsodyUserInfoCallback() {
            @Override
            public void onSuccess(RhapsodyGetUserInfoItem value) {
                LogHelper.ActionLogger.info("MUZO-UI", "Rhapsody getUserInfo result = " + JsonUtil.toJson(value));
                // "Auto_Define" marks a stored account, saved with the UUID and source name before
                // the main page opens; other answers lead to the login page.
                if ("Auto_Define".equals(value.msg)) {
                    dismissLoadingView();
                    RhapsodyAccountManager.getInstance().saveUserInfo(value, deviceUUID, sourceName);
                    postOpenSourceFragment(position, LocalMusicUtils.getSourceName(mode.Key), false);
                } else {
                    dismissLoadingView();
                    postOpenSourceFragment(position, LocalMusicUtils.getSourceName(mode.Key), true);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                LogHelper.ActionLogger.info("MUZO-UI", "RHAPSODY 从盒子获取用户信息失败！！！");

                dismissLoadingView();
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("napster_Fail"));
            }
        });
    }

    /**
     * Launches the companion app if installed, otherwise opens its store page; the row is selected
     * either way.
     */
    private void openRoon(int position) {
        if (getActivity() == null) return;
        selectIndex(position);
        String desPkg = "com.roon.mobile";
        PackageManager pm = WAApplication.appInstance.getApplicationContext().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(desPkg);
        if (intent != null) {
            startActivity(intent);
        } else {
            Intent it = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.roon.mobile"));
            startActivity(it);
        }
    }

    /**
     * Opens ContainerActivity with the FRAGMENT_TAG that selects the instructions page.
     */
    private void openSpotifyInstructions(int position) {
        if (getActivity() == null) return;
        selectIndex(position);
        startActivity(new Intent(getFragmentActivity(), ContainerActivity.class).putExtra("FRAGMENT_TAG", "spotify_instructions"));
    }

    /**
     * Unlike the other probes, the answer is handled by helpers inside the callback that add the
     * login or index page to this fragment.
     */
    private void openSoundCloud(final int position) {
        showLoadingView();
        SoundCloudAction.load(WAApplication.appInstance.currentDevice, false, new LoginStateCallback() {
            @Override
            public void onError(Exception error) {
                dismissLoadingView();
            }

            @Override
            public void onLoginRequired(String url) {
                dismissLoadingView();
                getHandler().post(() -> openLogin(position));
            }

            @Override
            public void onSuccess(String method) {
                dismissLoadingView();
                getHandler().post(() -> openIndex(position));
            }

            private void openLogin(int position) {
                selectIndex(position);
                getHandler().postDelayed(pagerRunnable, 0);
                FragmentNavigator.reset();
                FragmentNavigator.popAll(getActivity());
                FragmentNavigator.clearAll(getActivity());
                resetPager();
                showSourceFrame(false);
                FragmentNavigator.addFragment(FragMenuContentLT.this, new FragSoundCloudLogin(), true);
                FragMenuContentCT.setMenuShowing(false);
            }

            private void openIndex(int position) {
                selectIndex(position);
                getHandler().postDelayed(pagerRunnable, 0);
                FragmentNavigator.reset();
                FragmentNavigator.popAll(getActivity());
                FragmentNavigator.clearAll(getActivity());
                resetPager();
                showSourceFrame(false);
                FragmentNavigator.addFragment(FragMenuContentLT.this, new FragSoundCloudIndex(), true);
                FragMenuContentCT.setMenuShowing(false);
            }
        });
    }

    /**
     * Same login-probe pattern as the others, with the pages chosen through postOpenSourceFragment
     * by source name.
     */
    private void openSoundMachine(final int position, final MenuSlideItem mode) {
        showLoadingView();
        SoundMachineAction.load(WAApplication.appInstance.currentDevice, false, new LoginStateCallback() {
            @Override
            public void onError(Exception error) {
                dismissLoadingView();
            }

            @Override
            public void onLoginRequired(String url) {
                dismissLoadingView();
                postOpenSourceFragment(position, LocalMusicUtils.getSourceName(mode.Key), true);
            }

            @Override
            public void onSuccess(String method) {
                dismissLoadingView();
                postOpenSourceFragment(position, LocalMusicUtils.getSourceName(mode.Key), false);
            }
        });
    }

    /**
     * Shows the loading view and starts the login with an anonymous callback that overrides
     * nothing, so its interface defaults handle the result.
     */
    private void openTencentTvs(int position) {
        showLoadingView();
        TencentTvsManager.getInstance().login(getActivity(), new TencentTvsManager.LoginCallback() {});
    }

    /**
     * Places the page straight into R.id.vfrag with the source frame shown, without clearing the
     * navigator stack first.
     */
    private void openThingsToTry(int position) {
        selectIndex(position);
        getHandler().postDelayed(pagerRunnable, 0);
        resetPager();
        FragThingsToTry fragThingsToTry = new FragThingsToTry();
        FragmentNavigator.replaceFragment(getFragmentActivity(), R.id.vfrag, fragThingsToTry, false);
        showSourceFrame(true);
    }

    /**
     * Only success opens a page; an error or a login-required answer just hides the loading view.
     */
    private void openTuneIn() {
        showLoadingView();
        TuneInAction.load(WAApplication.appInstance.currentDevice, new LoginStateCallback() {
            @Override
            public void onError(Exception error) {
                dismissLoadingView();
            }

            @Override
            public void onLoginRequired(String url) {
                dismissLoadingView();
            }

            @Override
            public void onSuccess(String method) {
                dismissLoadingView();
                getHandler().post(() -> openIndex());
            }

            private void openIndex() {
                getHandler().postDelayed(pagerRunnable, 0);
                FragmentNavigator.reset();
                FragmentNavigator.popAll(getActivity());
                FragmentNavigator.clearAll(getActivity());
                resetPager();
                showSourceFrame(false);
                // FragTuneInIndex.show receives this fragment as the host for its page.
                FragTuneInIndex.show(FragMenuContentLT.this);
                FragMenuContentCT.setMenuShowing(false);
            }
        });
    }

    /**
     * In source-frame mode the frame is shown and the stack cleared before login; on success the
     * pagers are reset again and XimalayaManager opens its own UI.
     */
    private void openXimalaya(int position) {
        selectIndex(position);
        getHandler().postDelayed(pagerRunnable, 0);
        FragmentNavigator.popAll(getActivity());
        FragmentNavigator.clearAll(getActivity());
        resetPager();

        if (AppConfig.useSourceFrame) {
            showSourceFrame(true);
            FragmentNavigator.reset();
        }

        showLoadingView();
        XimalayaManager.getInstance().login(getActivity(), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissLoadingView();
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        resetPager();
                        XimalayaManager.getInstance().open(getActivity());
                        FragMenuContentCT.setMenuShowing(false);
                    }
                });
            }

            @Override
            public void onFailure(final Exception e) {
               e.printStackTrace();
                dismissLoadingView();
            }
        });
    }

    /**
     * The index is stored even without a holder, so setupAdapter can apply it later; -1 clears the
     * highlight.
     */
    final void selectIndex(int position) {
        selectedIndex = position;
        if (adapterHolder == null) return;
        adapterHolder.setSelectedIndex(selectedIndex);
        recyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Returns null when there is no current device as well as when the device has no extended
     * info.
     */
    private DeviceInfoExt currentDeviceInfoExt() {
        DeviceItem currentDevice = WAApplication.appInstance.currentDevice;
        DeviceInfoExt devInfoExt = null;
        if (currentDevice != null) {
            devInfoExt = currentDevice.devInfoExt;
        }

        return devInfoExt;
    }

    /** The speaker the menu is built for and its rows, as one text. */
    private static String menuRows(List<MenuSlideItem> items) {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        StringBuilder rows = new StringBuilder(device == null ? "" : device.uuid);
        for (MenuSlideItem item : items) rows.append(',').append(item.type).append(item.Key);
        return rows.toString();
    }

    /**
     * Linear scan of the adapter's current items for the first entry whose Key equals key; returns
     * null if none matches, for example after the list changed.
     */
    private MenuSlideItem findMenuItem(int key) {
        List<MenuSlideItem> data = adapterHolder.getItems();
        for(int i = 0 ; i < data.size() ; i++){
            MenuSlideItem item = data.get(i);
            if(data.get(i).Key ==key){
                return item;
            }
        }
        return null;
    }

    /**
     * Rebuilding the menu hides the source frame; when the speaker or its rows changed it removes
     * every child of the parent fragment, so any open page closes with the old list. The same rows
     * built again (the speaker's play changed) leave the open page.
     */
    private AdapterListenerHolder setupAdapter(List<MenuSlideItem> items) {
        String rows = menuRows(items);
        menuItems = items;
        showSourceFrame(false);
        if (!rows.equals(shownRows)) FragmentNavigator.popAll(getParentFragment());
        shownRows = rows;
        adapterHolder.setItems(items);
        recyclerAdapter.notifyDataSetChanged();
        adapterHolder.setItemClickListener(new AdapterListenerHolder.AdapterItemListener() {
            @Override
            public void onItemClick(int position, MenuSlideItem item) {
                // Negative positions and null items are dropped before the click reaches
                // onMenuItemClick.
                if(position<0)
                    return;
                if(item==null)
                    return;
                userClick = true;
                onMenuItemClick(position, item);
            }
        });

        // Select events switch the device input directly, without opening a page.
        adapterHolder.setSelectListener(new AdapterListenerHolder.AdapterSelectListener() {
            @Override
            public void onSelect(String modeKey) {
                setPlayMedium(modeKey);
            }
        });

        adapterHolder.setAddListener(new AdapterListenerHolder.AdapterAddListener() {
            @Override
            public void onAdd(String prefix) {
                startActivity(new Intent(getActivity(), AddMoreServicesActivity.class));
            }
        });

        // Reapplies a highlight that was stored before this rebuild.
        if (selectedIndex != -1) {
            adapterHolder.setSelectedIndex(selectedIndex);
            recyclerAdapter.notifyDataSetChanged();
        }

        adapterHolder.setClearListener(new AdapterListenerHolder.AdapterClearListener() {});
        return adapterHolder;
    }

    private void onSettingsClick(View view) {
        getActivity().startActivity(new Intent(getActivity(), LocalSettingActivity.class));
    }

    /**
     * Records the current device as presetDevice, then opens ContainerActivity with the tag for
     * the light alarm page.
     */
    private void onLightAlarmClick(View view) {
        WAApplication.appInstance.presetDevice = WAApplication.appInstance.currentDevice;

        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "Light_alarm");
        getActivity().startActivity(intent);
    }

    /**
     * Hides the loading view, then opens the home page only if the login left a session.
     */
    private void onSpotifyLoggedIn(final int position) {
        dismissLoadingView();
        if (SpotifyAccountUtil.getUserInfo() != null) {
            postOpenSpotifyHome(position);
        }
    }

    /**
     * Switches the device to the input source selected in the menu.
     */
    private void setPlayMedium(String modeKey) {
        // Maps a menu key to the source string sent to the device and to a local medium label
        // stored upper-cased. Example: "plm_line-in2" sends "line-in2" and stores "SECORD_LINEIN";
        // "plm_sperator" and unknown keys send nothing and store nothing.
        DeviceItem currentDevice = WAApplication.appInstance.currentDevice;
        if (currentDevice == null){
            return;
        }
        LogHelper.ActionLogger.info("MUZO-UI", "click mode: " + modeKey);

        String mode = null;
        if (modeKey.equals("plm_sperator")) {

        } else if (modeKey.equals("plm_line-in")) {
            DeviceActions.setPlmSource(currentDevice, "line-in");
            mode = "line-in";
        } else if (modeKey.equals("plm_line-in2")) {
            DeviceActions.setPlmSource(currentDevice, "line-in2");
            mode = "secord_linein";
        } else if (modeKey.equals("plm_radio")) {
            DeviceActions.setPlmSource(currentDevice, "FM");
            mode = "fm";
        } else if (modeKey.equals("plm_bluetooth")) {
            // With PLM support checking on, MenuBarHelper decides on PLM index 14 of the device
            // status whether the external variant is sent instead of the plain one.
            if (AppConfig.plmSupportEnabled) {
                int streams = currentDevice.devStatus.streams;
                int plmSupports = currentDevice.devStatus.plm_support;
                int cap1 = currentDevice.devStatus.capability;
                int cap2 = currentDevice.devStatus.external;
                if (MenuBarHelper.isPlmSupported(new DeviceCapability(cap1, plmSupports, streams), 14)) {
                    mode = "extern_bluetooth";
                } else {
                    mode = "bluetooth";
                }
            } else {
                mode = "bluetooth";
            }

            DeviceActions.setPlmSource(currentDevice, mode);
        } else if (modeKey.equals("plm_udisk")) {
            // If the device already plays from this medium, the method returns before sending a
            // command or scheduling the refresh.
            if (currentDevice.devInfoExt != null && currentDevice.devInfoExt.getDlnaPlayMedium().equalsIgnoreCase("songlist-local")) {
                return;
            }
            DeviceActions.setPlmSource(currentDevice, "udisk");
            // After the switch, the storage refresh fixes up tfResult for the medium that was not
            // chosen and reloads the menu.
            scheduleStorageRefresh(true, false);
            mode = "songlist-local";
        } else if (modeKey.equals("plm_tfcard")) {
            if (currentDevice.devInfoExt != null && currentDevice.devInfoExt.getDlnaPlayMedium().equalsIgnoreCase("songlist-local_tf")) {
                return;
            }
            DeviceActions.setPlmSource(currentDevice, "TFcard");
            scheduleStorageRefresh(false, true);
            mode = "songlist-local_tf";
        } else if (modeKey.equals("plm_optical")) {
            DeviceActions.setPlmSource(currentDevice, "optical");
            mode = "optical";
        } else if (modeKey.equals("plm_rca")) {
            DeviceActions.setPlmSource(currentDevice, "RCA");
            mode = "RCA";
        } else if (modeKey.equals("plm_ext_usb") || modeKey.equals("plm_pc_usb")) {
            if (AppConfig.plmSupportEnabled) {
                int streams = currentDevice.devStatus.streams;
                int plmSupports = currentDevice.devStatus.plm_support;
                int cap1 = currentDevice.devStatus.capability;
                int cap2 = currentDevice.devStatus.external;
                // Same check on PLM index 15, choosing between the two USB source strings.
                if (MenuBarHelper.isPlmSupported(new DeviceCapability(cap1, plmSupports, streams), 15)) {
                    mode = "PCUSB";
                } else {
                    mode = "external_usb";
                }
            } else {
                mode = "external_usb";
            }

            DeviceActions.setPlmSource(currentDevice, mode);
        } else if (modeKey.equals("plm_coaxial")) {
            DeviceActions.setPlmSource(currentDevice, "co-axial");
            mode = "CO_AXIAL";
        } else if (modeKey.equals("plm_xlr")) {
            DeviceActions.setPlmSource(currentDevice, "XLR");
            mode = "XLR";
        } else if (modeKey.equals("PLM_HDMI")) {
            DeviceActions.setPlmSource(currentDevice, "HDMI");
            mode = "HDMI";
        } else if (modeKey.equals("PLM_CLOUD_PLAY")) {
            // Cloud play sends "wifi" to the device but stores the local label "NONE".
            DeviceActions.setPlmSource(currentDevice, "wifi");
            mode = "none";
        } else if (modeKey.equals("PLM_CD")) {
            // The device gets the lower-case "cd" while the stored label is "CD".
            DeviceActions.setPlmSource(currentDevice, "CD".toLowerCase());
            mode = "CD";
        } else if (modeKey.equals("plm_phono")) {
            DeviceActions.setPlmSource(currentDevice, "phono");
            mode = "phono";
        } else if (modeKey.equals("plm_optical2")) {
            DeviceActions.setPlmSource(currentDevice, "optical2");
            mode = "SECOND_OPTICAL";
        } else if (modeKey.equals("plm_coaxial2")) {
            DeviceActions.setPlmSource(currentDevice, "co-axial2");
            mode = "SECOND_CO_AXIAL";
        }else if (modeKey.equals("plm_arc")) {
            DeviceActions.setPlmSource(currentDevice, "ARC");
            mode = "ARC";
        }else if (modeKey.equals("DAB")) {
            DeviceActions.setPlmSource(currentDevice, "DAB");
            mode = "DAB";
        }

        // The label is stored upper-cased, then the list redraws so the selected input shows at
        // once.
        if(mode!=null && currentDevice.devInfoExt!=null) {
            currentDevice.devInfoExt.setDlnaPlayMediumByLocal(mode.toUpperCase());
            recyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * With themed icons the settings icon is tinted with a blend of the primary and secondary
     * colors; in source-frame mode the root background is either the theme color or the launch
     * image, and the settings bar is hidden.
     */
    private void updateTheme() {
        if (AppConfig.useThemeIcon) {
            Drawable dr = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.selector_sourcemanage_setting));
            dr = SkinResources.tintDrawable(dr, SkinResources.createColorStateList(ThemeColors.accentColor, ThemeColors.disabledColor));
            // Compound drawables are drawn only with explicit bounds, so they are set from the
            // drawable's minimum size.
            dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
            settingsButton.setCompoundDrawables(dr, null, null, null);
            settingsButton.setText(SkinResources.getString("setting_Settings"));
            settingsButton.setTextColor(Color.GRAY);
        }

        if (AppConfig.useSourceFrame) {
            Drawable bg = null;
            if (AppConfig.useThemeColorBackground) {
                bg = new ColorDrawable(ThemeColors.contentBgColor);
            } else {
                bg = WAApplication.appInstance.getDrawable(R.drawable.launchflow_launchimage_001_an);
            }

            if (bg != null) {
                rootView.setBackground(bg);
            }

            RelativeLayout vsetting_bar = rootView.findViewById(R.id.vsettings_bar);
            if (vsetting_bar != null) vsetting_bar.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateThemeWisound() {
    }

    @Override
    public void initUtils() {
        // The theme is applied to the content layout first so updateTheme can override icon, text
        // and background afterwards.
        ThemeUtils.applyTheme(contentLayout, true);
        updateTheme();
    }

    @Override
    public void bindSlots() {
        // Needs settingsButton from initView; the light alarm icon gets a listener only when it
        // exists.
        settingsButton.setOnClickListener(clickedView -> onSettingsClick(clickedView));
        if (lightAlarmIcon != null) {
            lightAlarmIcon.setOnClickListener(clickedView -> onLightAlarmClick(clickedView));
        }
    }

    /**
     * Runs on every onCreateView, even with the cached root, so the holder, helper and adapter are
     * new each time and the menu must be filled again by onActivityCreated or initMenuList.
     */
    @Override
    public void initView() {
        resources = WAApplication.appInstance.getResources();
        headerBox = (LinearLayout) rootView.findViewById(R.id.vmenu_headerbox);
        recyclerView = (LPRecyclerView)rootView.findViewById(R.id.vlist);
        adapterHolder = new AdapterListenerHolder();
        menuListHelper = MenuListHelper.create(getContext(), adapterHolder);
        recyclerAdapter = new WrapperAdapter(menuListHelper);
        LinearLayoutManager manager = new LinearLayoutManager(WAApplication.appInstance);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);

        settingsButton = (Button) rootView.findViewById(R.id.vset_local);
        internetView = (TextView) rootView.findViewById(R.id.vmenu_internet);

        contentLayout = (RelativeLayout) rootView.findViewById(R.id.vcontent);
        if (AppConfig.useSourceFrame) {
            sourceFrame = (FrameLayout) rootView.findViewById(R.id.vsource_frame);
            titleView = (TextView) rootView.findViewById(R.id.vtitle);
            if (titleView != null) {
                titleView.setText(SkinResources.getString("NewDeviceList_Browse"));
                titleView.setTextColor(ThemeColors.textColorPrimary);
            }
        }

        // Both labels come from SkinStrings, so they follow the current skin's text.
        settingsButton.setText(SkinResources.getString("content_Settings"));
        internetView.setText(SkinResources.getString("content_The_device_isn_t_connected_to_the_internet"));

        topTitleView = rootView.findViewById(R.id.top_title);
        // The top title is only shown when AppConfig.showTopTitle is set; otherwise it keeps the
        // visibility from the layout.
        if (topTitleView != null && AppConfig.showTopTitle) {
            topTitleView.setVisibility(View.VISIBLE);
        }

        DeviceItem currentDevice = WAApplication.appInstance.currentDevice;
        if (currentDevice != null) {
            // The header is hidden whenever a device is current at view creation;
            // TYPE_INTERNET_CHANGED hides it again later.
            headerBox.setVisibility(View.GONE);
        }

        boolean useNewMenu = AppConfig.showTitleBar;
    }

    /**
     * Recreates the main-looper handler if it was cleared, so callers never receive null.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        return handler;
    }

    /**
     * Returns null before onAttach and fails with a cast error for a host that is not a
     * FragmentActivity.
     */
    public FragmentActivity getFragmentActivity() {
        return (FragmentActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // In the classic layout a cached list is rebuilt at once; an empty cache asks
        // MenuSlideManager, whose answer arrives through update.
        if (!AppConfig.useSourceFrame) {
            if (menuItems != null && menuItems.size() > 0) {
                adapterHolder = setupAdapter(menuItems);
            } else {
                MenuSlideManager.getInstance().requestMenu();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Registers the parent as the root fragment with WifiActionManager only when it is a
        // RootFragment.
        if (getParentFragment() instanceof RootFragment) {
            WifiActionManager.getInstance().setRootFragment((RootFragment) getParentFragment());
        }

        // Observer registration mirrors onDestroy; the same AppConfig flags decide both, so they
        // must not change in between or an observer stays registered.
        MenuSlideManager.getInstance().addObserver(this);

        if (AppConfig.albumInfoEnabled) {
            AlbumInfoManager.getInstance().addObserver(this);
        }

        if (AppConfig.moreObjectEnabled) {
            MoreObjectNotifier.getInstance().addObserver(this);
        }

        pagerRunnable = new Runnable() {
            @Override
            public void run() {
                // The pager switch is skipped for hosts that are not MusicContentPagersActivity.
                if (getFragmentActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getFragmentActivity()).setPagerVisible(true);
                    ((MusicContentPagersActivity)getFragmentActivity()).setMenuVisible(false);
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is inflated once and kept across view recreation; the layout is chosen by
        // source-frame mode.
        if (rootView == null) {
            if (AppConfig.useSourceFrame) {
                rootView = inflater.inflate(R.layout.frag_menu_content_left_muzo2, null);
            } else {
                rootView = inflater.inflate(R.layout.frag_menu_content_left, null);
            }
        } else {
            // A reused root may still be attached to the old container, and adding a view that
            // already has a parent throws.
            ViewParent parent = rootView.getParent();
            // detach the cached view from its previous parent before reusing it
            if (parent != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // initView must run first because bindSlots and initUtils use the views it looks up.
        initView();
        bindSlots();
        initUtils();

        if (AppConfig.useSourceFrame) {
            // Source-frame mode fills the list here, while the classic layout waits for
            // onActivityCreated.
            initMenuList();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the observers registered in onCreate, under the same flags.
        MenuSlideManager.getInstance().deleteObserver(this);

        if (AppConfig.albumInfoEnabled) {
            AlbumInfoManager.getInstance().deleteObserver(this);
        }

        if (AppConfig.moreObjectEnabled) {
            MoreObjectNotifier.getInstance().deleteObserver(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1 comes from checkLocationPermission; the page flow starts whatever the
        // grant results are.
        if (requestCode == 1) {

            openTuneIn();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the localized labels on every resume.
        updateAppLan();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void update(Observable o, final Object arg) {
        // Menu messages are posted to the UI thread; album events and skin messages are handled on
        // the calling thread; more-object messages hide the source frame when that feature is on.
        if (arg instanceof MessageMenuObject) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    onMenuMessage((MessageMenuObject) arg);
                }
            });
        } else if (arg instanceof AlbumInfoMessage) {
            onAlbumInfoChanged((AlbumInfoMessage) arg);
        } else if (arg instanceof SkinChangeMessage) {
            updateThemeWisound();
        } else if (arg instanceof MessageMoreObject) {
            if (AppConfig.moreObjectEnabled) {
                showSourceFrame(false);
            }
        }
    }

    /**
     * Source-frame variant of setupAdapter: with no cached items it requests the menu, otherwise
     * it rebuilds the list without clearing the highlight.
     */
    public void initMenuList() {
        if(menuItems == null || menuItems.size() == 0){
            MenuSlideManager.getInstance().requestMenu();
        }else {
            // The frame is hidden and every child of the parent fragment removed, so the list
            // shows alone.
            sourceFrame.setVisibility(View.GONE);
            FragmentNavigator.popAll(getParentFragment());
            recyclerView.setVisibility(View.VISIBLE);
            LinearLayoutManager manager = new LinearLayoutManager(WAApplication.appInstance);

            manager.setOrientation(LinearLayoutManager.VERTICAL);
            new GridLayoutManager(WAApplication.appInstance, 1).setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(manager);

            adapterHolder.setItems(menuItems);
            recyclerView.setAdapter(recyclerAdapter);
            // This click listener forwards every position and item, while the one in setupAdapter
            // drops negatives and nulls.
            adapterHolder.setItemClickListener(new AdapterListenerHolder.AdapterItemListener() {
                @Override
                public void onItemClick(int position, MenuSlideItem item) {
                    userClick = true;
                    onMenuItemClick(position, item);
                }
            });

            adapterHolder.setSelectListener(new AdapterListenerHolder.AdapterSelectListener() {
                @Override
                public void onSelect(String modeKey) {
                    setPlayMedium(modeKey);
                }
            });

            if (selectedIndex != -1) {
                adapterHolder.setSelectedIndex(selectedIndex);
                recyclerAdapter.notifyDataSetChanged();
            }

            adapterHolder.setClearListener(new AdapterListenerHolder.AdapterClearListener() {});
        }
    }

    public void showVersionOutOfDate() {
        String out_date = SkinResources.getString("content_Current_version_is_out_of_date__Please_upgrade_your_firmware_");
        Toast.makeText(WAApplication.appInstance.getApplicationContext(), out_date, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true with no current device. Otherwise streamAll is used when it is not -1, else
     * streams; DeviceCapabilityChecker.isSupported then decides for the given index with capability
     * and plm_support. Example: streamAll -1 falls back to streams.
     */
    public boolean checkSupport(int index) {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        if (device == null) {
            return true;
        }

        int streams = device.devStatus.streams;
        int plmSupports = device.devStatus.plm_support;
        int cap1 = device.devStatus.capability;
        int cap2 = device.devStatus.streamAll;
        if (cap2 != -1) {
            if (DeviceCapabilityChecker.isSupported(new DeviceCapability(cap1, plmSupports, cap2), index)) {
                return true;
            }
            return false;
        } else {
            if (DeviceCapabilityChecker.isSupported(new DeviceCapability(cap1, plmSupports, streams), index)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Does nothing unless AppConfig.refreshLanguage is set; each label view is null-checked
     * because any of them may be null.
     */
    public void updateAppLan() {
        if (!AppConfig.refreshLanguage) return;

        if(browseView!=null) {
            browseView.setText(SkinResources.getString("newtuneIn_Browse"));
            browseView.setTextColor(ThemeColors.textColorPrimary);
        }

        if (searchView != null) {
            searchView.setText(SkinResources.getString("search_Search"));
        }

        if (recentlyPlayedView != null) {
            recentlyPlayedView.setText(SkinResources.getString("NewFavorite_Recently_played"));
        }

        if (likedSongsView != null) {
            likedSongsView.setText(SkinResources.getString("NewFavorite_Liked_Songs"));
        }

        if (playlistsView != null) {
            playlistsView.setText(SkinResources.getString("NewFavorite_Playlists"));
        }

        if (stationsView != null) {
            stationsView.setText(SkinResources.getString("NewFavorite_Stations"));
        }

        if (albumsView != null) {
            albumsView.setText(SkinResources.getString("search_Albums"));
        }

        if (artistsView != null) {
            artistsView.setText(SkinResources.getString("search_Artists"));
        }

        // menuListHelper is created in initView, so this requires the view to have been created
        // first, as it is by onResume.
        menuListHelper.refresh();
    }

}
