/*
 * Hosts a music content page whose sliding-up panel carries the play controls, and decides which
 * source-specific play-control fragment fills the R.id.vplayctrl container. onCreateView inflates
 * or reuses a static root view, then bindViews, findViews and getDefaultCoverRes cache its child
 * views, add default fragments, configure the panel and install click listeners. Most of those
 * views are kept in static fields so the static helpers, such as showPlayControlFor,
 * setPanelExpanded and updateLoadingLayout, can reach the live views from other classes. onDestroy
 * nulls the static view fields, and the helpers check for null before touching a view. Broadcasts
 * arrive through slideReceiver and Observable notifications through update, which posts its view
 * changes to the main looper; a thread started once per process checks heap use every 20 seconds.
 */
package com.galsaza.view.pagesmsccontent;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dueros.control.DuerosManager;
import com.views.view.slideuplayout.SlidingUpPanelLayout;
import com.galsaza.R;
import com.galsaza.action.tuneIn.TuneInPlayControlFragment;
import com.galsaza.app.WAApplication;
import com.galsaza.model.CusDialogProgItem;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.FuzzyBackground;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccenter.AlexaPlayControlFragment;
import com.galsaza.view.pagesmsccenter.BasePlayView;
import com.galsaza.view.pagesmsccenter.IHeartRadioPlayViewFragment;
import com.galsaza.view.pagesmsccenter.LPRPlayControlFragment;
import com.galsaza.view.pagesmsccenter.NewPlayControlFragment;
import com.galsaza.view.pagesmsccenter.PlayControlFragment;
import com.galsaza.view.pagesmsccenter.SpotifyPlayControlFragment;
import com.galsaza.view.pagesmsccontent.cover.CoverLoader;

import config.AppConfig;
import config.ThemeColors;

import java.util.Observable;

/**
 * Builds on FragMenuContentCTBottom, whose bindViews, setPlayerClickListener,
 * registerPlayerReceiver, unregisterPlayerReceiver and update are called here. The static fields
 * outlive any one instance, so a recreated fragment sees state left by the previous one until
 * onDestroy clears it.
 */
public class FragMenuContentCT extends FragMenuContentCTBottom {
    /**
     * Root of the inflated layout, shared with the static helpers. It is set in onCreateView and
     * cleared in onDestroy; findViews and showDefaultCover read it and need it set first.
     */
    public static View rootView4;
    public static RelativeLayout footerLayout2;
    /**
     * Assigned in showDefaultCover from rootView4; the static helpers null-check it because it is
     * cleared in onDestroy.
     */
    public static SlidingUpPanelLayout slidingPanel;

    private static View emptyClickView;
    private static RelativeLayout loadingLayout;
    /**
     * Starts true and is restored in onCreate from the saved bundle. The panel listener sets it
     * true in c and false in d, and the expand and collapse paths read it to skip a call when the
     * panel is already in the wanted state.
     */
    public static boolean panelCollapsed = true;
    public static boolean panelTransitioning = false;
    /**
     * Static guard so startMemoryMonitor runs once per process, not once per fragment instance.
     */
    public static boolean memoryMonitorStarted = false;
    /** Whether the source menu is the page shown; the menu clears it when it opens a source. */
    public static boolean menuShowing = false;
    private ImageView shadowImage;
    static RelativeLayout headerLayout;
    ImageView sourceHomeIcon;
    TextView deviceNameView;
    ImageView deviceHomeIcon;
    /**
     * Bound to the main looper, so work posted from observer callbacks or other threads runs on
     * the UI thread.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Per-instance flag that pairs the registerReceiver call in onCreate with the
     * unregisterReceiver call in onDestroy.
     */
    boolean receiverRegistered2 = false;
    /**
     * Last fragment put into R.id.vplayctrl by the static show methods. Those methods compare
     * against this field, not against what the FragmentManager currently holds, to decide whether
     * a replace is needed; getCoverPlaceholderRes clears it.
     */
    private static Fragment playControlFragment = null;

