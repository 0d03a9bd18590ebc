/*
 * Builds the list of music sources a user can pick from for an alarm, and sends each pick to the
 * page for that source. The list comes from buildSourceList when views are set up. A tap is
 * matched by the source's key, ignoring case. For some keys, isServiceSupported first checks the
 * current device's capability fields and shows a firmware toast if the check fails. Three keys
 * first ask the device for account info behind a loading indicator and pass the login state to the
 * select activity as the hasLogin extra; observer updates can later add a home music share entry
 * to the adapter's list.
 */
package com.galsaza.view.alarm;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.douban.DoubanActionManager;
import com.galsaza.action.iheartradio.IHeartRadioAccountManager;
import com.galsaza.action.iheartradio.IHeartRadioActionManager;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.rhapsody.RhapsodyAccountManager;
import com.galsaza.action.rhapsody.RhapsodyActionManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.model.capability.DeviceCapability;
import com.galsaza.model.capability.DeviceCapabilityChecker;
import com.galsaza.model.local_music.LocalMusicLoader;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.service.DeviceService;
import com.galsaza.view.alarm.adapter.AlarmMusicSourceAdapter;
import com.galsaza.view.alarm.bean.AlarmMusicSource;
import com.galsaza.view.pagesdevcenter.DeviceContentActivity;
import com.galsaza.view.pagesdevcenter.DeviceMuzo2PresetContentActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;

/**
 * Keeps its root view in cview across onCreateView calls, while the adapter, list view and buttons
 * are looked up and built again each time initViews runs.
 */
public class FragAlarmMusicChooser extends FragTabAlarmBase {

    private View cview;

    private ListView listView;

    private Button backButton;

    private Button moreButton;

    /**
     * Holds the list from buildSourceList; ensureHomeMusicShare works on the same data and skips
     * its work while this is still null.
     */
    private AlarmMusicSourceAdapter adapter;

    /**
     * Used for the 20-second loading timeouts and to post notifyDataSetChanged, so that refresh
     * goes through the handler's queue rather than running inside the observer callback.
     */
    private Handler handler = new Handler();

    TextView titleView;

    @Override
    public void initViews() {
        // Must run after onCreateView has set cview, since every lookup goes through it; the more
        // button stays INVISIBLE, so it keeps its space in the header.
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        cview.findViewById(R.id.vheader);
        moreButton.setVisibility(View.INVISIBLE);
        titleView.setText(SkinResources.getString("alarm_Music"));

        listView = (ListView) cview.findViewById(R.id.frg_ttmusic_listview);

        boolean isShowLocalMusicList = AppConfig.showLocalMusicList;

        ArrayList<AlarmMusicSource> list;

        // The entries depend on the device current at setup time; a later device change does not
        // rebuild them unless onCreateView runs again.
        list = buildSourceList(WAApplication.appInstance.currentDevice);

        adapter = new AlarmMusicSourceAdapter(getActivity(), list);
        // One-pixel grey divider between rows.
        listView.setDivider(new ColorDrawable(WAApplication.resourcesHolder.getColor(R.color.color_9B9B9B)));
        listView.setDividerHeight(1);
        listView.setAdapter(adapter);

        initPageView(cview);
    }

