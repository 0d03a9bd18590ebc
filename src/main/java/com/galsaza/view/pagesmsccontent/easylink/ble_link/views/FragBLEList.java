/*
 * Scans for nearby BLE devices, lists them, and on a tap connects to the chosen one and opens the
 * Wi-Fi password step. Each resume resets scan state and runs a gate chain. On API 25 and up,
 * location must be on, and a dialog can send the user to settings. Next, fine location permission
 * is checked or requested, then Bluetooth is initialized and, if off, the user is asked to enable
 * it; only then does startScan run. Results from the BleScanCallback are merged by MAC and
 * filtered to the last 90 seconds. They reach the list through the handler ha, which also runs the
 * refresh timeouts and is cleared when a connection starts.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ble.core.model.BleDevice;
import com.lp.ble.manager.BleConnectCallback;
import com.lp.ble.manager.BleManager;
import com.lp.ble.manager.BleScanCallback;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.Util;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.dialog.ConfirmDialog3;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.ble.adapter.BleDeviceAdapter;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.BLE3BluetoothItem;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.FragBLELink3InputPWD;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * AddDevice流程-蓝牙设备搜索结果展示页面
 * BLE：
 *
 */
public class FragBLEList extends FragBLEBase {
    public RefreshLayout refreshLayout;
    private ListView listView;
    private TextView hintText;

    private View rootView;

    private BleDeviceAdapter adapter;

    private BluetoothAdapter mBluetoothAdapter;
    private boolean loading;
    private String tag = " FragBLEList ";

    private TextView emptyView;

    /**
     * MAC-keyed record of devices that had no matching list entry when found; cleared when a
     * device is chosen for connection.
     */
    private ConcurrentHashMap<String, BleDevice> foundDevices = new ConcurrentHashMap<>();
    /**
     * The device passed to startSetup; handed to the password fragment on connect success, and set
     * to null by filterRecent when that device falls out of the 90-second window.
     */
    private BleDevice connectingDevice;

    /**
     * Guards startScan against a second scan; set when a scan starts and cleared on scan finish,
     * pull-to-refresh and each resume.
     */
    private boolean scanning = false;

