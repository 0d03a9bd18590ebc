/*
 * Shows the device's alarms in a swipeable list, caps them at four, and opens FragAlarmSetting to
 * add or edit one. loadAlarms fetches alarms through a DeviceService and applies the result on
 * `handler`. It reruns whenever AlbumInfoManager reports TYPE_ALARM_MAIN_CHANGED. onCreateView
 * must call initViews, bindListeners and initData in that order, because later steps use the views
 * and adapter the first one creates. When sourceMode is 2, adding or tapping an alarm runs a
 * callback chain before the setting screen opens: it loads the presets, writes the preset device's
 * album into a slot chosen by clock name, and saves the presets.
 */
package com.galsaza.view.alarm;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.service.PlayService;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.utils.ColorUtils;
import com.galsaza.view.alarm.bean.AlarmDaysBean;
import com.galsaza.view.alarm.adapter.AlarmListAdapter;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.c.a.a.x.b_2;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

public class FragAlarmLists extends FragTabAlarmBase implements Observer
{
    /**
     * Holds the alarms on screen. Its count drives the four-alarm cap, and click positions and
     * PresetSaveRunnable index straight into its list.
     */
    AlarmListAdapter alarmAdapter;

    /**
     * Only the empty starting list given to the adapter. Loaded alarms go straight to the adapter
     * and never into this field.
     */
    private List<AlarmInfo> alarmList;

    private ListView alarmListView;

    private View rootView;

    private Button backButton;

    private Button moreButton;

    /**
     * Created with the fragment, so it runs posted work on the looper of the thread that built the
     * fragment. The service callbacks reach the adapter and views only through it.
     */
    Handler handler = new Handler();

    /**
     * Set by setMode. The value 2 sends both adding and tapping through the preset path. Any value
     * is passed on as the alarm index of FragAlarmSetting.
     */
    int sourceMode;

    private TextView titleView, noAlarmsText;

    private LinearLayout emptyLayout;

    private TextView emptyText, promptText, listPromptText;

    private ImageView alarmIcon;

    /**
     * Order matters: PresetSongCallback maps index 0 to 3 onto preset slots 16 to 19.
     * findUnusedClockName picks new alarm names from here in this order.
     */
    public static String clockNames[] =
            {"clock_1", "clock_2", "clock_3", "clock_4"};

    /**
     * 判断是否是24小时格式
     */
    boolean is24Hour = false;