    /**
     * Receives the three actions registered in onCreate. Expansion happens only while
     * panelCollapsed is true, so a broadcast sent while the panel is open changes nothing.
     */
    BroadcastReceiver slideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("expand slide")) {
                if (FragMenuContentCT.panelCollapsed) {
                    if (slidingPanel != null) {
                        slidingPanel.expandPanel();
                    }
                }
            } else if (action.equals("expand slide and navigate middle")) {
                if (getActivity() != null) {
                    if (getActivity() instanceof MusicContentPagersActivity) {
                        ((MusicContentPagersActivity) getActivity()).navigateToMiddlePage(true);
                    }
                }

                if (FragMenuContentCT.panelCollapsed) {
                    if (slidingPanel != null) {
                        slidingPanel.expandPanel();
                    }
                }
            } else if (action.equals("ct header alias")) {
                // Refreshes the device name shown in the header.
                applyProgressStyle();
            }
        }

    };

    /**
     * Ensures the play-control and placeholder fragments exist, then sets up the sliding panel.
     * Fragments are added only when their container is empty, so fragments the FragmentManager
     * restored after recreation are not duplicated. The play control uses the tag "sliding up",
     * which setPlayControlUserVisible and refreshPlayControl look up.
     */
    private void showDefaultCover() {
        FragmentManager fragManager = getActivity().getSupportFragmentManager();
        Fragment frgCtrl = fragManager.findFragmentById(R.id.vplayctrl);
        Fragment frgPager = fragManager.findFragmentById(R.id.vfrag);

        if (frgCtrl == null) {
            BasePlayView fragment2 = null;
            if (AppConfig.useNewPlayControl) {
                fragment2 = new NewPlayControlFragment();
            } else {
                fragment2 = new PlayControlFragment();
            }
            FragmentTransaction transaction = fragManager.beginTransaction();
            transaction.replace(R.id.vplayctrl, fragment2, "sliding up");
            transaction.commit();
        }

        // The placeholder page is used only in the non-Muzo2 layout, and it is added to the back
        // stack.
        if (!AppConfig.useMuzo2Layout && frgPager == null) {
            FragmentTransaction transaction = fragManager.beginTransaction();
            FragMenuContentPlaceHolder fragment1 = new FragMenuContentPlaceHolder();
            transaction.replace(R.id.vfrag, fragment1);
            transaction.addToBackStack((String) null);
            transaction.commit();
        }

        slidingPanel = (SlidingUpPanelLayout) rootView4.findViewById(R.id.sliding_layout);
        // With a height of 0, no collapsed strip of the panel shows.
        slidingPanel.setPanelHeight(0);

        // In the Muzo2 layout the panel is disabled and opened through setPanelExpanded, and the
        // method returns before the listener is installed. In that mode panelCollapsed is not
        // updated by listener callbacks.
        if (AppConfig.useMuzo2Layout) {
            slidingPanel.setEnabled(false);
            setPanelExpanded(getActivity(), true);
            return;
        } else slidingPanel.setEnabled(true);

        // Callback c marks the panel collapsed, broadcasts the volume-bar hide intent and resets
        // MenuSlideManager. Callback d marks it expanded and sends the play control a visible
        // hint; a only defers to the superclass.
        slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.e() {
            @Override
            public void a(View view, float v) {
                super.a(view, v);
            }

            @Override
            public void c(View view) {
                super.c(view);
                panelCollapsed = true;
                panelTransitioning = false;

                Intent intent = new Intent("play controller volume bar hide");
                WAApplication.appInstance.sendBroadcast(intent);

                MenuSlideManager.getInstance().reset();
            }

            @Override
            public void d(View view) {
                super.d(view);
                panelCollapsed = false;
                panelTransitioning = false;
                setPlayControlUserVisible(getActivity(), true);
            }
        });

    }

    // Forces a garbage collection once the private dalvik heap exceeds 85 MB.
    private static void updatePlayButtonEnabled() {
        ActivityManager am = (ActivityManager) WAApplication.appInstance.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return;
        // Only one pid is passed, so the result array holds a single entry, which is read at index
        // 0.
        @SuppressLint("NewApi") Debug.MemoryInfo[] myMemInfo = am.getProcessMemoryInfo(new int[]{Process.myPid()});
        int mem = myMemInfo[0].dalvikPrivateDirty;
        // dalvikPrivateDirty is in kilobytes, and the integer division truncates. For example,
        // 87,040 kB gives 85 and no collection, while 88,064 kB gives 86 and triggers System.gc.
        int mem1 = mem / 1024;

        if (mem1 > 85) {
            System.gc();
        }
    }

    /**
     * Writes the current device's name into the header. Name is preferred and ssidName is the
     * fallback; for example, an empty Name with ssidName "X" shows "X". The header shows an empty
     * string if both are empty.
     */
    private void applyProgressStyle() {
        if (deviceNameView == null) return;

        DeviceItem device = WAApplication.appInstance.currentDevice;
        // With no current device the header is cleared rather than left showing the previous
        // device.
        if (device == null) {
            deviceNameView.setText("");
            return;
        }

        String title = "";
        String aliasnameMustBeShow = WAApplication.appInstance.currentDevice.Name;
        if (StringUtils.isEmpty(aliasnameMustBeShow)) {
            aliasnameMustBeShow = WAApplication.appInstance.currentDevice.ssidName;
            if (!StringUtils.isEmpty(aliasnameMustBeShow)) {
                title = aliasnameMustBeShow;
            }
        } else {
            title = aliasnameMustBeShow;
        }
        deviceNameView.setText(title);
    }

    /**
     * emptyClickView is static and nulled in onDestroy, so a late call does nothing.
     */
    private void setEmptyViewVisible(boolean show) {
        if (emptyClickView != null) {
            emptyClickView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Caches child views of rootView4, with some in static fields for the static helpers. It then
     * applies the theme background and calls showDefaultCover, so rootView4 must already be set.
     */
    public void findViews() {
        footerLayout2 = (RelativeLayout) rootView4.findViewById(R.id.vfooter);

        emptyClickView = rootView4.findViewById(R.id.iv_empty_click);
        shadowImage = (ImageView) rootView4.findViewById(R.id.vshadow);
        headerLayout = (RelativeLayout) rootView4.findViewById(R.id.item_ct_header);
        sourceHomeIcon = (ImageView) rootView4.findViewById(R.id.iv_sourcehome);
        deviceNameView = (TextView) rootView4.findViewById(R.id.tv_dev_name);
        deviceHomeIcon = (ImageView) rootView4.findViewById(R.id.iv_devicehome);
        loadingLayout = (RelativeLayout) rootView4.findViewById(R.id.loading_layout);

        // R.id.vfrag may be absent from the inflated layout, so it is looked up and checked before
        // its background is set.
        if (rootView4.findViewById(R.id.vfrag) != null) {
            rootView4.findViewById(R.id.vfrag).setBackgroundColor(ThemeColors.contentBgColor);
            ;
        }
        rootView4.setBackgroundColor(ThemeColors.contentBgColor);
        showDefaultCover();
    }

    /**
     * Installs click listeners on the views cached by findViews, so it must run after findViews.
     * The source icon opens the menu, and the device icon opens the device list.
     */
    public void getDefaultCoverRes() {
        if (sourceHomeIcon != null) {
            sourceHomeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof MusicContentPagersActivity) {
                        ((MusicContentPagersActivity) getActivity()).setMenuVisible(true);
                    }
                }
            });
        }

        if (deviceHomeIcon != null) {
            deviceHomeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof MusicContentPagersActivity) {
                        ((MusicContentPagersActivity) getActivity()).showDeviceList(true);
                    }
                }
            });
        }

        // Tapping the player area expands the panel; a control click is left empty.
        setPlayerClickListener(new PanelCallback() {
            @Override
            public void onPanelClick(View panel) {
                if (slidingPanel != null) {
                    slidingPanel.expandPanel();
                }
            }

            @Override
            public void onControlClick(View panel) {

            }
        });

        emptyClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when WAApplication.slideMenuState is 0 does a tap go to the middle page and
                // hide this view. In any other state the tap is ignored and the view stays
                // visible.
                if (WAApplication.slideMenuState == 0) {
                    if (getActivity() instanceof MusicContentPagersActivity) {
                        ((MusicContentPagersActivity) getActivity()).navigateToMiddlePage(true);
                    }

                    emptyClickView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void getCoverPlaceholderRes() {
        // Clearing the record makes the next show call replace the container even if it already
        // holds a fragment of the wanted type.
        playControlFragment = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onResume also calls registerPlayerReceiver.
        registerPlayerReceiver();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the panel state saved in onSaveInstanceState under the same key. Because the
        // field is static, the restored value applies process-wide.
        if (savedInstanceState != null) panelCollapsed = savedInstanceState.getBoolean("isSlidingUpPanelCollapsed");

        // These registrations feed update() and are removed in onDestroy.
        FuzzyBackground.getInstance().addObserver(this);
        MenuSlideManager.getInstance().addObserver(this);
        AlbumInfoManager.getInstance().addObserver(this);

        // The receiver is registered on the host activity, so onDestroy must unregister it through
        // the same activity.
        if (!receiverRegistered2) {
            receiverRegistered2 = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("expand slide");
            filter.addAction("expand slide and navigate middle");
            filter.addAction("ct header alias");
            getActivity().registerReceiver(slideReceiver, filter);
        }

        if (!memoryMonitorStarted) {
            memoryMonitorStarted = true;
            startMemoryMonitor();
        }
    }

    // Checks memory usage every 20 seconds while devices are known. It is started from a static
    // context so the thread holds no fragment instance.
    private static void startMemoryMonitor() {
        {
            new Thread() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    while (true) {
                        try {
                            // Sleeps 20,000 ms. An interrupt is only logged, and the loop goes on.
                            sleep(20000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // The check is skipped while DeviceManager is missing or its device list
                        // is null or empty.
                        if (DeviceManager.getInstance() == null || DeviceManager.getInstance().getDevices() == null || DeviceManager.getInstance().getDevices().size() <= 0) {
                            continue;
                        }
                        updatePlayButtonEnabled();
                    }
                }
            }.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is chosen when the view is inflated. Later calls before onDestroy reuse that
        // view even if AppConfig.useMuzo2Layout has changed since.
        if (rootView4 == null) {
            if (AppConfig.useMuzo2Layout) rootView4 = inflater.inflate(R.layout.frag_bottom_play_pager_layout_muzo2, null);
            else rootView4 = inflater.inflate(R.layout.frag_bottom_play_pager_layout, null);
        } else {
            // rootView4 is static and is kept until onDestroy clears it. A View can have only one
            // parent, so the reused view is detached from its previous container before it is
            // returned, or adding it again would throw.
            if (rootView4.getParent() != null) {
                ((ViewGroup) rootView4.getParent()).removeView(rootView4);
            }
        }

        // bindViews runs first and getDefaultCoverRes last, because getDefaultCoverRes sets
        // listeners on views that findViews looks up.
        bindViews(rootView4);
        findViews();
        getDefaultCoverRes();
        return rootView4;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterPlayerReceiver();
        // Clearing the static views makes the static helpers skip work after the fragment is gone
        // instead of touching stale views.
        rootView4 = null;
        footerLayout2 = null;
        slidingPanel = null;
        emptyClickView = null;
        loadingLayout = null;
        headerLayout = null;

        // Mirrors the observer registrations made in onCreate.
        FuzzyBackground.getInstance().deleteObserver(this);
        MenuSlideManager.getInstance().deleteObserver(this);
        AlbumInfoManager.getInstance().deleteObserver(this);
        if (receiverRegistered2) {
            receiverRegistered2 = false;
            if (slideReceiver != null) {
                getActivity().unregisterReceiver(slideReceiver);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerPlayerReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreate under the same key.
        outState.putBoolean("isSlidingUpPanelCollapsed", panelCollapsed);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Passes the visibility hint on to whichever fragment sits in R.id.vfrag, if any.
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() != null) {
            FragmentManager fragManager = getActivity().getSupportFragmentManager();
            Fragment fragPager = fragManager.findFragmentById(R.id.vfrag);
            if (fragPager != null) {
                fragPager.setUserVisibleHint(isVisibleToUser);
            }
        }
    }

    /**
     * Handles two message kinds and ignores all others. View changes are posted to mainHandler, so
     * they run on the UI thread whatever thread sent the notification.
     */
    @Override
    public synchronized void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            final MessageMenuObject message = (MessageMenuObject) data;
            if (message.getType().equals(MessageMenuType.TYPE_CT_TMPTY_CHANGED)) {
                // The message payload is expected to be a Boolean and is unboxed here.
                final boolean visible = (Boolean) message.getMessage();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setEmptyViewVisible(visible);
                    }
                });
            }
        } else if (data instanceof FuzzyBackground.Message) {
            final FuzzyBackground.Message message = (FuzzyBackground.Message) data;
            // Only FULL_BACKGROUD is handled; other background message types fall through with no
            // effect.
            switch (message.type) {
                case FULL_BACKGROUD: {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Without a bitmap, CoverLoader loads a bundled launch image into the
                            // shadow view instead.
                            if (message.bitmap == null) {
                                CoverLoader.load(
                                        shadowImage,
                                        getActivity(),
                                        R.drawable.launchflow_launchimage_001_an
                                );
                            } else {
                                shadowImage.setImageBitmap(message.bitmap);
                            }
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * Shows the loading overlay with the item's message and turns off swiping through
     * RUDY_ViewPagerCompat.bScrollLeftRight, or hides it and turns swiping back on. Nothing
     * happens if the item is null or the overlay is no longer cached.
     */
    public static void updateLoadingLayout(CusDialogProgItem cdp) {
        if (cdp == null) return;
        if (loadingLayout != null) {
            if (cdp.visible == true) {
                TextView title = (TextView) rootView4.findViewById(R.id.tv_loading_title);
                if (title != null) {
                    title.setText(cdp.message);
                    title.setTextColor(ThemeColors.titleColor);
                }

                // Swiping is turned off before the overlay appears, and turned back on only after
                // it is hidden.
                RUDY_ViewPagerCompat.bScrollLeftRight = false;
                loadingLayout.setVisibility(View.VISIBLE);
            } else {
                loadingLayout.setVisibility(View.GONE);
                RUDY_ViewPagerCompat.bScrollLeftRight = true;
            }
        }
    }

    public static void setMenuShowing(boolean showing) {
        menuShowing = showing;
    }

    /**
     * Posts to the main looper, so callers on any thread can use it; the header is checked inside
     * the runnable because it may be cleared by then.
     */
    public static void setHeaderVisible(final boolean visible) {
        if (mainHandler == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (headerLayout != null) {
                    headerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Picks a play-control fragment for the current source and replaces R.id.vplayctrl with it. If
     * the recorded fragment already has that type, the method returns without a transaction. For
     * example, Spotify playback with spotifyPlayViewEnabled replaces a PlayControlFragment, but
     * does nothing if a SpotifyPlayControlFragment is recorded.
     */
    public static void showPlayControlFor(FragmentActivity activity, DeviceInfoExt deviceInfoExt) {
        if (activity == null) return;

        FrameLayout playControlView = (FrameLayout) activity.findViewById(R.id.vplayctrl);
        // Returns when the activity's layout has no R.id.vplayctrl container.
        if (playControlView == null) return;

        FragmentManager fragManager = activity.getSupportFragmentManager();
        Fragment fragCurrent = playControlFragment;
        Fragment frag = null;

        // When duerosEnabled is set, this needs WAApplication.appInstance.currentDevice to be
        // non-null. Branches are tested in order and the first match wins, so DuerOS takes
        // precedence over every source-specific play view.
        if (AppConfig.duerosEnabled && WAApplication.appInstance.currentDevice.devStatus != null && !StringUtils.isEmpty(WAApplication.appInstance.currentDevice.devStatus.dueros_ver)) {
            if (fragCurrent != null && DuerosManager.getInstance().isShowing(fragCurrent)) {
                return;
            }
            frag = DuerosManager.getInstance().create();
        } else if (deviceInfoExt.isNewIHeartRadio() && AppConfig.iHeartRadioPlayViewEnabled) {
            if (fragCurrent != null && fragCurrent instanceof IHeartRadioPlayViewFragment) return;
            frag = new IHeartRadioPlayViewFragment();
        } else if (deviceInfoExt.isAlexaOrPandora() && AppConfig.alexaPlayViewEnabled) {
            if (fragCurrent != null && fragCurrent instanceof AlexaPlayControlFragment) return;
            frag = new AlexaPlayControlFragment();
        } else if (deviceInfoExt.isSpotifyPlay() && AppConfig.spotifyPlayViewEnabled) {
            if (fragCurrent != null && fragCurrent instanceof SpotifyPlayControlFragment) return;
            frag = new SpotifyPlayControlFragment();
        } else if (deviceInfoExt.isTuneInPlay() && AppConfig.tuneInPlayViewEnabled) {
            if (fragCurrent != null && fragCurrent instanceof TuneInPlayControlFragment) return;
            frag = new TuneInPlayControlFragment();
        } else if (deviceInfoExt.isZentaliaRadioPlay()) {
            if (fragCurrent != null && fragCurrent instanceof LPRPlayControlFragment) return;
            frag = new LPRPlayControlFragment();
        } else if (AppConfig.useNewPlayControl) {
            if (fragCurrent != null && fragCurrent instanceof NewPlayControlFragment) return;
            frag = new NewPlayControlFragment();
        } else {
            if (fragCurrent != null && fragCurrent instanceof PlayControlFragment) return;
            frag = new PlayControlFragment();
        }

        FragmentTransaction transaction = fragManager.beginTransaction();
        // The "sliding up" tag lets setPlayControlUserVisible and refreshPlayControl find this
        // fragment later.
        transaction.replace(R.id.vplayctrl, frag, "sliding up");
        transaction.commit();

        playControlFragment = frag;
    }

    /**
     * Switches the play control to TuneIn unless that is already recorded. In the Muzo2 layout no
     * transaction is committed, but the field is still updated, so later calls return early.
     */
    public static void showTuneInPlayControl(FragmentActivity activity) {
        FragmentManager fragManager = activity.getSupportFragmentManager();
        Fragment fragCurrent = playControlFragment;

        if (fragCurrent != null && fragCurrent instanceof TuneInPlayControlFragment) return;

        TuneInPlayControlFragment fragment2 = new TuneInPlayControlFragment();
        if (!AppConfig.useMuzo2Layout) {
            FragmentTransaction transaction = fragManager.beginTransaction();
            transaction.replace(R.id.vplayctrl, fragment2, "sliding up");
            transaction.commit();
        }
        playControlFragment = fragment2;
    }

    /**
     * Calls expand or collapse only when panelCollapsed shows the panel is in the other state, and
     * passes the visibility hint to the play control in every case.
     */
    public static void setPanelExpanded(FragmentActivity activity, boolean expanded) {
        if (activity == null) return;

        if (expanded) {
            if (panelCollapsed) {
                if (slidingPanel != null) {
                    slidingPanel.expandPanel();
                }
            }
        } else {
            if (!panelCollapsed) {
                if (slidingPanel != null) {
                    slidingPanel.collapsePanel();
                }
            }
        }
        setPlayControlUserVisible(activity, expanded);
    }

    /**
     * Only PlayControlFragment and NewPlayControlFragment receive the hint; other play views found
     * under the tag are left unchanged.
     */
    public static void setPlayControlUserVisible(FragmentActivity activity, boolean visibleToUser) {
        if (activity == null) return;

        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("sliding up");
        if (fragment == null) return;

        if (fragment instanceof PlayControlFragment) {
            ((PlayControlFragment) fragment).setUserVisibleHint(visibleToUser);
        } else if (fragment instanceof NewPlayControlFragment) {
            ((NewPlayControlFragment) fragment).setUserVisibleHint(visibleToUser);
        }
    }

    public static void showLprPlayControl(FragmentActivity activity) {
        FragmentManager fragManager = activity.getSupportFragmentManager();
        Fragment fragCurrent = playControlFragment;

        if (fragCurrent != null && fragCurrent instanceof LPRPlayControlFragment) return;

        LPRPlayControlFragment fragment2 = new LPRPlayControlFragment();
        FragmentTransaction transaction = fragManager.beginTransaction();
        transaction.replace(R.id.vplayctrl, fragment2, "sliding up");
        transaction.commit();

        playControlFragment = fragment2;
    }

    /**
     * Removes every child view of R.id.vfrag on the UI thread. rootView4 is checked inside the
     * runnable because the fragment may be destroyed before it runs.
     */
    public static void clearPlayControlContainer(FragmentActivity activity) {
        if (activity == null) return;

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (rootView4 == null) {
                    return;
                }
                ViewGroup group = (ViewGroup) rootView4.findViewById(R.id.vfrag);
                if (group != null) {
                    group.removeAllViews();
                }
            }
        });
    }

    /**
     * Toggles the footer directly on the calling thread, even when activity is null. In the Muzo2
     * layout it also tells the activity through the main looper.
     */
    public static void setFooterHidden(final FragmentActivity activity, final boolean isHide) {
        if (FragMenuContentCT.footerLayout2 != null) {
            if (isHide == true) {
                FragMenuContentCT.footerLayout2.setVisibility(View.GONE);
            } else {
                FragMenuContentCT.footerLayout2.setVisibility(View.VISIBLE);
            }
        }
        if (activity == null) return;

        if (AppConfig.useMuzo2Layout) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof MusicContentPagersActivity)
                        ((MusicContentPagersActivity) activity).setFooterVisible(!isHide);
                }
            });
        }
    }

    /**
     * Nudges the tagged play control: PlayControlFragment hides its volume bubble, and
     * NewPlayControlFragment runs its onResumeHook.
     */
    public static void refreshPlayControl(FragmentActivity activity) {
        if (activity == null) return;
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("sliding up");
        if (fragment == null) return;

        if (fragment instanceof PlayControlFragment) {
            ((PlayControlFragment) fragment).hideVolumeBubble();
        } else if (fragment instanceof NewPlayControlFragment) {
            ((NewPlayControlFragment) fragment).onResumeHook();
        }
    }

}
