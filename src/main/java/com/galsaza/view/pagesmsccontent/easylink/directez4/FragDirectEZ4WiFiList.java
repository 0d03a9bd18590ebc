/*
 * Shows the Wi-Fi networks the device reports and lets the user pick one before the linking flow
 * continues. Each view creation calls refreshApList, which uses the scan list cached in the
 * activity-scoped APViewModel when it is non-empty and otherwise fetches a new list through
 * DeviceActions.getApList, with retries. Results pass through populateList, which adds the
 * preferred SSID if it is missing, drops filtered BSSIDs, sorts by signal and selects the
 * preferred entry; the chosen AP is kept in the static LinkDeviceAddActivity.selectedAp, which
 * Continue reads. A main-looper handler owns two UI actions: message 0 ends pull-to-refresh and
 * message 1 dismisses the loading dialog.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez4;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.zalsabex.SkinResources;
import com.zalsabex.SkinTextHelper;
import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.WifiListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.ApInfo;
import com.galsaza.utils.WiFiUtils;
import com.galsaza.utils.ResourceStrings;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.dialog.LoadingDialog;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.hiddenssid.FragOtherNetwork;
import com.galsaza.view.pagesmsccontent.easylink.hiddenssid.viewModel.APViewModel;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class FragDirectEZ4WiFiList extends FragDirectLinkBase {
    View rootView;
    TextView titleLabel;
    ListView listView;
    Button continueButton;
    RefreshLayout refreshLayout;
    WifiListAdapter adapter;
    TextView otherNetworkView;
    /**
     * True only between a pull-to-refresh gesture and message 0; while set, refreshApList skips
     * the cached list and the loading dialog and first checks the phone's Wi-Fi connection.
     */
    boolean isRefreshing = false;
    private APViewModel viewModel;
    /**
     * Decoded SSID to preselect, taken from the previously chosen AP or, failing that, from the
     * device's current essid.
     */
    private String selectedSsid = "";
    LoadingDialog loadingDialog = null;
    /**
     * Bound to the main looper so that callbacks from other threads can safely end the refresh
     * (what 0) or close the loading dialog (what 1); messages can be sent in any order and
     * repeated without harm.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    isRefreshing = false;
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    break;
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance; refreshApList shows it only when no cached scan
        // exists, and message 1 closes it.
        loadingDialog = new LoadingDialog(this.getActivity(), R.style.CustomDialog);
        loadingDialog.setMessage(SkinResources.getString("adddevice_Loading____"), ThemeColors.textColorPrimary);

        // Scoped to the activity rather than this fragment, so the cached scan list outlives this
        // view and is shared with every fragment of the same activity that requests APViewModel.
        viewModel = new ViewModelProvider(getActivity()).get(APViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused when the view is recreated, but the steps below still run
        // each time, so listeners are rebound and the list is reloaded.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_directez4_wifi_list, null);
        }

        initViews();
        bindListeners();
        applySkin();
        setupStepListeners(rootView);

        return rootView;
    }

    public void initViews() {
        titleLabel = rootView.findViewById(R.id.tv_label1);
        listView = rootView.findViewById(R.id.vlist);
        continueButton = rootView.findViewById(R.id.btn_continue);
        refreshLayout = rootView.findViewById(R.id.swipe_layout);
        otherNetworkView = rootView.findViewById(R.id.other_network);

        setPrevVisible(rootView, false);
        setNextVisible(rootView, false);
        setTitle(rootView, ResourceStrings.getString("adddevice_Speaker_network"));

        continueButton.setText(SkinResources.getString("adddevice_Continue"));

        if (otherNetworkView != null) {
            otherNetworkView.setText(SkinResources.getString("newadddevice_Other_Network"));
        }

        // Kept across view recreations so that the items and selected position live as long as the
        // fragment.
        if (adapter == null) {
            adapter = new WifiListAdapter(getActivity());
        }

        if (titleLabel != null) {
            SkinTextHelper.setText(titleLabel, SkinResources.getString("adddevice_Please_choose_from_the_list_of_available_networks"), 0);
        }

        // Initial load: isRefreshing is normally false here, so this uses the cached list or
        // fetches one behind the loading dialog.
        refreshApList(true);
    }

    public void bindListeners() {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(() -> {
                isRefreshing = true;

                // isRefreshing is already set, so after the 500 ms delay refreshApList checks the
                // connection before fetching and skips the cache.
                handler.postDelayed(() -> {
                    refreshApList(false);
                }, 500);
            });
        }

        otherNetworkView.setOnClickListener(v -> {
            if (getActivity() == null) return;
            ((LinkDeviceAddActivity)getActivity()).showFragment(new FragOtherNetwork(), true);
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            WifiListAdapter adapter = (WifiListAdapter) listView.getAdapter();
            // Stored statically so that the Continue handler and later steps of the activity can
            // read the choice.
            LinkDeviceAddActivity.selectedAp = adapter.getItems().get(position);
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
        });

        continueButton.setOnClickListener(v -> {
            // -1 means nothing is selected; populateList can set a selection through
            // findSelectedIndex, so a preselected SSID enables Continue without any tap.
            if (adapter.getSelectedIndex() == -1) return;

            // Check if the activity is still valid
            if (getActivity() == null) return;

            String connectingSsid = WiFiUtils.getCurrentSsid();

            // The phone must still be joined to the device's own access point to send the
            // configuration; otherwise the user gets a toast and stays on this screen.
            if (!LinkDeviceAddActivity.deviceApSsid.equals(connectingSsid)) {
                String msg = SkinResources.getString("adddevice_Please_reconnect") + " " + LinkDeviceAddActivity.deviceApSsid + " ";
                msg += SkinResources.getString("adddevice_to_continue_configure_process");

                WAApplication.appInstance.showToast(getActivity(), true, msg);

                return;
            }

            // Only an AP whose encry is exactly "NONE" skips the password step; the placeholder
            // that populateList adds has an empty encry, so choosing it leads to the password
            // screen.
            if (LinkDeviceAddActivity.selectedAp.encry.equals("NONE")) {
                // linkedDevice takes priority as the source of the name shown on the connecting
                // step, and currentDevice is the fallback.
                if (WAApplication.appInstance.linkedDevice != null) {
                    ((LinkDeviceAddActivity)getActivity()).deviceName = WAApplication.appInstance.linkedDevice.Name;
                } else {
                    ((LinkDeviceAddActivity)getActivity()).deviceName = WAApplication.appInstance.currentDevice.Name;
                }

                ((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ4_CONNECTING);
            } else {
                ((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ4_INPUT_WIFI_PASSWORD);
            }
        });
    }

    public void applySkin() {
        DeviceItem currentDevice = WAApplication.appInstance.currentDevice;

        if (titleLabel != null) {
            titleLabel.setTextColor(ThemeColors.textColorPrimary);
        }

        // Both helpers set the Continue button background, so the one applied last,
        // applyButtonSkin, decides what the button finally looks like.
        applyTextColors();
        applyButtonSkin();
    }

    public void applyTextColors() {
        if (rootView == null) return;

        titleLabel.setTextColor(ThemeColors.textColorPrimary);
        otherNetworkView.setTextColor(ThemeColors.linkColor);

        continueButton.setTextColor(ThemeColors.buttonTextColor);

        Drawable bgDr = WAApplication.appInstance.getResources().getDrawable(R.drawable.btn_background);
        Drawable bgDrr = SkinResources.wrapDrawable(bgDr);
        ColorStateList csl = SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd);
        Drawable drawable = SkinResources.tintDrawable(bgDrr, csl);
        if (drawable != null) {
            continueButton.setBackground(drawable);
        }

        applyCommonStyle(rootView);
    }

    private void applyButtonSkin() {
        ColorStateList csl = SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd);
        Drawable drawable = getResources().getDrawable(R.drawable.btn_background);
        Drawable mDrawable = SkinResources.wrapDrawable(drawable);

        if (csl != null) {
            mDrawable = SkinResources.tintDrawable(mDrawable, csl);
        }

        if (mDrawable != null && continueButton != null) {
            // Bounds come from the untinted drawable's minimum size, because wrapping and tinting
            // do not change its intrinsic dimensions.
            int w = drawable.getMinimumWidth();
            int h = drawable.getMinimumHeight();
            mDrawable.setBounds(0, 0, w, h);
            continueButton.setBackground(mDrawable);
            continueButton.setTextColor(ThemeColors.buttonTextColor);
        }
    }

    private void refreshApList(boolean firstLoad) {
        // With no current device there is nothing to query, so the spinner and dialog are cleared
        // and the list is left as it is.
        if (WAApplication.appInstance.currentDevice == null) {
            handler.sendEmptyMessage(0);
            handler.sendEmptyMessage(1);

            return;
        }

        // A previous choice takes priority over the SSID the device is already on, so returning to
        // this screen keeps the user's pick highlighted.
        String connectedSSID = LinkDeviceAddActivity.selectedAp != null ? LinkDeviceAddActivity.selectedAp.ssid : "";
        if (TextUtils.isEmpty(connectedSSID)) {
            selectedSsid = WAApplication.appInstance.currentDevice.devStatus.essid;
        } else {
            selectedSsid = connectedSSID;
        }

        // Decoded here so that populateList can compare it directly with decoded scan SSIDs.
        selectedSsid = SsidUtils.decode(selectedSsid);

        // Manual refresh never uses the cache; if the phone has left the device AP it warns and
        // stops the spinner without fetching.
        if (isRefreshing) {
            String connectingSsid = WiFiUtils.getCurrentSsid();
            if (!LinkDeviceAddActivity.deviceApSsid.equals(connectingSsid)) {
                String msg = SkinResources.getString("adddevice_Please_reconnect") + " " + LinkDeviceAddActivity.deviceApSsid + " ";
                msg += SkinResources.getString("adddevice_to_continue_configure_process");

                WAApplication.appInstance.showToast(getActivity(), true, msg);
                handler.sendEmptyMessage(0);

                return;
            }
        } else {
            // An earlier scan stored in the shared view model is shown at once without asking the
            // device again.
            ArrayList<ApInfo> scanList = viewModel.getSecurityListLiveData().getValue();

            if (scanList != null && !scanList.isEmpty()) {
                populateList(selectedSsid, scanList);
                return;
            }

            // Closed by message 1 after populateList finishes or after the final failure.
            loadingDialog.show();
        }

        fetchApList();
    }

    private void fetchApList() {
        AppLogger.info("DirectConnect", "FragDirectEZ4WiFiList:loadApList:loadApList ++++");

        DeviceActions.getApList(WAApplication.appInstance.currentDevice, new DeviceActions.ApListCallback() {
            // Held in the callback object itself; because a retry passes this same object back in,
            // the count builds up across attempts.
            private int retryCount = 0;

            @Override
            public void onSuccess(String req, List<ApInfo> wifiList) {
                AppLogger.info("DirectConnect", "FragDirectEZ4WiFiList:onSuccess:wlanGetApListEx=" + wifiList);

                retryCount = 0;
                if (handler == null || getActivity() == null) {
                    return;
                }

                // An empty result clears the spinner and dialog but leaves the previous list in
                // place, and warns if the phone is no longer on the device AP.
                if (wifiList == null || wifiList.size() <= 0) {
                    handler.sendEmptyMessage(0);
                    handler.sendEmptyMessage(1);

                    String connectingSsid = WiFiUtils.getCurrentSsid();
                    if (!LinkDeviceAddActivity.deviceApSsid.equals(connectingSsid)) {
                        String msg = SkinResources.getString("adddevice_Please_reconnect") + " " + LinkDeviceAddActivity.deviceApSsid + " ";
                        msg += SkinResources.getString("adddevice_to_continue_configure_process");

                        WAApplication.appInstance.showToast(getActivity(), true, msg);
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    if (selectedSsid != null) {
                        populateList(selectedSsid, wifiList);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                AppLogger.error("DirectConnect", "FragDirectEZ4WiFiList:onFailed:wlanGetApListEx Failed: " + error);
                if (handler == null && getActivity() == null) {
                    return;
                }

                // Retries while the count is 0 to 3, i.e. four retries and five attempts in all,
                // each after a 2 s sleep that blocks the thread delivering onFailure.
                if (retryCount <= 3) {
                    retryCount++;
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }

                    DeviceActions.getApList(WAApplication.appInstance.currentDevice, this);
                    return;
                }

                // Run through the handler because this callback may arrive off the main thread,
                // while the views must be changed on it.
                handler.post(() -> {
                    setListVisible(false);

                    handler.sendEmptyMessage(0);
                    handler.sendEmptyMessage(1);
                });
            }
        });
    }

    private void setListVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the list's space in the layout, so the rest of the
        // screen does not move.
        refreshLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void populateList(String ssidToAdd, List<ApInfo> wifiList) {
        // Stops the pull-to-refresh spinner at once, while the list work below is queued to run on
        // the main thread.
        handler.sendEmptyMessage(0);

        handler.post(() -> {
            setListVisible(true);

            // Add currently selected ssid to the list if it is not already included
            boolean found = false;
            for (int i = 0; i < wifiList.size(); i++) {
                if (ssidToAdd.equals(SsidUtils.decode(wifiList.get(i).ssid))) {
                    found = true;
                    break;
                }
            }

            // The placeholder is inserted into the list passed in; its rssi of 100 places it ahead
            // of every entry with a lower rssi after sorting.
            if (!found && ssidToAdd != null && ssidToAdd.length() > 0) {
                ApInfo apInfo = new ApInfo();
                apInfo.ssid = ssidToAdd;
                apInfo.bssid = "00:00:00:00:00:01";
                apInfo.rssi = 100;
                apInfo.channel = 1;
                apInfo.auth = "OPEN";
                apInfo.encry = "";

                wifiList.add(0, apInfo);
            }

            // Entries whose BSSID NetworkUtils2.isFilteredBssid flags are dropped; all others keep
            // their order until the sort.
            List<ApInfo> validList = new ArrayList<>();
            for (int i = 0; i < wifiList.size(); i++) {
                ApInfo currentInfo = wifiList.get(i);
                String ssid = SsidUtils.decode(wifiList.get(i).ssid);
                boolean invalidBssid = NetworkUtils2.isFilteredBssid(wifiList.get(i).bssid);

                if (!invalidBssid) {
                    validList.add(currentInfo);
                }
            }

            ApInfo apInfos[] = validList.toArray(new ApInfo[]{});

            // Sort APs by signal strength
            for (int i = 0; i < apInfos.length; i++) {
                // Sorts by rssi descending, with ties by SSID descending. Example [40 X, 70 Y, 70
                // Z]: at i=0, j=1 swaps to [70 Y, 40 X, 70 Z], then j=2 ties and "Y"<"Z" swaps to
                // [70 Z, 40 X, 70 Y]; at i=1, j=2 swaps to [70 Z, 70 Y, 40 X].
                for (int j = i; j <= apInfos.length - 1; j++) {
                    if (apInfos[i].rssi < apInfos[j].rssi) {
                        ApInfo temp = apInfos[i];
                        apInfos[i] = apInfos[j];
                        apInfos[j] = temp;
                    } else if (apInfos[i].rssi == apInfos[j].rssi && apInfos[i].ssid.compareTo(apInfos[j].ssid) < 0) {
                        // Equal signal strengths are ordered by SSID, descending
                        ApInfo temp = apInfos[j];
                        apInfos[j] = apInfos[i];
                        apInfos[i] = temp;
                    }
                }
            }

            // Arrays.asList returns a fixed-size list backed by the sorted array.
            adapter.setItems(Arrays.asList(apInfos));
            adapter.setCurrentSsid(ssidToAdd);

            // Find the index of the selected ssid
            int selectedIndex = findSelectedIndex(adapter.getItems(), ssidToAdd);
            // -1 when the SSID is absent, which the Continue handler treats as no selection.
            adapter.setSelectedPosition(selectedIndex);

            ((Activity) listView.getContext()).runOnUiThread(() -> {
                // The enclosing runnable already runs on the main looper, so runOnUiThread
                // executes this at once; the adapter must be set before selectCurrentItem reads
                // its items.
                listView.setAdapter(adapter);
                selectCurrentItem();
            });

            // Sent after the list is set up, so the loading dialog stays open until the entries
            // are shown.
            handler.sendEmptyMessage(1);
        });
    }

    /**
     * Restore previous scrolling position in ListView,
     * also select the currently checked item.
     */
    private void selectCurrentItem() {
        // Uses WAApplication.normalizeSsid on both sides, so it can match SSIDs that
        // findSelectedIndex's plain comparison misses; if several entries match, the last one
        // decides selectedAp and the scroll position.
        List<ApInfo> wifiList = ((WifiListAdapter) listView.getAdapter()).getItems();
        Iterator<ApInfo> iter = wifiList.iterator();

        while (iter.hasNext()) {
            ApInfo currentInfo = iter.next();
            String currentSsid = SsidUtils.decode(currentInfo.ssid);
            if (selectedSsid != null && WAApplication.normalizeSsid(SsidUtils.decode(selectedSsid)).equals(WAApplication.normalizeSsid(currentSsid))) {
                LinkDeviceAddActivity.selectedAp = currentInfo;
                int index = wifiList.indexOf(currentInfo);
                // The first visible row's offset is reused so that the list keeps its current
                // scroll offset while jumping to the selected index.
                int top = (listView.getChildAt(0) == null) ? 0 : listView.getChildAt(0).getTop();
                listView.setItemChecked(index, true);
                listView.setSelectionFromTop(index, top);
            }
        }
    }

    private int findSelectedIndex(List<ApInfo> wifiList, String selectedSsid) {
        // A null or empty list means there is nothing to select.
        if (wifiList == null || wifiList.size() == 0) return -1;

        for (int i = 0; i < wifiList.size(); i++) {
            ApInfo apInfo = wifiList.get(i);
            String scannedSsid = SsidUtils.decode(apInfo.ssid);
            String currentSsid = SsidUtils.decode(selectedSsid);

            // Matches either both sides decoded or the raw selectedSsid against the decoded scan
            // SSID; the first matching index wins.
            if (currentSsid.equals(scannedSsid) || TextUtils.equals(selectedSsid, scannedSsid)) {
                return i;
            }
        }

        return -1;
    }
}