    @Override
    public void bindListeners() {
        // Returning true consumes touches on the page's own area, so they don't fall through to
        // views underneath this fragment.
        cview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The key, not the shown title, picks the action, and keys are compared ignoring
                // case, so a key of "presetsongs" still takes the preset branch; a key with no
                // matching branch does nothing.
                AlarmMusicSource source = (AlarmMusicSource) adapter.getItem(position);
                String sourceName = source.getKey();
                // This entry is listed, but a tap on it is ignored.
                if (sourceName.equalsIgnoreCase("MyFavouriteQueue")) {
                    return;
                } else if (sourceName.equalsIgnoreCase("PresetSongs")) {
                    // With presetFromDeviceContent set, presets come from a device content page
                    // chosen by the muzo2 flag and opened with the extra fromAlarm set to true;
                    // otherwise the preset chooser fragment is added into the vfrag container.
                    if (AppConfig.presetFromDeviceContent) {
                        if(AppConfig.muzo2) {
                            startActivity(new Intent(getActivity(), DeviceMuzo2PresetContentActivity.class).putExtra("fromAlarm", true));
                        }else {
                            startActivity(new Intent(getActivity(), DeviceContentActivity.class).putExtra("fromAlarm", true));
                        }
                    } else {
                        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, new FragAlarmPresetsChooser(), true);
                    }
                } else if (sourceName.equalsIgnoreCase("TuneIn")) {
                    startActivity(new Intent(getActivity(), AlarmMusicSelectActivity.class).putExtra("MusicSourceType", "TuneIn"));
                    return;
                } else if (sourceName.equalsIgnoreCase("Douban")) {
                    // The capability id is passed to isServiceSupported as it stands; an
                    // unsupported device gets the firmware toast and no page opens. With no
                    // current device the check passes, and openDouban then returns at once.
                    boolean isSupport = isServiceSupported(11, WAApplication.appInstance.currentDevice);
                    if (!isSupport) {
                        showVersionOutdated();
                        return;
                    }
                    openDouban();
                    return;
                } else if (sourceName.equalsIgnoreCase("iHeartRadio")) {
                    // Same gate; openIHeartRadio also needs the device's devInfoExt, else nothing
                    // happens.
                    boolean isSupport = isServiceSupported(17, WAApplication.appInstance.currentDevice);
                    if (!isSupport) {
                        showVersionOutdated();
                        return;
                    }
                    openIHeartRadio();
                } else if (sourceName.equalsIgnoreCase("Ximalaya")) {
                    boolean isSupport = isServiceSupported(15, WAApplication.appInstance.currentDevice);
                    if (!isSupport) {
                        showVersionOutdated();
                        return;
                    }
                    startActivity(new Intent(getActivity(), AlarmMusicSelectActivity.class).putExtra("MusicSourceType", "Ximalaya"));
                } else if (sourceName.equalsIgnoreCase("Qingtingfm")) {
                    boolean isSupport = isServiceSupported(14, WAApplication.appInstance.currentDevice);
                    if (!isSupport) {
                        showVersionOutdated();
                        return;
                    }
                    startActivity(new Intent(getActivity(), AlarmMusicSelectActivity.class).putExtra("MusicSourceType", "Qingtingfm"));
                } else if (sourceName.equalsIgnoreCase("Rhapsody")) {
                    // Same gate before the device is asked for account info.
                    boolean isSupport = isServiceSupported(23, WAApplication.appInstance.currentDevice);
                    if (!isSupport) {
                        showVersionOutdated();
                        return;
                    }
                    openRhapsody();
                } else if (sourceName.equalsIgnoreCase("Tidal")) {
                    startActivity(new Intent(getActivity(), AlarmMusicSelectActivity.class).putExtra("MusicSourceType", "Tidal"));
                } else if (sourceName.equalsIgnoreCase("Prime")) {
                    startActivity(new Intent(getActivity(), AlarmMusicSelectActivity.class).putExtra("MusicSourceType", "Prime"));
                } else if (sourceName.equalsIgnoreCase(org.teleal.cling.c.a.a.z.a.b)) {
                    // no page is opened for this source
                } else if (sourceName.equalsIgnoreCase("UPnPServer")) {
                    startActivity(new Intent(getActivity(), AlarmMusicSelectActivity.class).putExtra("MusicSourceType", "UPnPServer"));
                } else if (sourceName.equalsIgnoreCase("SPOTIFY")) {
                    // Opens the same device content page as the preset branch, chosen by muzo2,
                    // also with fromAlarm true.
                    if(AppConfig.muzo2) {
                        startActivity(new Intent(getActivity(), DeviceMuzo2PresetContentActivity.class).putExtra("fromAlarm", true));
                    }else {
                        startActivity(new Intent(getActivity(), DeviceContentActivity.class).putExtra("fromAlarm", true));
                    }
                } else if (sourceName.equalsIgnoreCase("newTuneIn")) {
                    startActivity(new Intent(getActivity(), AlarmMusicSelectActivity.class).putExtra("MusicSourceType", "newTuneIn"));
                }else if (sourceName.equalsIgnoreCase("Deezer")) {
                    startActivity(new Intent(getActivity(), AlarmMusicSelectActivity.class).putExtra("MusicSourceType", "Deezer"));
                } else if(sourceName.equalsIgnoreCase("QQFM")) {
                    startActivity(new Intent(getActivity(), AlarmMusicSelectActivity.class).putExtra("MusicSourceType", "QQFM"));
                }
            }
        });
    }

    @Override
    public void applyTheme() {
        updateBackground();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused. On later calls it is detached from its old
        // parent first, because a view can belong to only one parent. initViews and bindListeners
        // still run every time, so the adapter and listeners are rebuilt.
        if (cview == null) {
            // attachToRoot is false, so the container only supplies layout params and the fragment
            // framework adds the view itself.
            cview = inflater.inflate(R.layout.frag_alarm_music_menu, container, false);
        } else {
            if (cview.getParent() != null) {
                ((ViewGroup) cview.getParent()).removeView(cview);
            }
        }
        // Order matters: initViews assigns the views and adapter that bindListeners and applyTheme
        // use.
        initViews();
        bindListeners();
        applyTheme();

        return cview;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Base handling runs first; with hideHomeMusic set, the share entry is never added here,
        // just as buildSourceList leaves it out in that case.
        super.update(observable, data);
        if (AppConfig.hideHomeMusic) {
            return;
        }

        if (data instanceof MessageMenuObject) {
            MessageMenuObject message = (MessageMenuObject) data;
            if (message.getType() == MessageMenuType.TYPE_MDS_CHANGED) {
                // A device-list change message may require the home music share entry.
                ensureHomeMusicShare();
            }
        }
    }

    /**
     * Does nothing without a current device; otherwise it shows a loading indicator and asks the
     * device for its account, and both callbacks hide the indicator.
     */
    private void openRhapsody() {
        if (WAApplication.appInstance.currentDevice == null) {
            return;
        }
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("alarm_Loading____"));
        // Hides the loading indicator after 20000 ms if no callback has; it is not removed when a
        // callback arrives, so it still runs later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);

            }
        }, 20000);
        RhapsodyActionManager.getInstance().getUserInfo(WAApplication.appInstance.currentDevice.uuid, "Rhapsody", new RhapsodyActionManager.RhapsodyUserInfoCallback() {
            @Override
            public void onSuccess(RhapsodyGetUserInfoItem item) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                boolean hasLogin = false;
                // Only Auto_Define counts as logged in and stores the account under the device
                // uuid; any other msg still opens the page, with hasLogin false.
                if (item.msg.equals("Auto_Define")) {
                    hasLogin = true;
                    RhapsodyAccountManager.getInstance().saveUserInfo(item, WAApplication.appInstance.currentDevice.uuid, "Rhapsody");
                } else if (item.msg.equals("action timeout")) {
                } else if (item.msg.equals("not login")) {
                    //当前未登录
                }
                startActivity(new Intent(getActivity(), AlarmMusicSelectActivity.class).putExtra("MusicSourceType", "Rhapsody").putExtra("hasLogin", hasLogin));//Rhapsody
            }

            @Override
            public void onFailure(Throwable error) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                // On failure only the fail toast is shown and no page opens.
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("alarm_Fail"));
            }
        });
    }

    /**
     * Scans the adapter's data for an entry of type 3, stopping at the first. If none is found, an
     * entry keyed UPnPServer with type 3 is added only when upnpShareEnabled is false, and the
     * refresh is posted either way. Example: types [1, 1] with sharing disabled gain a third entry
     * of type 3, and later change messages then find it and add nothing.
     */
    private void ensureHomeMusicShare() {
        if (adapter != null) {
            boolean isContain = false;
            List<AlarmMusicSource> list = adapter.getData();
            for (AlarmMusicSource source : list) {
                if (source.getType() == 3) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                if (!AppConfig.upnpShareEnabled) {
                    list.add(new AlarmMusicSource(SkinResources.getString("mymusic_Home_Music_Share"), 3, "UPnPServer"));
                }
                handler.post(() -> {
                    adapter.notifyDataSetChanged();
                });
            }
        }

    }

    /**
     * With muzo2, the background is the theme content color or a launch image, chosen by
     * solidSplashBackground, and falls back to the color if the drawable is null; without muzo2 it
     * is always the color.
     */
    private void updateBackground() {
        if (AppConfig.muzo2) {
            Drawable drawable;
            if (AppConfig.solidSplashBackground) {
                drawable = new ColorDrawable(ThemeColors.contentBgColor);
            } else {
                drawable = WAApplication.resourcesHolder.getDrawable(R.drawable.launchflow_launchimage_001_an);
            }
            if (drawable != null) {
                cview.setBackground(drawable);
            } else {
                cview.setBackgroundColor(ThemeColors.contentBgColor);
            }
        } else {
            cview.setBackgroundColor(ThemeColors.contentBgColor);
        }
    }

    /**
     * Uses the application context rather than getActivity(), so the toast does not need an
     * attached activity.
     */
    public void showVersionOutdated() {
        Toast.makeText(WAApplication.appInstance.getApplicationContext(), SkinResources.getString("content_Current_version_is_out_of_date__Please_upgrade_your_firmware_"), Toast.LENGTH_SHORT).show();

    }

    /**
     * Unlike the other two account lookups, both outcomes here open the select page; a failure
     * opens it with hasLogin false.
     */
    private void openDouban() {
        if (WAApplication.appInstance.currentDevice == null) {
            return;
        }
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("alarm_Loading____"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);

            }
        }, 20000);
        DoubanActionManager doubanActionManager = new DoubanActionManager();
        doubanActionManager.getUserInfo(WAApplication.appInstance.currentDevice, new DeviceService.DoubanUserInfoCallback() {
            @Override
            public void onSuccess(SourceItemDouban item) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                boolean hasLogin = false;
                Intent mIntent = new Intent(getActivity(), AlarmMusicSelectActivity.class);
                // On a good login, the item's account fields, including login name and password,
                // are copied into the intent extras along with hasLogin true.
                if (item.isLoginOK()) {
                    hasLogin = true;
                    mIntent.putExtra("MarkSearch", item.MarkSearch);
                    mIntent.putExtra("Name", item.Name);
                    mIntent.putExtra("Icon", item.Icon);
                    mIntent.putExtra("Login_username", item.Login_username);
                    mIntent.putExtra("Login_password", item.Login_password);
                }
                mIntent.putExtra("MusicSourceType", "Douban");
                mIntent.putExtra("hasLogin", hasLogin);
                startActivity(mIntent);
            }

            @Override
            public void onFailure(Throwable error) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                Intent mIntent = new Intent(getActivity(), AlarmMusicSelectActivity.class);
                mIntent.putExtra("MusicSourceType", "Douban");
                mIntent.putExtra("hasLogin", false);
                startActivity(mIntent);
            }
        });
    }

    private void openIHeartRadio() {

        if (WAApplication.appInstance.currentDevice == null) {
            return;
        }
        // The account is saved under the UUID from devInfoExt, so a device without it is skipped
        // before any loading indicator appears.
        DeviceInfoExt deviceInfoExt = WAApplication.appInstance.currentDevice.devInfoExt;
        if (deviceInfoExt == null) {
            return;
        }

        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("alarm_Loading____"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        }, 20000);

        IHeartRadioActionManager iHeartRadioActionManager = IHeartRadioActionManager.getInstance();
        iHeartRadioActionManager.getUserInfo(WAApplication.appInstance.currentDevice, "iHeartRadio", new IHeartRadioActionManager.IHeartRadioUserInfoCallback() {
            @Override
            public void onSuccess(NIHeartRadioGetUserInfoItem item) {
                AppLogger.log("MUZO-UI",
                        "IHEART_NEW 从盒子获取用户信息成功！！！");
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                boolean hasLogin = false;
                // Only Auto_Define sets hasLogin and saves the account; "not login" and "action
                // timeout" are only logged, and every msg opens the page.
                if (item.msg.equals("Auto_Define")) {
                    AppLogger.log("MUZO-UI",
                            "IHEART_NEW 盒子已经有iHeartRadio用户登录！！！" + "      msg: " + item.msg + "  customRadio: " + item.customRadio + ", name: " + item.name + ", profileId: " + item.profileId);
                    IHeartRadioAccountManager.getInstance().saveUserInfo(item, deviceInfoExt.getDeviceUUID());
                    hasLogin = true;
                } else if (item.msg.equals("not login")) {
                    AppLogger.log("MUZO-UI",
                            "IHEART_NEW 盒子没有iHeartRadio用户登录！！！");
                } else if (item.msg.equals("action timeout")) {
                    AppLogger.log("MUZO-UI",
                            "IHEART_NEW 用户登录超时！！！");
                }
                startActivity(new Intent(getActivity(), AlarmMusicSelectActivity.class).putExtra("MusicSourceType", "iHeartRadio").putExtra("hasLogin", hasLogin));
            }

            @Override
            public void onFailure(Throwable error) {
                AppLogger.log("MUZO-UI",
                        "IHEART_NEW 从盒子获取用户信息失败！！！");
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                // As in openRhapsody, a failure shows the fail toast and opens no page.
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("alarm_Fail"));
            }
        });
    }

    /**
     * Starts with the preset entry (type 1), adds the home share entry when sharing is enabled, at
     * least one device is known and hideHomeMusic is off, drops the preset entry if
     * hidePresetContent is set, then appends what LocalMusicLoader returns. Example: sharing on,
     * two devices and presets shown give [preset, home share, ...loaded]; with hidePresetContent
     * this becomes [home share, ...loaded].
     */
    private ArrayList<AlarmMusicSource> buildSourceList(DeviceItem item) {
        ArrayList<AlarmMusicSource> list = new ArrayList<>();
        AlarmMusicSource source = new AlarmMusicSource();
        source.setTitle(SkinResources.getString("alarm_Preset_Content"));
        source.setKey("PresetSongs");
        source.setType(1);
        list.add(source);
        if (AppConfig.upnpShareEnabled && DeviceManager.getInstance().getDeviceCount() > 0 && !AppConfig.hideHomeMusic) {
            list.add(new AlarmMusicSource(SkinResources.getString("mymusic_Home_Music_Share"), 1, "UPnPServer"));
        }

        if (AppConfig.hidePresetContent) {
            // The preset entry is removed only after the share entry was added, so the share entry
            // then comes first.
            list.remove(source);
        }

        list.addAll(LocalMusicLoader.loadAlarmSources(this.getActivity(), item));
        return list;
    }

    /**
     * Returns true for a null device, so a tap is not blocked. Otherwise capability and
     * plm_support are checked together with a stream value: streamAll when it is not -1, else
     * streams. Example: a streamAll of -1 falls back to streams, while any other value, including
     * 0, is used as is.
     */
    public static boolean isServiceSupported(int service, DeviceItem item) {
        if (item == null) {
            return true;
        }

        int streams = item.devStatus.streams;
        int plm_support = item.devStatus.plm_support;
        int capability = item.devStatus.capability;

        int streamsAll = item.devStatus.streamAll;
        if (streamsAll != -1) {
            if (DeviceCapabilityChecker.isSupported(new DeviceCapability(capability, plm_support, streamsAll), service)) {
                return true;
            } else {
                return false;
            }
        }

        if (DeviceCapabilityChecker.isSupported(new DeviceCapability(capability, plm_support, streams), service)) {
            return true;
        } else {
            return false;
        }
    }
}
