/*
 * Runs the shared location and Bluetooth gate for the BLE link steps before any Bluetooth work
 * starts. checkLocationState picks the path: from SDK 25 it first requires location services to be
 * on, showing a dialog that opens location settings if they are off; below that it goes straight
 * to the fine-location permission. Once the permission is held, checkBluetoothAndStart checks BLE
 * support, the API level and an adapter. It then either asks the user to turn Bluetooth on or
 * calls onBluetoothEnabled, which subclasses override. The static
 * LinkDeviceAddActivity.shouldInitBluetooth flag must be set for that start to happen, and it is
 * cleared right after, so the start runs once per setting.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zalsabex.SkinResources;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.Util;
import com.galsaza.view.dialog.ConfirmDialog3;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.helper.ContentQueueHelper;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

public class FragBLELink3Base extends FragEasyLinkBackBase {
    public String tag = "FragBLELink3Base";
    public static ContentQueueHelper linkHelper;
    /**
     * Starts true and is set false only when the permission is denied and the system no longer
     * offers a rationale, which is how a permanent denial shows.
     */
    public boolean canRequestLocation=true;

    protected View rootView;

    /**
     * Null until initBluetoothAdapter runs, and stays null where the system has no adapter;
     * checkBluetoothAndStart checks for this before use.
     */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Hooks a step overrides to find its views and set its listeners; both are empty here.
     */
    public void initViews(){}
    public void bindListeners(){}

    /** The app's loading dialog over this step, shown or hidden. */
    protected void showLoadingView() {
        WAApplication.appInstance.showLoading(getActivity(), true, null);
    }

    protected void dismissLoadingView() {
        WAApplication.appInstance.showLoading(getActivity(), false, null);
    }

    /** Called once a step has built its view; it logs the page, as onCreate does. */
    protected void onPageCreated() {
        AppLogger.log("UI", "page=" + getPageName() + ":onCreateView");
    }


    /**
     * Hook for subclasses, reached straight away when the adapter is already on, or from
     * onActivityResult after the user accepts the enable request.
     */
    public void onBluetoothEnabled() {

    }


    /**
     * Each failing check (no BLE feature, API below 21, or no adapter) shows the same failure
     * toast and stops, so onBluetoothEnabled is only reached with an adapter in hand.
     */
    private void checkBluetoothAndStart() {
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("content_Fail"));
            return;
        }

        // Android 4.4 or lower
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("content_Fail"));
            return;
        }

        initBluetoothAdapter();

        if (bluetoothAdapter == null) {
            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("content_Fail"));
            return;
        }

        requestBluetoothEnable();
    }

    private void requestBluetoothEnable() {
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 1 is also used for the location permission request, but the two
                // arrive through different callbacks, onActivityResult for this one and
                // onRequestPermissionsResult for the permission, so they do not clash.
                startActivityForResult(enableBtIntent, 1);
            } else {
                onBluetoothEnabled();
            }
        }
    }

    /**
     * Looks up the adapter through BluetoothManager and stores it in the field; a null result is
     * handled by the caller.
     */
    private void initBluetoothAdapter() {
        BluetoothManager btManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = btManager.getAdapter();
    }



    /**
     * Below Android M the permission is granted at install, so only the pending-check branch
     * applies. The Bluetooth start runs only while LinkDeviceAddActivity.shouldInitBluetooth is
     * set, and the flag is cleared afterwards so repeated calls do not start twice.
     */
    private void requestLocationPermission(){
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(
                        Manifest.permission.ACCESS_FINE_LOCATION);
                AppLogger.log("Location", "FragBLELink3Base:requestBLEPermison: notDetermined ");
                // The answer comes back in onRequestPermissionsResult under request code 1, which
                // then runs the same flag-gated start.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1 );
            }else{
                if (getActivity()!=null && LinkDeviceAddActivity.shouldInitBluetooth) {
                    checkBluetoothAndStart();
                    LinkDeviceAddActivity.shouldInitBluetooth = false;
                }
            }
        } else {
            if (getActivity()!=null && LinkDeviceAddActivity.shouldInitBluetooth) {
                checkBluetoothAndStart();
                LinkDeviceAddActivity.shouldInitBluetooth = false;
            }
        }
    }

    /**
     * Subclasses replace this; here it only reapplies the skin background.
     */
    public void refreshView() {
         applyBackground();
    }

    /**
     * Does nothing before a subclass sets rootView, and keeps the current background when the skin
     * has no network_background_n drawable.
     */
    private void applyBackground() {
        if (rootView == null) {
            return;
        }

        Drawable backgroundDrawable = SkinResources.getDrawable("network_background_n");

        if(backgroundDrawable!=null){
            rootView.setBackground(backgroundDrawable);
        }
    }

    public void applyFonts() {
    }

    /**
     * From SDK 25 the location-services check comes first; for example, on SDK 24 this skips the
     * location dialog and asks only for the permission.
     */
    protected void checkLocationState() {
        if (Build.VERSION.SDK_INT >= 25) {
            handleLocationState(getActivity());
        } else {
            requestLocationPermission();
        }
    }

    /**
     * Returns false once the fragment is detached, so the settings return in onActivityResult then
     * sends the user back a step.
     */
    private boolean isLocationEnabled(Context context) {

        if(getActivity()==null)
            return false;

        return Util.isGpsEnabled(context);
    }

    /**
     * With location services on, this moves on to the permission request; with them off, it asks
     * the user through showLocationDialog and waits for the settings result.
     */
    private void handleLocationState(Context context) {
        if(getActivity()==null)return;
        if (Util.isGpsEnabled(context)) {
            requestLocationPermission();
        } else {

            showLocationDialog();
        }
    }
    /**
     * Allow opens the system location settings with request code 1259, handled in
     * onActivityResult; Don't Allow leaves the step through onPrevClicked.
     */
    public void showLocationDialog() {
        ConfirmDialog3 dialog = new ConfirmDialog3(getActivity());
        dialog.init();
        dialog.setMessage(SkinResources.getString("adddevice_Allow_to_access_your_location_while_you_are_using_the_app_"));
        dialog.setButtonTexts(SkinResources.getString("adddevice_Don_t_Allow"), SkinResources.getString("adddevice_Allow"));
        dialog.setButtonListener(new ConfirmDialog3.DialogButtonListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 1259);
            }

            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
                onPrevClicked();
            }
        });
        dialog.show();
    }

    @Override
    protected void hideKeyboard(View view) {
        // A null view has no window token, so the call returns without touching the input method.
        if (view==null)return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null & imm.isActive())
        {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().runOnUiThread(() -> {
                        if (getActivity() != null) {
                            onBluetoothEnabled();
                        }
                    });
                } else {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
            case 1259:
                if (isLocationEnabled(getActivity())) {
                    requestLocationPermission();
                } else {
                    onPrevClicked();
                }
                break;
            default:
                break;
        }
    }


    /*请求权限结果*/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the location request with code 1 is handled here; any other code goes to the
        // superclass.
        switch (requestCode) {
            case 1:
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    AppLogger.log("Location", "FragBLELink3Base:onRequestPermissionsResult: authorized");
                    if (getActivity()!=null && LinkDeviceAddActivity.shouldInitBluetooth) {
                        checkBluetoothAndStart();
                        LinkDeviceAddActivity.shouldInitBluetooth = false;
                    }
                } else {
                    AppLogger.log("Location", "FragBLELink3Base:onRequestPermissionsResult: denied");
                    // After a denial, a false rationale means the user chose not to be asked
                    // again, so canRequestLocation records that further requests will not show a
                    // dialog.
                    if(!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)){
                        canRequestLocation=false;
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }


}
