/*
 * Shows a spinning "almost done" screen while the current device is added to the IOT account in
 * two asynchronous hops. On first view creation it asks the device's DeviceService for PDA device
 * info. upnpCallback reads the GetDeviceInfo JSON, UUID and MacAddress from the returned map,
 * parses the JSON with Gson and passes them to submitAddDevice, which calls
 * IOTAccountManager.registerDevice. addDeviceCallback parses the reply body and moves the hosting
 * LinkDeviceAddActivity to the success step on code "0", or to the failed step on any other
 * non-empty code or a request failure. An empty result, body or code leaves the spinner running.
 */
package com.galsaza.view.iotaccountcontrol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.iotaccountcontrol.IOTAccountManager;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.utils.http.DataService;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import com.galsaza.view.iotaccountcontrol.model.callback.GetPDAdeviceInfoCallBack;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.STEPLINK;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import org.teleal.cling.model.action.ActionArgumentValue;

import java.util.Map;

public class FragDirectIOTAddConfig extends FragDirectLinkBase {

    private final String logTag = " FragDirectIOTAddConfig ";

    private View rootView = null;
    private ImageView loadingView;

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * the success step is posted through it rather than shown directly.
     */
    private Handler mainHandler = new Handler();
    private Gson gson = new Gson();

    private final String deviceType = "DEVICE";
    private final String categoryType = "LIGHT";

    /**
     * These keys must match the argument names in the map that getPDADeviceInfo returns to
     * upnpCallback; a missing key gives a null value and the cast-and-read there throws.
     */
    private final String getDeviceInfoKey = "GetDeviceInfo";
    private final String uuidKey = "UUID";
    private final String macAddressKey = "MacAddress";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and the request are created only once, so recreating the view after back
        // navigation reuses rootView instead of registering the device a second time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_iot_add_device, null);
            initViews();
            initData();
            initAndStart();
        }
        return rootView;
    }

    public void initViews() {
        setTitle(rootView, SkinResources.getString("ALMOST DONE"));
        setPrevVisible(rootView, false);
        setNextVisible(rootView, false);
        loadingView = (ImageView) rootView.findViewById(R.id.iv_loading);

    }

    public void initData() {

    }

    public void initAndStart() {
        applyBaseStyle();
        registerDeviceCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The animation starts on every resume rather than at creation, so the spinner runs again
        // whenever the fragment returns to the foreground; loadingView is already set because
        // onCreateView runs before onResume.
        startRotateAnimation();
    }

    private void applyBaseStyle() {
        applyCommonStyle(rootView);

    }

    private void startRotateAnimation() {
        // Pivots at 0.5 relative to the view's own size make it spin about its centre: one full
        // turn per 2500 ms, at constant speed because of the LinearInterpolator, repeating without
        // end.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f );
        rotate.setRepeatMode(Animation.INFINITE);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(2500);
        rotate.setInterpolator(new LinearInterpolator());
        loadingView.startAnimation(rotate);
    }

    private void registerDeviceCallback() {
        DeviceItem currentDev = WAApplication.appInstance.currentDevice;
        // With no current device, or no service for its uuid, nothing is requested and no step is
        // shown, so the screen keeps spinning.
        if (currentDev == null) {
            return;
        }
        DeviceService dev = DeviceServiceManager.getInstance().getService(currentDev.uuid);
        if (dev != null) {
            dev.getPDADeviceInfo(upnpCallback);
        }
    }

    private DataService.DataCallback addDeviceCallback = new DataService.DataCallback() {

        @Override
        public void onFailure(Exception error) {
            // A transport failure goes straight to the failed step, without posting through
            // mainHandler.
            AppLogger.error("IOT_SERVICE", logTag + "Getting result of sign-up is failed:" + error);
            ((LinkDeviceAddActivity) FragDirectIOTAddConfig.this.getActivity()).showStep(STEPLINK.LINK_IOT_ADD_FAILED);
        }

        @Override
        public void onSuccess(Object result) {
            // A null result returns without changing the step.
            if (null == result) {
                return;
            }

            ResponseData response = (ResponseData) result;
            // The response body is parsed as NormalCallBack, and only its code string decides the
            // outcome.
            NormalCallBack deviceCallBack = gson.fromJson(response.body, NormalCallBack.class);

            if (deviceCallBack == null || StringUtils.isEmpty(deviceCallBack.getCode())) {
                return;
            }
            // For example, code "0" posts the success step, while code "1" logs the message and
            // shows the failed step.
            if (deviceCallBack.getCode().equals("0")) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.info("IOT_SERVICE", logTag + "Getting result is successed, code == 0.");
                        ((LinkDeviceAddActivity) FragDirectIOTAddConfig.this.getActivity()).showStep(STEPLINK.LINK_IOT_ADD_SUCCESS);
                    }
                });
            } else {
                AppLogger.error("IOT_SERVICE", logTag + "Getting result is successed, but code is not 0. failed:" + deviceCallBack.getMessage());
                ((LinkDeviceAddActivity) FragDirectIOTAddConfig.this.getActivity()).showStep(STEPLINK.LINK_IOT_ADD_FAILED);
            }
        }
    };

    private ServiceCallback upnpCallback = new ServiceCallback() {
        @Override
        public void onSuccess(Map arg0) {
            AppLogger.info("IOT_SERVICE", logTag + "dlna success");
            // An empty argument map is logged as success but shows no step at all.
            if (arg0.size() == 0) {
                return;
            }
            ActionArgumentValue getDeviceInfo = (ActionArgumentValue) arg0.get(getDeviceInfoKey);
            String deviceInfo = (String) getDeviceInfo.getValue();
            ActionArgumentValue uudAction = (ActionArgumentValue) arg0.get(uuidKey);
            String uuid = (String) uudAction.getValue();
            ActionArgumentValue macAction = (ActionArgumentValue) arg0.get(macAddressKey);
            String macAddress = (String) macAction.getValue();
            // Only the GetDeviceInfo value is parsed; UUID and MacAddress are passed on as plain
            // strings.
            GetPDAdeviceInfoCallBack data = gson.fromJson(deviceInfo, GetPDAdeviceInfoCallBack.class);

            submitAddDevice(data, uuid, macAddress);
        }

        @Override
        public void onFailure(Throwable throwable) {
            AppLogger.info("IOT_SERVICE", logTag + "upnp getPDAdeviceInfo, failed:" + throwable);
            ((LinkDeviceAddActivity) FragDirectIOTAddConfig.this.getActivity()).showStep(STEPLINK.LINK_IOT_ADD_FAILED);
        }
    };

    // Registers the device with the IOT account, using the device name as the endpoint's friendly name.
    private void submitAddDevice(GetPDAdeviceInfoCallBack data, String uuid, String macAddress) {
        // Requires the parsed info to hold at least one endpoint; only the first one gets the
        // current device's Name as its friendly name.
        GetPDAdeviceInfoCallBack.EndpointsBean endpoint = (GetPDAdeviceInfoCallBack.EndpointsBean) data.getEndpoints().get(0);
        endpoint.setFriendlyName(WAApplication.appInstance.currentDevice.Name);

        // The same device Name is passed, with null as the fourth argument; the outcome arrives in
        // addDeviceCallback.
        IOTAccountManager.getInstance().registerDevice(uuid, macAddress, WAApplication.appInstance.currentDevice.Name,
                null, addDeviceCallback);
    }

    /**
     * Bound to the main Looper; its handleMessage adds nothing beyond the default Handler
     * behaviour.
     */
    Handler mainLooperHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };
}
