/*
 * Shows the Bluetooth speakers found for the device in WAApplication.appInstance.configDevice and
 * lets the user pick one to connect to. onCreate caches that device and builds the presenter.
 * onCreateView inflates the layout once and runs initViews, bindListeners and onAfterViews in that
 * order. The presenter then drives the screen through the BTSetupView methods and onSuccess, whose
 * discovery results reach deviceItems and the adapter through uiHandler. From onResume to onPause
 * the fragment is on the EventBus: an offline event for this device finishes the activity, and a
 * successful pairing of the selected speaker opens the device info page.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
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
import com.galsaza.view.pagesdevconfig.bt_transmitter.presenter.BTSetupPresenter;
import com.galsaza.view.pagesdevconfig.bt_transmitter.presenter.BTSetupPresenterImpl;
import com.galsaza.view.pagesdevconfig.bt_transmitter.view.BTSetupView;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDiscoveryResultItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTEventMessage;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTDeviceUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragNewAvailableSpeaker extends FragBTTransmitterBase implements BTSetupView {
    private RelativeLayout errorLayout;

    private TextView errorTextView;

    private ImageView closeImage;

    private ImageView loadingImage;

    private Animation loadingAnimation;

    private TextView searchingText;

    private Button cancelButton;

    private ListView deviceListView;

    /**
     * The list the adapter shows. The handler replaces it rather than changing it in place, and
     * onDeviceClick indexes it by adapter position, so it must stay the same list the adapter was
     * given.
     */
    private List<BTDeviceItem> deviceItems = new ArrayList<>();

    private BTDeviceAdapter deviceAdapter;

    private Button backButton;

    private TextView titleView;

    private BTSetupPresenter setupPresenter;

    /**
     * Set by a tap. handlePairStatus only acts on events whose address equals this device's ad, so
     * events that arrive before the first tap are ignored.
     */
    private BTDeviceItem selectedDevice;

    private DeviceItem deviceItem;

    // true: device list items can be clicked
    private boolean clickEnabled = false;

    /**
     * Copied from the config device in onCreate and compared in handleDeviceOffline. When it is
     * blank, any offline event that carries a uuid closes the activity.
     */
    private String deviceUuid = "";

    private TextView availableSpeakersLabel;

    private TextView pairingHintView;

    /**
     * onSuccess posts here instead of touching the adapter directly, so the adapter is updated on
     * this handler's thread. Message 1, the only one sent, carries the new results for deviceItems.
     */
    private Handler uiHandler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                deviceItems = (List<BTDeviceItem>) msg.obj;
                deviceAdapter.setDevices(deviceItems);
                deviceAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void showBTDeviceInfo() {
        // Called after a cancel and after a successful pairing. It puts the device info page into
        // the frmlayout_bt container.
        FragmentNavigator.addFragment(getActivity(), R.id.frmlayout_bt, new FragBTDevicesInfo(), false);

        System.gc();
    }

    /**
     * Order matters: the adapter must exist before bindListeners attaches its click listener.
     * Discovery starts last because its results are pushed into that adapter.
     */
    @Override
    public void initViews() {
        this.backButton = this.rootView.findViewById(R.id.vback);
        this.titleView = this.rootView.findViewById(R.id.vtitle);
        this.deviceListView = this.rootView.findViewById(R.id.vlist);
        this.availableSpeakersLabel = this.rootView.findViewById(R.id.tv_1);
        this.pairingHintView = this.rootView.findViewById(R.id.tv_2);
        this.loadingImage = this.rootView.findViewById(R.id.iv_loading);
        this.searchingText = this.rootView.findViewById(R.id.tv_search);
        this.cancelButton = this.rootView.findViewById(R.id.btnCancel);
        this.errorLayout = this.rootView.findViewById(R.id.relayout2);
        this.errorTextView = this.rootView.findViewById(R.id.tv_3);
        this.closeImage = this.rootView.findViewById(R.id.iv_close);

        // The header back button is hidden. On screen, the way out is the cancel button, which
        // also cancels the setup in the presenter.
        this.backButton.setVisibility(View.INVISIBLE);

        // 标题
        this.titleView.setMaxWidth(this.resources.getDimensionPixelOffset(R.dimen.width_260));
        // TextView.setTextSize(float) uses sp units, so this is 18sp.
        this.titleView.setTextSize(18);
        this.titleView.setText(SkinResources.getString("devicelist_Bluetooth_Setting"));

        // 可用的扬声器
        this.availableSpeakersLabel.setText(SkinResources.getString("devicelist_Available_Speakers"));
        this.pairingHintView.setText(SkinResources.getString("devicelist_Please_make_sure_your_speaker_is_in_pairing_mode_"));

        // 连接错误提示文案
        this.errorTextView.setText(SkinResources.getString("devicelist_Unable_to_connect_to_your_Bluetooth_device__Please_try_again_"));

        // 连接错误状态的关闭图片
        this.closeImage.setBackgroundResource(R.drawable.deviceaddflow_bluetooth_003);

        // "正在搜索中"
        this.searchingText.setText(SkinResources.getString("content_Searching") + "...");

        String cancelTitle = SkinResources.getString("devicelist_Cancel_Bluetooth_Setup");
        this.cancelButton.setText(cancelTitle);

        this.loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_circle);
        LinearInterpolator lin = new LinearInterpolator();
        this.loadingAnimation.setInterpolator(lin);

        this.deviceListView.addFooterView(new ViewStub(this.getActivity()));

        // The adapter holds the application context rather than the activity.
        this.deviceAdapter = new BTDeviceAdapter(getActivity().getApplicationContext());
        this.deviceListView.setAdapter(deviceAdapter);

        hideErrorLayout();
        // Taps are ignored from here on, while deviceItems is still the empty initial list. They
        // are enabled again by a later setClickEnabled(true) or by closing the error layout.
        setClickEnabled(false);

        // Discovery starts and the device list loads. Both calls pass null as the second argument,
        // and their results come back through onSuccess.
        this.setupPresenter.startDiscovery(this.deviceItem, null);
        this.setupPresenter.loadDevices(this.deviceItem, null);
    }

    @Override
    public void showStartingConnection() {
        String message = SkinResources.getString("devicelist_Start_connection");
        WAApplication.appInstance.showLoading(getActivity(), true, message);
    }

    @Override
    public void onAfterViews() {

    }

    @Override
    public void showLoading() {
        // Both views are null until initViews has run, and the method returns quietly until then.
        if (this.loadingImage == null) {
            return;
        }
        if (this.loadingAnimation == null) {
            return;
        }
        this.loadingImage.setVisibility(View.VISIBLE);
        this.loadingImage.startAnimation(this.loadingAnimation);
    }

    @Override
    public void bindListeners() {

        this.deviceAdapter.setOnDeviceClickListener(new BTDeviceAdapter.OnDeviceClickListener() {
            @Override
            public void onDeviceClick(int position) {
                if (!clickEnabled) {
                    return;
                }
                // The position is used directly as an index into deviceItems.
                selectedDevice = deviceItems.get(position);
                setupPresenter.connectDevice(deviceItem, selectedDevice);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the fragment is detached there is no activity to navigate in, so the tap is
                // dropped.
                if (getActivity() == null) {
                    return;
                }

                // The presenter's setup is cancelled before the device info page is added.
                setupPresenter.cancelSetup(true);

                showBTDeviceInfo();
            }
        });

        this.closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the error also re-enables taps, so the user can pick another speaker.
                clickEnabled = true;
                hideErrorLayout();
            }
        });
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // This returns when the fragment is detached. showPairingOn and hidePairingProgress make
        // no such check.
        if (getActivity() == null) {
            return;
        }
        if (visible) {
            String message = SkinResources.getString("devicelist_Please_wait");
            WAApplication.appInstance.showLoading(getActivity(), true, message);
        } else {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }
    }

    @Override
    public void showPairingOn() {
        String message = SkinResources.getString("devicelist_Pairing_On");
        WAApplication.appInstance.showLoading(getActivity(), true, message);
    }

    @Override
    public void hidePairingProgress() {
        WAApplication.appInstance.showLoading(getActivity(), false, null);
    }

    @Override
    public void showPairingError(String error) {
        // A null or blank error returns at once.
        if (StringUtils.isBlank(error)) {
            return;
        }

        // Only the exact text "pairing failed" shows a toast. Any other non-blank error is dropped
        // without feedback.
        if (error.equals("pairing failed")) {
            String message = SkinResources.getString("devicelist_Pairing_Failed");
            WAApplication.appInstance.showToast(getActivity(), true, message);
        }
    }

    @Override
    public void showErrorLayout() {
        if (this.errorLayout == null) {
            return;
        }
        this.errorLayout.setVisibility(View.VISIBLE);
    }

    public void hideErrorLayout() {
        if (this.errorLayout == null) {
            return;
        }
        // GONE, unlike INVISIBLE, also frees the layout space the error row took.
        this.errorLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        if (this.loadingImage == null) {
            return;
        }
        this.loadingImage.setVisibility(View.GONE);
        // This stops the rotation that showLoading started with loadingAnimation.
        this.loadingImage.clearAnimation();
    }

    @Override
    public void showSearchingText() {
        if (this.searchingText == null) {
            return;
        }
        this.searchingText.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSearchingText() {
        if (this.searchingText == null) {
            return;
        }
        this.searchingText.setVisibility(View.GONE);
    }

    @Override
    public void setClickEnabled(boolean flag) {
        this.clickEnabled = flag;

        // Before initViews the adapter is null and only the flag is stored. Afterwards the adapter
        // gets the flag and is handed the current deviceItems again.
        if (this.deviceAdapter != null) {
            this.deviceAdapter.setClickEnabled(flag);
            this.deviceAdapter.setDevices(this.deviceItems);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // configDevice must be set before this fragment is created. Otherwise reading uuid on the
        // next line throws a NullPointerException.
        this.deviceItem = WAApplication.appInstance.configDevice;
        this.deviceUuid = this.deviceItem.uuid;

        // The presenter is built with this fragment as its BTSetupView, which is how its callbacks
        // reach the methods above.
        this.setupPresenter = new BTSetupPresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onDestroyView does not clear rootView, so a recreated view reuses the first inflation.
        // initViews, and the discovery it starts, run once per fragment instance.
        if (this.rootView == null) {
            // Inflate the layout for this fragment
            this.rootView = inflater.inflate(R.layout.frag_new_available_speaker, null);
            initViews();
            bindListeners();
            onAfterViews();
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStatusEventMessage(DeviceStatusEventMessage message) {
        AppLogger.log("BLUETOOTH", "搜索蓝牙页面设备掉线回调响应: " + message.toString() + ", 当前操作设备的数据: " + this.deviceUuid);

        // Only event type 1 is passed on to handleDeviceOffline. Every other type is logged and
        // ignored.
        int eventType = message.getEvent_dev_status();
        if (eventType == 1) {
            handleDeviceOffline(message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBTEventMessage(BTEventMessage message) {
        AppLogger.log("BLUETOOTH", "搜索蓝牙页面连接变化时回调响应: " + message.toString());

        // The event's address and pair status go to handlePairStatus, which filters them against
        // selectedDevice.
        String deviceAddress = message.getAd();
        int statusCode = message.getBTPairStatus();
        handlePairStatus(deviceAddress, statusCode);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here, balanced by the register call in onResume, keeps registration
        // single. EventBus throws if a subscriber is registered twice. Events that arrive while
        // the fragment is paused are missed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSuccess(Object result) {
        // Null results and results of any type other than BTDiscoveryResultItem are ignored.
        if (result == null) {
            return;
        }
        if (!(result instanceof BTDiscoveryResultItem)) {
            return;
        }

        BTDiscoveryResultItem btDiscoveryResultItem = (BTDiscoveryResultItem) result;
        // The handler replaces deviceItems with the result's list, so this empty list only covers
        // the time before that message runs.
        if (this.deviceItems == null) {
            this.deviceItems = new ArrayList<>();
        }
        // The handler replaces the list with the result's own list, so taps and the adapter see
        // the same list.
        this.uiHandler.obtainMessage(1, btDiscoveryResultItem.btDeviceItemList).sendToTarget();
    }

    private void handleDeviceOffline(DeviceStatusEventMessage message) {
        String uuid = message.getUuid();
        // An event without a uuid cannot be matched and is ignored.
        if (StringUtils.isBlank(uuid)) {
            return;
        }

        // Without a configured device or uuid nothing can be compared, so the activity closes on
        // any offline event.
        if (this.deviceItem == null || StringUtils.isBlank(this.deviceUuid)) {
            this.getActivity().finish();
            return;
        }

        UuidMatcher checker = UuidMatcher.getInstance();
        // UuidMatcher decides whether the two uuids match, rather than a plain equals.
        boolean match = checker.matches(uuid, this.deviceUuid);
        if (match) {
            if (getActivity() != null) {
                AppLogger.log("BLUETOOTH", "当前操作的设备掉线");
                getActivity().finish();
            }
        }
    }

    private void handlePairStatus(String deviceAddress, int statusCode) {
        // Nothing has been tapped yet, or the selected device has no address, so no event can
        // belong to it.
        if (this.selectedDevice == null || StringUtils.isBlank(this.selectedDevice.ad)) {
            return;
        }

        if (!this.selectedDevice.ad.equals(deviceAddress)) {
            return;
        }

        // Only BT_STATUS_OK has an effect: it hides the progress and moves on to the device info
        // page. Other statuses change nothing.
        if (statusCode == BTDeviceUtils.BT_PairStatus.BT_STATUS_OK.toInt()) {
            hidePairingProgress();
            showBTDeviceInfo();
        }
    }
}