    /**
     * 获取当前闹钟列表
     */
    private void loadAlarms()
    {
        AppLogger.log("ZentaliaALARM","获取Alarmlist");
        // Without a provider nothing is fetched, but the loading indicator that initData showed is
        // still hidden.
        DeviceService provider = AlarmSettingMainActivity.getDeviceService();
        if (provider == null)
        {
            AppLogger.log("ZentaliaALARM","获取Alarmlist provider为空");
            hideLoadingDelayed();

            return;
        }
        provider.fetchAlarms(new ServiceCallback()
        {
            @SuppressWarnings("rawtypes")
            @Override
            public void onSuccess(final Map map)
            {
                try
                {
                    @SuppressWarnings("unchecked")
                    final List<AlarmInfo> alarms = (List<AlarmInfo>) map.get("AlarmContext");
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            alarmAdapter.setAlarms(alarms);
                            // Empty shows the empty layout and hides the list prompt; otherwise
                            // the reverse.
                            if (alarms == null || alarms.size() == 0)
                            {
                                emptyLayout.setVisibility(View.VISIBLE);
                                listPromptText.setVisibility(View.GONE);
                            }
                            else
                            {
                                emptyLayout.setVisibility(View.GONE);
                                listPromptText.setVisibility(View.VISIBLE);
                            }
                            // Same cap as the click guard. With 3 alarms the add button is enabled
                            // and tinted with the accent color; with 4 it is disabled and tinted
                            // with the disabled color.
                            boolean isEnable = alarmAdapter.getCount() < 4;
                            moreButton.setEnabled(isEnable);
                            int color = isEnable ? ThemeColors.accentColor : ThemeColors.disabledColor;
                            Drawable drawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_mymusic_edit_add);
                            Drawable image = SkinResources.wrapDrawable(drawable);
                            // The add icon is retinted on each load so its color follows the
                            // enabled state; applySkinColors only sets the initial accent tint.
                            Drawable tintDrawable = SkinResources.tintDrawable(image, SkinResources.getColor(color, ThemeColors.disabledColor));
                            if (null != tintDrawable && moreButton != null)
                            {
                                moreButton.setBackground(tintDrawable);
                            }
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    AppLogger.log("ZentaliaALARM","e="+e);
                }

                // This sits outside the try, so loading is hidden even when the cast or lookup
                // throws. The list update is queued at once, while hiding waits 500 ms.
                hideLoadingDelayed();
            }

            @Override
            public void onFailure(Throwable t)
            {
                AppLogger.log("ZentaliaALARM","e="+t);
                hideLoadingDelayed();
            }
        });

    }

    private void hideLoadingDelayed()
    {
        // Every path of loadAlarms ends here, so the indicator clears 500 ms after the outcome.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        }, 500);
    }

    private boolean is24HourFormat()
    {
        // Reads the system clock setting for the current activity; onResume stores the result in
        // is24Hour.
        return DateFormat.is24HourFormat(getActivity());
    }

    private void applySkinColors()
    {
        // Initial tint for the add icon, applied before any alarms are loaded; loadAlarms replaces
        // it once the count is known.
        Drawable drawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_mymusic_edit_add);
        Drawable image = SkinResources.wrapDrawable(drawable);
        Drawable tintDrawable = SkinResources.tintDrawable(image, SkinResources.getColor(ThemeColors.accentColor, ThemeColors.disabledColor));
        if (null != tintDrawable && moreButton != null)
        {
            moreButton.setBackground(tintDrawable);
        }
        // The illustration uses the disabled color, or textColorPrimary when AppConfig.customTheme
        // is set.
        int iconColor = ThemeColors.disabledColor;
        if(AppConfig.customTheme){
            iconColor = ThemeColors.textColorPrimary;
        }
        Drawable illustrationDrawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.devicemanage_alarmsetting_001_an);
        Drawable tintedIllustration = SkinResources.tintDrawable(WAApplication.appInstance, illustrationDrawable, iconColor);
        if (alarmIcon != null && tintedIllustration != null)
        {
            alarmIcon.setImageDrawable(tintedIllustration);
        }
        if (noAlarmsText != null)
        {
            noAlarmsText.setTextColor(ThemeColors.textColorPrimary);
        }
        // Under a custom theme the primary color set just above is overridden with titleColor.
        if (AppConfig.customTheme && noAlarmsText != null)
        {
            noAlarmsText.setTextColor(ThemeColors.titleColor);
        }
    }

    @Override
    public void initViews()
    {
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        noAlarmsText = (TextView) rootView.findViewById(R.id.tv_alarm_none);
        alarmListView = (ListView) rootView.findViewById(R.id.listview_all_alarm);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        alarmIcon = (ImageView) rootView.findViewById(R.id.iv_alarm);
        
        moreButton.setVisibility(View.VISIBLE);

        alarmList = new ArrayList<AlarmInfo>();

        // A new adapter is built each time onCreateView runs, so it starts empty until loadAlarms
        // fills it.
        alarmAdapter = new AlarmListAdapter(getActivity(), handler);
        alarmAdapter.setAlarms(alarmList);

        alarmListView.setAdapter(alarmAdapter);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.line_empty);
        emptyText  = (TextView) rootView.findViewById(R.id.tv_alarm_empty);
        promptText  = (TextView) rootView.findViewById(R.id.tv_alarm_prompt);
        listPromptText  = (TextView) rootView.findViewById(R.id.tv_alarm_list_prompt);
        // The image getter lets the HTML's inline images resolve in the empty-state text.
        emptyText.setText(Html.fromHtml(ColorUtils.getHtml(),
                ColorUtils.getImageGetter(getActivity()), null));
        noAlarmsText.setText(SkinResources.getString("alarm_You_haven_t_set_up_any_alarms_yet"));
        titleView.setText(SkinResources.getString("alarm_Alarm_Clock"));
        promptText.setText(SkinResources.getString("alarm_Automatically_play_music_at_a_specified_time"));
        listPromptText.setText(SkinResources.getString("alarm_Automatically_play_music_at_a_specified_time"));
        initPageView(rootView);
        RelativeLayout header = (RelativeLayout) rootView.findViewById(R.id.vheader);
        RelativeLayout mainContent = (RelativeLayout) rootView.findViewById(R.id.set_alarm_linerlayout);
        // The ListView then shows emptyLayout by itself when the adapter is empty; loadAlarms also
        // sets its visibility directly.
        alarmListView.setEmptyView(emptyLayout);
    }

    @Override
    public void bindListeners()
    {
        // Consumes every touch on the background and closes any open swipe.
        rootView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                alarmAdapter.closeSwipes();
                return true;
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alarmAdapter.closeSwipes();




                // Guard matching the disabled state; a fifth alarm is never started.
                if (alarmAdapter.getCount() >= 4) {
                    return;
                }

                // The preset path fetches the alarms again and saves a preset before the setting
                // screen opens.
                if(sourceMode == 2) {
                    playDefaultClock(getActivity());
                } else {
                    FragAlarmSetting frag = new FragAlarmSetting();
                    frag.setEditMode(false);
                    frag.setUse24Hour(is24Hour);
                    frag.setAlarmIndex(sourceMode);
                    AlarmSettingMainActivity activity = (AlarmSettingMainActivity) getActivity();
                    activity.clearSelection();
                    // Defaults to 50 when there is no current device; otherwise takes that
                    // device's current DLNA volume.
                    int volume = 50;
                    DeviceItem dev = WAApplication.appInstance.currentDevice;
                    if (dev != null) {
                        volume = dev.devInfoExt.getDlnaCurrentVolume();
                    }
                    activity.getAlarmInfo().setVolume(volume);
                    // Names the new alarm with the first clock name not already in the list.
                    activity.setAlarmName(findUnusedClockName(alarmAdapter.getAlarms()));
                    FragmentNavigator.addFragment(activity, R.id.vfrag, frag, true);
                }


            }
        });

        alarmListView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                // A touch that finds a row swiped open only closes it; any other reaches the list.
                boolean open = alarmAdapter.hasOpenItem();
                alarmAdapter.closeSwipes();
                return open;
            }
        });

        alarmListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A tap while a row is swiped open only closes it.
                if (alarmAdapter.hasOpenItem())
                {
                    alarmAdapter.closeSwipes();
                    return;
                }
                // The position indexes the adapter's list directly.
                AlarmInfo item = alarmAdapter.getAlarms().get(position);

                if(sourceMode == 2){
                    playPreset(getActivity(), item.getName(), true, position);
                } else {
                    AlarmSettingMainActivity activity = (AlarmSettingMainActivity) getActivity();
                    // The activity gets the result of deepCopy, while the repeat days come from
                    // the listed item.
                    AlarmInfo itemCopy = item.deepCopy();
                    activity.setOriginalAlarm(itemCopy);
                    // Cleared on this path, whereas PresetSaveRunnable sets a preset context item.
                    activity.setContextItem(null);
                    AlarmDaysBean d = new AlarmDaysBean();
                    d.setDays(item.getDaysSpecial());
                    activity.setRepeatDays(d);
                    activity.setAlarmName(itemCopy.getName());
                    activity.setPlayTime(itemCopy.getPlayTime());

                    FragAlarmSetting frag = new FragAlarmSetting();
                    frag.setEditMode(true);
                    frag.setUse24Hour(is24Hour);
                    frag.setAlarmIndex(sourceMode);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                }

            }
        });

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().finish();
            }
        });
    }

    @Override
    public void initData()
    {
        // Tints first, then shows loading; loadAlarms hides the indicator in every branch.
        applySkinColors();
        WAApplication.appInstance.showLoading(getActivity(), true, null);
        loadAlarms();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Tied to the fragment instance rather than its view, and matched by deleteObserver in
        // onDestroy.
        AlbumInfoManager.getInstance().addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is cached across view recreation. A reused view is first detached from
        // its old parent, because a view can have only one parent. Views are still rebound and
        // alarms reloaded each time.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.set_alarm_main, null);
        }
        else
        {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
            {
                parent.removeView(rootView);
            }
        }

        // initViews must run first, because bindListeners and loadAlarms use the views and adapter
        // it assigns.
        initViews();
        bindListeners();
        initData();
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        AlbumInfoManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        // Leaves no row swiped open when the screen comes back.
        if (alarmAdapter != null) {
            alarmAdapter.closeSwipes();
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-read on each resume so a system setting changed elsewhere shows up in the list and is
        // passed to FragAlarmSetting.
        is24Hour = is24HourFormat();
        if (alarmAdapter != null) {
            alarmAdapter.setUse24Hour(is24Hour);
            alarmAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Closes open swipes when the page becomes invisible.
        if (!isVisibleToUser && alarmAdapter != null) {
            alarmAdapter.closeSwipes();
        }
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // Other kinds of notifications from the observable are ignored.
        if (data instanceof AlbumInfoMessage)
        {
            AlbumInfoMessage msg = (AlbumInfoMessage) data;
            onAlbumChanged(msg);
        }
    }

    /**
     * Returns requiredSize minus one entries, dropping the input's first entry and padding with
     * new b_2 objects. For example, with 21 and 5 inputs, entries 1 to 4 plus 16 new objects make
     * 20. Below 1, it returns an empty list.
     */
    public static List<b_2> buildPaddedList(List<b_2> list, int requiredSize)
    {
        List<b_2> newList = new ArrayList<b_2>();
        if (requiredSize < 1)
        {
            return newList;
        }
        // No input: all 20 slots for 21 are new objects.
        if (list.size() == 0)
        {
            for (int i = 0; i < requiredSize - 1; i++)
            {
                newList.add(new b_2());
            }
        }
        else if (list.size() > requiredSize)
        {
            // Too many: with 30 inputs and 21, only entries 1 to 20 are kept.
            newList = list.subList(1, requiredSize);
        }
        else
        {
            // In these branches the result is a subList view of the input list. With 21 inputs,
            // the loop bound is 21 minus 22, so nothing is added and 20 remain.
            newList = list.subList(1, list.size());
            for (int i = 0, count = list.size(); i <= requiredSize - (count + 1); i++)
            {
                newList.add(new b_2());
            }
        }
        return newList;
    }

    /**
     * A value of 2 selects the preset path in both click listeners.
     */
    public void setMode(int sourceType)
    {
        this.sourceMode = sourceType;
    }

    /**
     * Find the first preset name that's not used by any existing alarm.
     *
     * @param alarms 闹钟列表
     * @return first unused clock name, or the first clock name if all are used
     */
    private String findUnusedClockName(List<AlarmInfo> alarms) {
        // With alarms named clock_1 and clock_3, clock_2 is returned. With all four names taken,
        // or an empty list, clock_1 is returned.
        String defaultName = clockNames[0];
        for (String candidate : clockNames) {
            boolean used = false;
            for (AlarmInfo alarm : alarms) {
                if (alarm.getName().equals(candidate)) {
                    used = true;
                    break;
                }
            }
            if (!used) {
                return candidate;
            }
        }
        return defaultName;
    }

    private void onAlbumChanged(AlbumInfoMessage msg)
    {
        // Any other message type leaves the list as is.
        if (msg.getType() == MessageAlbumType.TYPE_ALARM_MAIN_CHANGED)
        {
            loadAlarms();
        }
    }

    /**
     * Nothing happens without a preset device. The work continues in PresetSongCallback once
     * PlayService has loaded the presets.
     */
    private void playPreset(Activity activity, String trackName, boolean isEdit, int position){

        DeviceItem preset = WAApplication.appInstance.presetDevice;
        if(preset == null)
            return;

        PresetSongCallback songCallback = new PresetSongCallback(this, activity, trackName, preset, isEdit, position);
        PlayService.loadPresets(songCallback);
    }

    private void playDefaultClock(final Activity activity) {
        // Uses the current device's service from DeviceServiceManager, not the activity's, so the
        // names checked come from a fresh fetch.
        DeviceItem dev = WAApplication.appInstance.currentDevice;
        if (dev == null) {
            return;
        }
        DeviceService provider = DeviceServiceManager.getInstance().getService(dev.uuid);
        if (provider == null) {
            return;
        }
        // The loading indicator shown here is hidden by the fetch failure, the catch, or the
        // preset callbacks.
        WAApplication.appInstance.showLoading(activity, 15000L, null);
        provider.fetchAlarms(new ServiceCallback() {
            @SuppressWarnings("rawtypes")
            @Override
            public void onSuccess(final Map map) {
                try {
                    @SuppressWarnings("unchecked")
                    List<AlarmInfo> alarms = (List<AlarmInfo>) map.get("AlarmContext");
                    // A null list throws inside the loop and ends in the catch, which hides
                    // loading.
                    String unusedName = findUnusedClockName(alarms);
                    // The value -1 marks the new-alarm path; with isEdit false, alarmIndex is
                    // never read.
                    playPreset(activity, unusedName, false, -1);
                } catch (Exception e) {
                    e.printStackTrace();
                    WAApplication.appInstance.showLoading(activity, false, null);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                WAApplication.appInstance.showLoading(activity, false, null);
            }
        });
    }

    /**
     * Carries the fragment, the track name and the edit target through the preset load, then hands
     * off to PresetSaveCallback.
     */
    class PresetSongCallback implements PlayService.PresetServiceCallback {

        final Activity activity;
        final String trackName;
        final DeviceItem preset;
        final boolean isEdit;
        final int alarmIndex;

        final FragAlarmLists fragAlarm;

        PresetSongCallback(FragAlarmLists fragAlarm, Activity activity, String trackName, DeviceItem preset, boolean isEdit, int position){


            this.fragAlarm = fragAlarm;
            this.activity = activity;
            this.trackName =  trackName;
            this.preset = preset;
            this.isEdit = isEdit;
            alarmIndex = position;
        }

        @Override
        public void onSuccess(List<b_2> list) {
            // An empty or null preset list ends the flow with a failure toast.
            if (list == null || list.size() < 1) {
                WAApplication.appInstance.showToast(fragAlarm.getActivity(), true, SkinResources.getString("fail"));

                WAApplication.appInstance.showLoading(activity, false, null);
                return;
            }
            // Always 20 slots, indices 0 to 19, whatever the device returned.
            List<b_2> items = buildPaddedList(list, 21);
            int pos = 0;
            // clock_1 through clock_4 map to slots 16 through 19. Any other name leaves pos at 0.
            if(trackName.equals(clockNames[0])){
                pos = 16;
            } else if(trackName.equals(clockNames[1])){
                pos = 17;
            }else if(trackName.equals(clockNames[2])){
                pos = 18;
            }else if(trackName.equals(clockNames[3])){
                pos = 19;
            }

            // Writes the preset device's album subid and art URI, a fixed string and false into
            // the chosen slot's fields.
            items.get(pos).a = preset.devInfoExt.albumInfo.subid;
            items.get(pos).e_3 = "SPOTIFY";
            items.get(pos).c = preset.devInfoExt.albumInfo.albumArtURI;
            items.get(pos).f = false;

            PresetSaveCallback saveCallback = new PresetSaveCallback(this, items, pos);
            // The save takes a one-based number: clock_2 selects pos 17 and passes 18.
            PlayService.savePresets(items, pos + 1, saveCallback);
        }

        @Override
        public void onFailure(Throwable t) {
            WAApplication.appInstance.showLoading(activity, false, null);
            WAApplication.appInstance.showToast(fragAlarm.getActivity(), true, SkinResources.getString("fail"));
        }

        /**
         * Hides loading in both outcomes. On success it moves the UI work onto the fragment's
         * handler.
         */
        class PresetSaveCallback implements ServiceCallback {


            final List items;
            final int presetIndex;
            final PresetSongCallback songCallback;
            PresetSaveCallback(PresetSongCallback songCallback, List items, int presetIndex){

                this.songCallback = songCallback;
                this.items = items;
                this.presetIndex = presetIndex;
            }
            @Override
            public void onSuccess(Map map) {
                WAApplication.appInstance.showLoading(songCallback.activity, false, null);
                songCallback.fragAlarm.handler.post(new PresetSaveRunnable(this));
            }
            @Override
            public void onFailure(Throwable t) {
                WAApplication.appInstance.showLoading(songCallback.activity, false, null);
                WAApplication.appInstance.showToast(songCallback.fragAlarm.getActivity(), true, SkinResources.getString("fail"));
            }

            /**
             * Sets up the activity's alarm state from the saved slot, then opens FragAlarmSetting
             * in edit or add mode.
             */
            class PresetSaveRunnable implements Runnable {
                final PresetSaveCallback saver;
                PresetSaveRunnable(PresetSaveCallback saver){
                    this.saver = saver;
                }
                @Override
                public void run() {
                    // The slot's field a holds the subid written in onSuccess. The preset index
                    // repeats the one-based pos plus 1 used for the save.
                    AlarmContextItem item = new AlarmContextItem("PresetSongs", "");
                    item.setName(((b_2)saver.items.get(saver.presetIndex)).a);
                    item.setPresetIndex(saver.presetIndex + 1);

                    AlarmSettingMainActivity activity = (AlarmSettingMainActivity)saver.songCallback.fragAlarm.getActivity();
                    // Stops when the fragment is no longer attached.
                    if (activity == null) {
                      return;
                    }
                    activity.setContextItem(item);
                    int volume = 50;
                    DeviceItem dev = WAApplication.appInstance.currentDevice;
                    if (dev != null) {
                        volume = dev.devInfoExt.getDlnaCurrentVolume();
                    }

                    AlarmInfo alarm = new AlarmInfo();
                    // The concatenation with "" turns a null name into the text "null" instead of
                    // passing null.
                    alarm.setContext(""+item.getName());
                    alarm.setName(""+item.getName());
                    alarm.setVolume(volume);
                    activity.setOriginalAlarm(alarm);

                    if (songCallback.isEdit) {
                        // Relies on the list position captured at tap time still matching the
                        // adapter's list. alarmIndex is -1 only on the new-alarm path, which
                        // never reaches this branch.
                        AlarmInfo alarm_bak = songCallback.fragAlarm.alarmAdapter.getAlarms().get(songCallback.alarmIndex);
                        AlarmInfo alarmCopy = alarm_bak.deepCopy();
                        // In edit mode the fresh alarm is replaced by a copy of the listed one.
                        // The preset context item set above stays.
                        activity.setOriginalAlarm(alarmCopy);
                        AlarmDaysBean d = new AlarmDaysBean();
                        d.setDays(alarm_bak.getDaysSpecial());
                        activity.setRepeatDays(d);
                        activity.setAlarmName(alarmCopy.getName());
                        activity.setPlayTime(alarmCopy.getPlayTime());

                        FragAlarmSetting frag = new FragAlarmSetting();
                        frag.setEditMode(true);
                        frag.setUse24Hour(songCallback.fragAlarm.is24Hour);
                        frag.setAlarmIndex(songCallback.fragAlarm.sourceMode);

                        FragmentNavigator.addFragment(songCallback.fragAlarm.getActivity(), R.id.vfrag, frag, true);
                    } else {
                        FragAlarmSetting frag = new FragAlarmSetting();
                        frag.setEditMode(false);
                        frag.setUse24Hour(songCallback.fragAlarm.is24Hour);
                        frag.setAlarmIndex(songCallback.fragAlarm.sourceMode);
                        // The name comes from the adapter's current list, not from the freshly
                        // fetched list used to pick the slot.
                        activity.setAlarmName(songCallback.fragAlarm.findUnusedClockName(songCallback.fragAlarm.alarmAdapter.getAlarms()));
                        FragmentNavigator.addFragment(activity, R.id.vfrag, frag, true);
                    }
                }
            }
        }
    }

}
