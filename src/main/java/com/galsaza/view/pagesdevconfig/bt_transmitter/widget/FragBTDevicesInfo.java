/*
 * Shows the current device's Bluetooth device list and lets the user connect, disconnect, forget
 * or expand each entry, or open the page for pairing a new one. A BTDevicePresenter performs the
 * requests and reports back through the BTDeviceListView methods; onSuccess merges each returned
 * list into deviceItems, which the adapter displays. While resumed, the Handler polls for the list
 * every five seconds, and on any other message it applies the action recorded in pendingAction and
 * selectedPosition to deviceItems. EventBus messages update single rows by their ad value, or
 * close the page when the current device goes offline. onCreate needs the application's current
 * device to be set, since it reads its uuid at once.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.event_bus.DeviceStatusEventMessage;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.uuid.UuidMatcher;
import com.galsaza.view.pagesdevconfig.bt_transmitter.contract.BTDeviceListView;
import com.galsaza.view.pagesdevconfig.bt_transmitter.presenter.BTDevicePresenter;
import com.galsaza.view.pagesdevconfig.bt_transmitter.presenter.BTDevicePresenterImpl;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTEventMessage;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTDeviceUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 蓝牙设备历史记录页面.
 */
public class FragBTDevicesInfo extends FragBTTransmitterBase
    implements BTDeviceListView
{
    private Button backButton;
    private TextView titleText;
    private Button moreButton;
    private ListView deviceListView;
    private TextView tip1Text;
    private TextView tip2Text;
    private TextView pairNewDeviceText;
    private RelativeLayout popupLayout;
    private ImageView closeImage;
    private TextView tip3Text;
    /**
     * 蓝牙列表数据适配器.
     */
    private BTDeviceAdapter adapter;

    /**
     * Shared by the presenter callbacks, the click listeners and the Handler, which all read or
     * change it by index; setDeviceList may swap the reference.
     */
    private List<BTDeviceItem> deviceItems = new ArrayList<>();

    private String deviceUuid = "";
    private DeviceItem device;

    private BTDevicePresenter presenter;
    /**
     * selectedPosition, selectedItem and pendingAction record the last clicked row and action so
     * the Handler can apply the matching change to deviceItems later; pendingAction must be one of
     * the four strings the Handler tests.
     */
    private int selectedPosition = 0;
    private BTDeviceItem selectedItem;
    private String pendingAction = "";

    /**
     * Starts true so no polling happens before onResume; onPause, the back button and the pair-new
     * button set it again to stop the poll loop.
     */
    private boolean isPaused = true;

    /**
     * One poll step: asks the presenter for the list and reposts message 100 five seconds later,
     * which brings the Handler back here, so the loop repeats every 5000 ms until isPaused becomes
     * true. A message already queued at that point does nothing when it arrives.
     */
    private void scheduleStatusPoll() {
        if (isPaused) {
            return;
        }

        presenter.requestDeviceList(device, null);
        handler.sendEmptyMessageDelayed(100, 5 * 1000);
    }
    @Override
    public void showDisconnecting() {
        WAApplication.appInstance.showLoading(this.getActivity(), true, SkinResources.getString("devicelist_Disconnecting"));
    }

    @Override
    public void initViews() {
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        deviceListView = (ListView) rootView.findViewById(R.id.vlist);

        tip1Text = (TextView) rootView.findViewById(R.id.tv_1);
        tip2Text = (TextView) rootView.findViewById(R.id.tv_2);
        pairNewDeviceText = (TextView) rootView.findViewById(R.id.tv_pair_dev);
        popupLayout = (RelativeLayout) rootView.findViewById(R.id.relayout2);
        tip3Text = (TextView) rootView.findViewById(R.id.tv_3);

        closeImage = (ImageView) rootView.findViewById(R.id.iv_close);

        moreButton.setVisibility(View.INVISIBLE);
        titleText.setMaxWidth(resources.getDimensionPixelOffset(R.dimen.width_260));
        titleText.setTextSize(18);

        titleText.setText(SkinResources.getString("devicelist_Bluetooth_Setting"));
        tip1Text.setText(SkinResources.getString("devicelist_Bluetooth_Devices"));
        tip2Text.setText(SkinResources.getString("devicelist_Select_a_previously_paired_device_"));
        pairNewDeviceText.setText(SkinResources.getString("devicelist_Pair_a_New_Device"));
        tip3Text.setText(SkinResources.getString("devicelist_Unable_to_connect_to_your_Bluetooth_device__Please_try_again_"));
        closeImage.setBackgroundResource(R.drawable.deviceaddflow_bluetooth_003);

        // The empty ViewStub footer is added before setAdapter, the order ListView needs on older
        // platform versions for a footer to be accepted.
        deviceListView.addFooterView(new ViewStub(getActivity()));
        adapter = new BTDeviceAdapter(getActivity().getApplicationContext());
        deviceListView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                if (FragBTDevicesInfo.this.getActivity() == null) {
                    return;
                }
                FragBTDevicesInfo.this.getActivity().finish();
            }
        });

        pairNewDeviceText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                FragNewAvailableSpeaker fragInstance = new FragNewAvailableSpeaker();
                WeakReference<FragNewAvailableSpeaker> mWeakFragInstace = new WeakReference<FragNewAvailableSpeaker>(fragInstance);
                // The pairing page is added over this one in frmlayout_bt instead of replacing it,
                // and isPaused was set first so polling stops while it is shown.
                FragmentNavigator.addFragment(FragBTDevicesInfo.this.getActivity(), R.id.frmlayout_bt, mWeakFragInstace.get(), false);
                System.gc();
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FragBTDevicesInfo.this.hidePopup();
            }
        });

        adapter.setItemActionListener(new BTDeviceAdapter.ItemActionListener() {
            @Override
            public void onItemClick(int position) {
                selectedPosition = position;
                pendingAction = "index item";
                selectedItem = deviceItems.get(position);

                // A row whose ct is already 1 is not sent to the presenter again, though
                // pendingAction and selectedPosition have still been updated.
                if (selectedItem.ct == 1) {
                    return; // 已处于连接状态.
                }

                // The presenter does the work for connect, forget and disconnect; deviceItems
                // changes only when the Handler receives a non-100 message or a later poll result
                // is merged.
                presenter.connectDevice(device, selectedItem);
            }

            @Override
            public void onForgetClick(int position) {
                selectedPosition = position;
                pendingAction = "forget";
                selectedItem = deviceItems.get(position);
                presenter.forgetDevice(device, selectedItem);
            }

            @Override
            public void onDisconnectClick(int position) {
                selectedPosition = position;
                pendingAction = "Disconnect";
                selectedItem = deviceItems.get(position);
                presenter.disconnectDevice(device, selectedItem);
            }

            @Override
            public void onMoreClick(int position) {
                selectedPosition = position;
                pendingAction = "More";
                // Unlike the other actions, More is applied locally at once through
                // notifyMoreClicked.
                notifyMoreClicked();
            }
        });
    }

    @Override
    public void notifyMoreClicked() {
        // Message.obtain leaves what at 0, so the Handler skips its poll branch and applies
        // pendingAction; the empty Bundle carries nothing.
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBTEventMessage(BTEventMessage event) {
        AppLogger.log("BLUETOOTH", "历史页面连接变化时回调响应: " + event.toString());
        // The event's ad value and pair status update the matching row in place.
        updateDeviceStatus(event.getAd(), event.getBTPairStatus());
    }

    @Override
    public void onCreate(Bundle savedInstatnceState) {
        super.onCreate(savedInstatnceState);

        device = WAApplication.appInstance.currentDevice;
        // deviceUuid is kept separately so handleDeviceOffline can compare offline events against
        // it.
        this.deviceUuid = device.uuid;

        presenter = new BTDevicePresenterImpl(this);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and listeners are created only once per root view; later calls return the existing
        // view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_bt_devices_info, null);
            this.initViews();
            this.bindListeners();
            this.applyTheme();
        }
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStatusEventMessage(DeviceStatusEventMessage event) {
        AppLogger.log("BLUETOOTH", "历史页面设备掉线回调响应: " + event.toString() + ", 当前操作设备数据: " + deviceUuid);

        int status = event.getEvent_dev_status();
        if (status != 1) {
            // 不是掉线的状态.
            return;
        }
        handleDeviceOffline(event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here and registering in onResume limits EventBus delivery to the time the
        // page is in front.
        EventBus.getDefault().unregister(this);
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        isPaused = false;
        // Re-applying deviceItems shows any list set through setDeviceList while paused; message
        // 100 then restarts polling at once.
        if (deviceItems != null) {
            adapter.setData(deviceItems);
        }

        handler.sendEmptyMessage(100);
    }

    /**
     * Receives the presenter's result and ignores anything that is not a List. While deviceItems
     * is empty the whole response is added; once it has rows, responses are merged, and the
     * adapter then gets the combined list.
     */
    @Override
    public void onSuccess(Object result) {
        if (result == null) {
            return;
        }
        if (!(result instanceof List)) {
            return;
        }
        List<BTDeviceItem> list = (List<BTDeviceItem>) result;

        if (deviceItems == null) {
            deviceItems = new ArrayList<>();
        }

        if (list != null) {
            if (deviceItems.size() <= 0) {
                deviceItems.addAll(list);
            } else {
                mergeDevices(list);
            }
        }

        adapter.setData(deviceItems);
    }

    public void hidePopup() {
        if (popupLayout == null) {
            return;
        }

        popupLayout.setVisibility(View.GONE);
    }

    /**
     * Keeps at most one row expanded: the row at index flips its bItemMoreOption and every other
     * row is closed. With row 2 open, clicking row 2 closes all rows, while clicking row 1 opens
     * row 1 and closes row 2.
     */
    private void toggleMoreOption(int index) {
        int size = deviceItems.size();
        for (int i = 0; i < size; i++) {
            BTDeviceItem deviceItem = deviceItems.get(i);
            if (i == index) {
                deviceItem.bItemMoreOption = !deviceItem.bItemMoreOption;
            } else {
                deviceItem.bItemMoreOption = false;
            }
            deviceItems.set(i, deviceItem);
        }
    }

    @Override
    public void hideLoading() {
        WAApplication.appInstance.showLoading(getActivity(), false, null);
    }

    @Override
    public void showConnecting() {
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("devicelist_Start_connection"));
    }

    /**
     * 处理与现有数据的合并问题.
     * @param items
     */
    private void mergeDevices(List<BTDeviceItem> items) {
        // Matches incoming items to existing ones by equal non-empty ad strings: a match is
        // replaced in place, an unmatched item is appended, and incoming items with an empty ad
        // are skipped. Existing rows missing from the response stay. For example, existing [A, B]
        // and incoming [B', C] give [A, B', C]. coSize is read again for each incoming item, so
        // two incoming items with the same ad end as one row holding the later one.
        int size = items.size();
        for (int i = 0; i < size; i++) {
            BTDeviceItem item = items.get(i);
            if (StringUtils.isEmpty(item.ad)) {
                continue;
            }
            // 遍历与现有数据进行地址匹配.
            int coSize = deviceItems.size();
            boolean hasSame = false;
            for (int j = 0; j < coSize; j++) {
                BTDeviceItem deviceItem = deviceItems.get(j);
                if (StringUtils.isEmpty(deviceItem.ad)) {
                    continue;
                }
                // 地址相同,则替换.
                if (item.ad.equals(deviceItem.ad)) {
                    hasSame = true;
                    deviceItems.set(j, item);
                    break;
                }
            }
            if (!hasSame) {
                deviceItems.add(item);
            }
        }
    }

    /**
     * Replaces the list reference without touching the adapter; onResume or the next Handler pass
     * shows it.
     */
    public void setDeviceList(List<BTDeviceItem> btDeviceItems) {
        deviceItems = btDeviceItems;
    }

    @Override
    public void handlePairingState(String adName) {
        if (StringUtils.isEmpty(adName)) {
            return;
        }
        // 配对失败.
        if (adName.equals("pairing failed")) {
            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("devicelist_Pairing_Failed"));
        }
    }

    @Override
    public void showPairing() {
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("devicelist_Pairing_On"));
    }

    private void handleDeviceOffline(DeviceStatusEventMessage event) {
        String offlineUuid = event.getUuid();

        // Events without a uuid are ignored; with no current device or no uuid recorded, the page
        // closes for any offline event.
        if (StringUtils.isEmpty(offlineUuid)) {
            return;
        }

        if ((device == null) || StringUtils.isEmpty(deviceUuid)) {
            getActivity().finish();
            return;
        }

        // UuidMatcher decides whether the offline uuid is the one this page works on; only then is
        // the activity finished.
        if (UuidMatcher.getInstance().matches(offlineUuid, deviceUuid)) {
            // 相同的uuid.
            // 当前操作的数据掉线了.
            if (getActivity() != null) {
                AppLogger.log("BLUETOOTH", "当前操作的设备掉线");
                getActivity().finish();
            }
        }
    }



    /**
     * Message 100 drives polling and is ignored while paused. Any other message applies
     * pendingAction to the row at selectedPosition: More toggles the expanded row, forget removes
     * the row when the index is still in range, Disconnect clears ct and the expanded flag, and
     * index item sets ct to 1; the adapter is then refreshed.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage( Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                if (!isPaused) {
                    scheduleStatusPoll();
                }
                return;
            }

            if (pendingAction.equals("More")) {
                toggleMoreOption(selectedPosition);
            } else if (pendingAction.equals("forget")) {
                // 遗忘设备.
                if ((deviceItems != null) && (selectedPosition < deviceItems.size())) {
                    deviceItems.remove(selectedPosition);
                }
            } else if (pendingAction.equals("Disconnect")) {
                // 取消连接
                BTDeviceItem tempItem = deviceItems.get(selectedPosition);
                tempItem.bItemMoreOption = false;
                tempItem.ct = 0;
                deviceItems.set(selectedPosition, tempItem);
            } else if (pendingAction.equals("index item")) {
                BTDeviceItem tempItem = deviceItems.get(selectedPosition);
                tempItem.ct = 1;
                deviceItems.set(selectedPosition, tempItem);
            }

            adapter.setData(deviceItems);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void showPopup() {
        if (popupLayout == null) {
            return;
        }
        popupLayout.setVisibility(View.VISIBLE);
    }

    private void updateDeviceStatus(String bAd, int status) {
        // Nothing changes before the first list arrives or while there is no adapter.
        if ((deviceItems == null) || (deviceItems.size() <= 0)) {
            return;
        }
        if (adapter == null) {
            return;
        }

        int msize = deviceItems.size();
        for (int i = 0; i < msize; i++) {
            BTDeviceItem tempDevice = deviceItems.get(i);
            if (StringUtils.isEmpty(tempDevice.ad)) {
                continue;
            }

            if (tempDevice.ad.equals(bAd)) {
                // Only the first row with an equal ad is changed: BT_STATUS_OK sets ct to 1 and
                // hides the loading indicator, any other status sets ct to 0.
                if (status == BTDeviceUtils.BT_PairStatus.BT_STATUS_OK.toInt()) {
                    tempDevice.ct = 1;
                    hideLoading();
                } else {
                    tempDevice.ct = 0;
                }

                deviceItems.set(i, tempDevice);
                break;
            }
        }

        adapter.setData(deviceItems);
    }

    @Override
    public void applyTheme() {
    }
}
