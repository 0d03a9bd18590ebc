/*
 * Shows the current device's alarm list, with the first alarm's time in a header, and refreshes it
 * each time the page resumes or an AlexaAlarmItem event arrives. A refresh chains three
 * asynchronous calls: the alarm list request, a device property request, then a browse of the
 * device's action queue. Only after that browse reports a QueueContext does the Handler redraw the
 * list on its own thread. The parsed alarms are kept in alarmItem and alarmStatusList, which the
 * chain writes and updateAlarmList and applySourceToAlarms read. Views are built once per root
 * view, and all of it depends on the application's current device being set when the view is first
 * created.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.ColorUtils;
import com.galsaza.view.custom_view.EmptyRecyclerView;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlarmStatusInfoItem;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlexaAlarmItem;
import com.galsaza.view.pagesdevconfig.alarm.adapter.AlexaAlarmAdapter;
import com.galsaza.view.pagesdevconfig.alarm.util.AlarmPresetStore;
import com.galsaza.view.pagesdevconfig.alarm.util.AlarmResponseParser;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class FragAlexaAlarmsHome extends FragAlexaAlarmBase {
    /**
     * 返回按钮.
     */
    Button backButton;
    /**
     * 标题文本视图.
     */
    TextView titleView;
    /**
     * 标题展示右侧更多按钮.
     */
    Button moreButton;
    /**
     * 闹钟信息布局.
     */
    LinearLayout alarmInfoLayout;
    /**
     * alarm 文本视图.
     */
    TextView alarmLabel;
    /**
     * alarm 文本视图.
     */
    TextView alarmTime;
    /**
     * 闹钟列表.
     */
    EmptyRecyclerView alarmList;
    /**
     * 调节闹钟列表的数据.
     */
    AlexaAlarmAdapter adapter;
    /**
     * 当前设备.
     */
    DeviceItem device;
    /**
     * 当前请求的设备的闹钟数据.
     */
    AlexaAlarmItem alarmItem   = new AlexaAlarmItem();
    /**
     * Starts empty and is handed to the adapter in initViews; handleAlarmResponse later replaces
     * the reference with the parsed list, so updateAlarmList and applySourceToAlarms must pass it
     * to the adapter again.
     */
    List<AlarmStatusInfoItem> alarmStatusList = new ArrayList<>();

    /**
     * Built on the creating thread's looper, so a message 1 posted from the queue-browse callback
     * runs updateAlarmList on that thread rather than on the service's callback thread; onPause
     * drops any message still queued.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage( Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1) {
                updateAlarmList();
            }
        }
    };

    private View emptyView;
    private TextView emptyText;
    private TextView noAlarmText;
    private ImageView alarmIcon;

    /**
     * Tints the add icon and the alarm icon with the theme accent colour; the add icon uses the
     * same colour for both entries of its colour state list, so its states look alike. The null
     * checks matter because applySkin still runs when initViews returned early and left the views
     * unset.
     */
    private void applyIconSkin() {
        Drawable drawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_mymusic_edit_add);
        drawable = SkinResources.wrapDrawable(drawable);
        int color = ThemeColors.accentColor;
        drawable =  SkinResources.tintDrawable(drawable, SkinResources.createColorStateList(ThemeColors.accentColor, color));
        if(drawable != null && moreButton != null) {
            moreButton.setBackground(drawable);
        }

        drawable = WAApplication.resourcesHolder.getDrawable(R.drawable.devicemanage_alarmsetting_001_an);
        drawable = SkinResources.tintDrawable(WAApplication.appInstance, drawable, color);
        if(drawable != null && alarmIcon != null) {
            alarmIcon.setImageDrawable(drawable);
        }
    }

    @Override
    public void initViews() {
        // Without a current device nothing is looked up and every view field stays null;
        // bindListeners then stops at its backButton check and requestAlarmStatus at its device
        // check.
        DeviceItem deviceItem = WAApplication.appInstance.currentDevice ;
        if(deviceItem == null) {
            return;
        }
        device = deviceItem;
        alarmInfoLayout = (LinearLayout) rootView.findViewById(R.id.alarm_item_info_layout);
        alarmLabel = (TextView) rootView.findViewById(R.id.id_alarm_label);
        alarmTime = (TextView) rootView.findViewById(R.id.id_alarm_time);
        alarmList = (EmptyRecyclerView) rootView.findViewById(R.id.recycle_view);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        emptyView = rootView.findViewById(R.id.id_empty_view);
        alarmIcon = (ImageView) rootView.findViewById(R.id.iv_alarm);
        noAlarmText = (TextView) rootView.findViewById(R.id.tv_alarm_none);
        emptyText = (TextView) rootView.findViewById(R.id.tv_alarm_empty);
        // The empty-state hint is filled from ColorUtils' HTML with an image getter for its inline
        // images, but starts hidden.
        emptyText.setText(Html.fromHtml(ColorUtils.getHtml(), ColorUtils.getImageGetter(getActivity()), null));
        emptyText.setVisibility(View.GONE);

        noAlarmText.setText(SkinResources.getString("alarm_You_haven_t_set_up_any_alarms_yet"));

        titleView.setText(SkinResources.getString("devicelist_Alarm_Clock").toUpperCase());
        alarmLabel.setText("Time");
        // The header stays hidden until showAlarmItem has a first alarm to display.
        alarmInfoLayout.setVisibility(View.GONE);
        initPageView(rootView);
        moreButton.setVisibility(View.VISIBLE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        alarmList.setLayoutManager(layoutManager);
        adapter = new AlexaAlarmAdapter(getActivity());
        moreButton.setVisibility(View.GONE);

        // The adapter gets the initial empty list so the page can be drawn before any response
        // arrives.
        adapter.setData(alarmStatusList);
        alarmList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        alarmList.setAdapter(adapter);
        alarmList.setEmptyView(emptyView);
        // This loading indicator is dismissed by the failure path of the alarm request or by
        // either outcome of the device property request.
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("content_Please_wait"));
    }

    /**
     * 打开设备对应的音源列表.
     */
    private void openAlarmSourceList() {
        FragAlarmSourceList fragAlarmSourceList = new FragAlarmSourceList();
        FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, fragAlarmSourceList, true);
    }

    @Override
    public void bindListeners() {
        if (backButton == null) {
            return;
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity() == null) {
                    return;
                }
                getActivity().finish();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlarmSourceList();
            }
        });

        adapter.setOnItemClickListener(new AlexaAlarmAdapter.OnAlarmClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });
    }


    @Override
    public void applySkin() {
        applyIconSkin();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and setup happen only while rootView is still null, so coming back to this
        // fragment reuses the existing views and listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alexa_alarms_page, null);
            this.initViews();
            this.bindListeners();
            this.applySkin();
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // Clearing pending messages keeps a list update queued before the pause from touching
            // the views; onResume requests fresh data anyway.
            handler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any AlexaAlarmItem posted while the fragment is registered, between onResume and onPause,
     * restarts the whole request chain on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAlarmEventMessage(AlexaAlarmItem event) {
        this.requestAlarmStatus();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration here pairs with the unregister in onPause, so events arrive only while the
        // page is in front.
        EventBus.getDefault().register(this);

        this.requestAlarmStatus();
    }


    /**
     * First step of a refresh: a ResponseData body is logged and passed on to the device property
     * request; a result of any other type ends the chain there.
     */
    private ResultCallback responseCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object result) {
            super.onSuccess(result);
            if ((result != null) && (result instanceof ResponseData)) {

                ResponseData responseData = (ResponseData)result;
                AppLogger.log("Device-Setting", "get alexa alarm response: " + responseData.body);

                fetchAlarmProperty(responseData.body);

            }
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            // On failure the loading indicator is hidden and the chain stops, leaving the previous
            // list on screen.
            WAApplication.appInstance.showLoading(FragAlexaAlarmsHome.this.getActivity(), false, (String)null);
            AppLogger.log("Device-Setting", "get alexa alarm Exception: " + e.getMessage());
        }
    };

    /**
     * 远程获取闹钟信息.
     */
    private void requestAlarmStatus() {
        if (device == null) {
            return;
        }
        DeviceActions.getAlarmList(this.device, responseCallback);
    }

    /**
     * The response string is captured by the callback and parsed only after the device property
     * request succeeds; if that request fails the alarms are not parsed at all.
     */
    private void fetchAlarmProperty(String response) {
        DeviceActions.getDeviceProperty(device, new DeviceActions.DevicePropertyCallback() {

            @Override
            public void onSuccess(String s, DeviceProperty deviceProperty) {
                WAApplication.appInstance.showLoading(FragAlexaAlarmsHome.this.getActivity(), false, (String)null);
                handleAlarmResponse(response, deviceProperty);
            }

            @Override
            public void onFailure(Throwable throwable) {
                WAApplication.appInstance.showLoading(FragAlexaAlarmsHome.this.getActivity(), false, (String)null);
            }

        });
    }


    /**
     * 处理返回的doc信息.
     * @param response
     * @param deviceProperty
     */
    private void handleAlarmResponse(String response, DeviceProperty deviceProperty) {
        // The parsed item replaces the previous one, and its alarm list becomes the shared
        // alarmStatusList before the queue browse that leads to the redraw.
        alarmItem = AlarmResponseParser.parse(response);

        alarmStatusList = alarmItem.getmAlarmsList();
        queryActionQueue();
    }

    /**
     * 查询设备对应的音源.
     */
    private void queryActionQueue() {
        // With no service registered for the device's uuid the chain ends here and the list is not
        // redrawn.
        DeviceService deviceService = DeviceServiceManager.getInstance().getService(device.uuid);

        if (deviceService == null) {
            return;
        }

        deviceService.browseQueue("ActionQueue", new ServiceCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                AppLogger.log("MUZO-UI", "alexa alarm browse queue exception: " + throwable.getMessage());
            }

            @Override
            public void onSuccess(Map map) {
                if (map == null) {
                    return;
                }

                // Only a map holding a QueueContext entry triggers the redraw; a null map or one
                // without that key leaves the screen unchanged.
                if (map.containsKey("QueueContext")) {
                    AppLogger.log("MUZO-UI", "browse presstype queue: " + map.get("QueueContext"));
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }


    /**
     * Runs on the Handler's thread. A null or empty list hides the header and still updates the
     * adapter so old rows disappear; otherwise the first alarm fills the header and
     * applySourceToAlarms refreshes the rows. For example, with three parsed alarms the header
     * shows the first one's time and all three rows are redrawn.
     */
    private void updateAlarmList() {
        if (adapter == null) {
            return;
        }

        if ((alarmStatusList == null) || (alarmStatusList.size() == 0)) {
            alarmInfoLayout.setVisibility(View.GONE);
            adapter.setData(alarmStatusList);
            adapter.notifyDataSetChanged();

            return;
        }

        this.showAlarmItem(alarmStatusList.get(0));

        applySourceToAlarms();
    }

    /**
     * 将选中的音源同步到下面的alarms列表中.
     */
    private void applySourceToAlarms() {
        // Every alarm receives the same source: the preset source when AlarmPresetStore holds a
        // non-empty one, otherwise an empty string, so a cleared preset also clears the rows'
        // sources.
        if ((alarmStatusList != null) && (alarmStatusList.size() > 0)){
            if (alarmItem != null) {
                alarmItem.setToneid(6);
            }
            int size = alarmStatusList.size();
            for (int i = 0; i < size; i++) {
                AlarmStatusInfoItem infoItem = alarmStatusList.get(i);
                if ((AlarmPresetStore.presetSource != null) && !StringUtils.isEmpty(AlarmPresetStore.presetSource.Source)) {
                    infoItem.setSource(AlarmPresetStore.presetSource.Source);
                } else {
                    infoItem.setSource("");
                }
            }

            adapter.setData(alarmStatusList);
            adapter.notifyDataSetChanged();
        }
    }

    private void showAlarmItem(AlarmStatusInfoItem statusInfoItem) {
        if (statusInfoItem == null) {
            return;
        }
        // 显示第一项的信息.
        alarmInfoLayout.setVisibility(View.VISIBLE);
        // Prefers the local time and falls back to getTime only when StringUtils reports the local
        // time as empty.
        String text = statusInfoItem.getLocalTime();
        if (StringUtils.isEmpty(text)) {
            text = statusInfoItem.getTime();
        }
        alarmTime.setText(text);
    }
}