    /**
     * Message what values: 2 stops the refresh spinner, 1 starts a scan if the fragment is still
     * attached, and every message clears loading. Runnables posted here carry the list updates and
     * delayed actions.
     */
    private Handler ha = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loading = false;
            if (msg.what == 2) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
            // The spinner stop runs before this check, so it happens even after detaching;
            // starting a scan does not.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 1) {
                startScan();
            }
        }
    };

    private BleScanCallback callback = new BleScanCallback() {
        @Override
        public void onScanFinished() {
            // Clearing scanning here lets the next refresh or resume start a new scan.
            ha.sendEmptyMessage(2);
            loading = false;
            scanning = false;
        }

        @Override
        public void onDeviceFound(final BleDevice bleDevice) {
            // Any found device also stops the spinner, so it ends at the first result instead of
            // waiting for the 5-second timeout set by the refresh listener.
            ha.sendEmptyMessage(2);
            ArrayList<BLE3BluetoothItem> items = adapter.getItems();
            if (items == null) {
                items = new ArrayList<>();
            }
            boolean isManual = false;
            // An entry matches when its MAC contains the new MAC; it takes the new device object
            // and a fresh timestamp, which keeps it inside the 90-second window of filterRecent.
            for (int i = 0, size = items.size(); i < size; i++) {
                if (items.get(i).bluetoothDevice.getMac().contains(bleDevice.getMac())) {
                    items.get(i).bluetoothDevice = bleDevice;
                    items.get(i).time = System.currentTimeMillis();
                    items.set(i, items.get(i));
                    isManual = true;
                    break;
                }
            }
            // Only devices with no matching entry are recorded in foundDevices and appended with
            // the current time.
            if (!isManual) {
                foundDevices.put(bleDevice.getMac(),bleDevice);
                BLE3BluetoothItem item = new BLE3BluetoothItem();
                item.bluetoothDevice = bleDevice;
                item.time = System.currentTimeMillis();
                items.add(item);
            }
            // The filtered copy is built on the callback's thread, and setItems and
            // notifyDataSetChanged run later in a runnable posted to ha.
            final ArrayList<BLE3BluetoothItem> devices = filterRecent(items);
            ha.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setItems(devices);
                    adapter.notifyDataSetChanged();
                }
            });
        }


    };

    private void initBluetooth() {
        // 设备是否支持蓝牙功能
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            WAApplication.appInstance.showToast(getActivity(), true,  SkinResources.getString("content_Fail"));
            return;
        }
        if (Build.VERSION.SDK_INT < 21) {
            WAApplication.appInstance.showToast(getActivity(), true,  SkinResources.getString("content_Fail"));
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // 初始化蓝牙适配器
        final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            WAApplication.appInstance.showToast(getActivity(), true,  SkinResources.getString("content_Fail"));
            return;
        }
        // 检查蓝牙是否开启
        ensureBluetoothEnabled();
    }

    private void ensureBluetoothEnabled() {
        if (mBluetoothAdapter == null) {
            return;
        }
        // A disabled adapter triggers the system enable request with code 1; onActivityResult
        // starts the scan on RESULT_OK and pops the back stack otherwise.
        if (!mBluetoothAdapter.isEnabled()) {
            final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        } else {
            startScan();
        }
    }

    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //        先判断有没有权限 ，没有就在这里进行权限的申请
                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                AppLogger.info("Location", "FragBLEList:requestBLEPermison: notDetermined");
                // Code 1 is shared with the Bluetooth enable request, but permission results
                // arrive in onRequestPermissionsResult, not onActivityResult, so the two are told
                // apart.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                // shouldInitBluetooth is set on each resume and cleared after use, so
                // initBluetooth runs at most once per resume, although this path and the
                // permission result can both reach it.
                if (getActivity() != null && LinkDeviceAddActivity.shouldInitBluetooth) {
                    initBluetooth();
                    LinkDeviceAddActivity.shouldInitBluetooth = false;
                }
            }
        } else {
            //6.0以下不需要动态申请权限
            if (getActivity() != null && LinkDeviceAddActivity.shouldInitBluetooth) {
                initBluetooth();
                LinkDeviceAddActivity.shouldInitBluetooth = false;
            }
        }
    }

    private void startScan() {
        // A scan already running is not restarted; the flag stays true until onScanFinished, a
        // refresh or the next resume clears it.
        if (scanning) {
            return;
        }
        // With no adapter or Bluetooth off this returns before setting scanning, so a later call
        // can still start once Bluetooth is on.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            return;
        }
        scanning = true;
        BleManager.getInstance().startScan(callback);
    }

    @Override
    public void onExit() {
        super.onExit();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
        if(getActivity()==null) return;
        FragmentNavigator.goBack(getActivity());
    }

    public void bindListeners() {
        // Refresh stops the current scan and clears scanning so the restart is not blocked. It
        // restarts scanning after 2000 ms and forces the spinner off after 5000 ms if no device
        // arrived first.
        refreshLayout.setOnRefreshListener(() -> {
            BleManager.getInstance().stopScan();
            scanning = false;
            ha.sendEmptyMessageDelayed(2, 5000);
            ha.postDelayed(() -> startScan(), 2000);
        });
        adapter.setOnItemClickListener(device -> connectDevice(device));
        if (emptyView != null) {
            // The no-devices view leads to the LINK_DIRECT_SELECT_DEVICE step instead of BLE
            // setup.
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
                }
            });
        }
    }

    public void initViews() {
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_layout);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        hintText = rootView.findViewById(R.id.txt_hint);
        TextView divideText = rootView.findViewById(R.id.txt_divide);
        LinearLayout bottomLayout = rootView.findViewById(R.id.layout_bottom);
        emptyView = rootView.findViewById(R.id.tv_no_found);
        // The adapter starts empty; scan results replace its items through setItems.
        adapter = new BleDeviceAdapter(getActivity(), new ArrayList<>());
        listView.setAdapter(adapter);
        String strTitle = SkinResources.getString("BLE_DEVICE_LIST");
        setTitle(rootView, strTitle);
        hintText.setText(SkinResources.getString("BLE_Finding_Speakers_for_set_up_"));
        setPrevVisible(rootView, true);
        setNextVisible(rootView, false);
        applyCommonStyle(rootView);
        initHooks();
    }

    private void initHooks() {
    }

    public void showLocationDialog() {
        final ConfirmDialog3 dialog = new ConfirmDialog3(getActivity());
        dialog.init();
        dialog.setMessage(SkinResources.getString("Allow the app to access device's location?"));
        dialog.setButtonTexts(SkinResources.getString("DENY"), SkinResources.getString("ALLOW"));
        dialog.setButtonListener(new ConfirmDialog3.DialogButtonListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 1259);
            }

            @Override
            public void onNegativeClick(Dialog dialog) {
                // DENY closes the dialog and leaves this screen through onPrevClicked.
                dialog.dismiss();
                onPrevClicked();
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // The restart runs on the UI thread and rechecks the activity, which may have
                    // detached by then.
                    getActivity().runOnUiThread(() -> {
                        if (getActivity() != null) {
                            startScan();
                        }
                    });
                } else {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
            case 1259:
                // Back from location settings: if location is still off the user is sent back,
                // otherwise the permission step continues the gate chain.
                if (!isLocationEnabled(getActivity())) {
                    onPrevClicked();
                } else {
                    requestLocationPermission();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated anew on every call, so views and the adapter are rebuilt and earlier list
        // contents are dropped.
        rootView = inflater.inflate(R.layout.frag_ble_list, null);
        initViews();
        bindListeners();
        initExtra();
        setupStepListeners(rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scan stops whenever the fragment leaves the foreground; onResume clears scanning and
        // restarts the gate chain.
        BleManager.getInstance().stopScan();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // A grant initializes Bluetooth if this resume has not done so yet; a denial is
                // only logged and no scan starts.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppLogger.info("Location", "FragBLEList:onRequestPermissionsResult: authorized");
                    if (getActivity() != null && LinkDeviceAddActivity.shouldInitBluetooth) {
                        initBluetooth();
                        LinkDeviceAddActivity.shouldInitBluetooth = false;
                    }
                } else {
                    // Permission Denied
                    AppLogger.info("Location", "FragBLEList:onRequestPermissionsResult: denied");
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // scanning is reset because onPause stopped the scan without clearing the flag, and
        // shouldInitBluetooth is re-armed so the chain can initialize Bluetooth once more.
        scanning = false;
        LinkDeviceAddActivity.shouldInitBluetooth = true;
        // From API 25 the location service is checked before the permission; below that the
        // permission step runs directly.
        if(Build.VERSION.SDK_INT >= 25 ){
            checkLocationThenScan(getActivity());
        }else {
            requestLocationPermission();
        }
    }

    public void initExtra() {
    }

    private boolean isLocationEnabled(Context context) {
        // A detached fragment reports location as off, which makes the settings result take the
        // back path.
        if (getActivity() == null) {
            return false;
        }
        return Util.isGpsEnabled(context);
    }

    private void connectDevice(BleDevice bleDeviceEntity) {
        // Stopping the scan and clearing ha's queue cancels pending list updates, the delayed
        // refresh restart and the spinner timeout, so no scan restarts while connecting.
        BleManager.getInstance().stopScan();
        if (bleDeviceEntity == null) {
            AppLogger.info("BLE-SETUP", tag + "找不到这个设备");
            return;
        }
        AppLogger.info("BLE-SETUP", tag + "selected BLEDeviceEntity name-> "+bleDeviceEntity.getName()+", address-> "+bleDeviceEntity.getMac());
        ha.removeCallbacksAndMessages(null);
        if(foundDevices != null){
            // Emptied so a later scan starts its record from nothing.
            foundDevices.clear();
        }
        startSetup(bleDeviceEntity);
    }

    private void startSetup(BleDevice bleDevice) {
        BleManager.getInstance().stopScan();
        connectingDevice = bleDevice;
        // Loading stays up until a connect callback hides it, or for at most 30 * 1000 = 30000 ms
        // through the posted fallback.
        WAApplication.appInstance.showLoading(getActivity(), true, null);
        ha.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        }, 30 * 1000);
        BleManager.getInstance().connect(bleDevice, new BleConnectCallback() {
            @Override
            public void onFailed(int errorCode, String errorMsg) {
                AppLogger.info("BLE-SETUP", "onFailed");
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }

            @Override
            public void onStartConnect() {
                AppLogger.info("BLE-SETUP", "onStartConnect");
            }

            @Override
            public void onConnectFail(Exception errorMsg) {
                AppLogger.info("BLE-SETUP", "onConnectFail");
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }

            @Override
            public void onConnectSuccess(BluetoothGatt ble, int status) {
                AppLogger.info("BLE-SETUP", "onConnectSuccess");
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                final FragBLELink3InputPWD fragBLEInputPwd = new FragBLELink3InputPWD();
                // The password step receives connectingDevice, the device stored at the start of
                // this method.
                fragBLEInputPwd.setBluetoothDevice(connectingDevice);
                ((LinkDeviceAddActivity) getActivity()).showFragment(fragBLEInputPwd, true);
            }

            @Override
            public void onDisConnected(boolean isDisConnected, BluetoothGatt ble, int status) {
                AppLogger.info("BLE-SETUP", "onDisConnected");
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        });
    }

    /**
     * Keeps items last seen under 90000 ms ago. An item stamped 60 s ago stays. One stamped 95 s
     * ago is dropped, and if it has connectingDevice's MAC, that field becomes null. A null list
     * yields an empty result.
     */
    private ArrayList<BLE3BluetoothItem> filterRecent(List<BLE3BluetoothItem> items) {
        ArrayList<BLE3BluetoothItem> devices = new ArrayList<>();
        if (items == null) {
            return devices;
        }
        for (BLE3BluetoothItem item : items) {
            if (System.currentTimeMillis() - item.time < 90000) {
                devices.add(item);
            } else {
                if (connectingDevice != null && connectingDevice.getMac().equals(item.bluetoothDevice.getMac())) {
                    connectingDevice = null;
                }
            }
        }
        return devices;
    }

    /**
     * 检测GPS、位置权限是否开启
     */
    private void checkLocationThenScan(Context context) {
        if (getActivity() == null) {
            return;
        }
        // GPS on goes straight to the permission step; GPS off shows the dialog that can open
        // location settings.
        if (Util.isGpsEnabled(context)) {
            requestLocationPermission();
        } else {
            showLocationDialog();
        }
    }
}
