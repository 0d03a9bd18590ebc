/*
 * Failure screen shown when adding the device to the IOT account did not succeed, with retry and
 * skip buttons. Retry pops the fragment back stack. Skip picks the next setup step from the
 * current device's status: alexa_ver, tvs_ver and dueros_ver are checked in that order, each gated
 * by an AppConfig flag, then the Android O switch-network screen, and otherwise the activity
 * finishes. Each voice branch calls DuerosLoginManager.login. On the reply it posts to the
 * main-looper handler, which opens a ready screen in vlink_add_frame (or hands off to a helper),
 * marked as logged in when the reply's msg is "login".
 */
package com.galsaza.view.iotaccountcontrol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.dueros.login.DuerosLoginManager;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragDuerosReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TencentTVSDataInfo;
import com.galsaza.view.pagesmsccontent.tencent_tvs.view.TencentTVSReadyInfoHelper;

public class FragDirectIOTAddFailed extends FragDirectLinkBase {

    private View rootView = null;
    private Button retryButton;
    private Button skipButton;

    /**
     * Bound to the main Looper, so posted runnables run on the UI thread whichever thread the
     * login callbacks arrive on.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once and reused, so the listeners are bound a single time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_iot_add_failed, null);
            initViews();
            bindListeners();
            initAndStart();
        }
        return rootView;
    }

    public void initViews() {
        setTitle(rootView, SkinResources.getString("ALMOST DONE"));
        setPrevVisible(rootView, false);
        setNextVisible(rootView, false);
        retryButton = (Button) rootView.findViewById(R.id.btn_retry);
        skipButton = (Button) rootView.findViewById(R.id.btn_skip);
    }

    public void bindListeners() {
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolveNextStep();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to whatever fragment transaction preceded this one on the activity's
                // back stack, so that screen can attempt the add again.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    public void initAndStart() {
        applyBaseStyle();

    }

    private void applyBaseStyle() {
        applyCommonStyle(rootView);
    }

    private void resolveNextStep() {
        // With no current device, the skip button does nothing.
        final DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
        if (deviceItem != null) {
            // Order decides the branch: a device reporting both alexa_ver and dueros_ver with both
            // flags enabled goes to loginAlexa. For example, an empty alexa_ver with a non-empty
            // tvs_ver and tvsEnabled true leads to loginTencentTvs.
            if (!StringUtils.isEmpty(WAApplication.appInstance.currentDevice.devStatus.alexa_ver) && config.AppConfig.alexaEnabled) {
                loginAlexa(deviceItem);
            } else if (!StringUtils.isEmpty(WAApplication.appInstance.currentDevice.devStatus.tvs_ver) && config.AppConfig.tvsEnabled) {
                loginTencentTvs(deviceItem);
            } else if (!StringUtils.isEmpty(WAApplication.appInstance.currentDevice.devStatus.dueros_ver) && config.AppConfig.duerosEnabled) {
                loginDueros(deviceItem);

            } else if (config.AppConfig.directLinkAndroidOEnabled && NetworkUtils2.isAndroidOOrAbove() == true) {
                ((LinkDeviceAddActivity) getActivity()).showFragment(new FragDirectSwitchNetwork_Android_O(), false);
            } else {
                // Otherwise setup ends by closing the activity.
                getActivity().finish();
            }
        }
    }

    // Login Amazon.
    private void loginAlexa(final DeviceItem deviceItem) {
        // The loading dialog is shown before the request and hidden first thing in both callbacks.
        WAApplication.appInstance.showLoading(getActivity(), true, null);
        DuerosLoginManager.login(deviceItem, "ALEXA", new DuerosLoginManager.DuerosLoginCallback() {

            @Override
            public void onSuccess(final DuerosLoginInfo loginInfo) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                if (mainHandler != null) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Any msg other than "login" or "not login" hides the dialog but opens
                            // no screen.
                            if (loginInfo.msg.equals("login")) {
                                showAlexaReadyInfo(deviceItem, true);
                            } else if (loginInfo.msg.equals("not login")) {
                                showAlexaReadyInfo(deviceItem, false);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int errorCode, Exception error) {
                // A failed login is treated as "not logged in": the ready screen still opens,
                // followed by a failure toast.
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                mainHandler.post(new Runnable() {

                    public void run() {
                        showAlexaReadyInfo(deviceItem, false);
                        WAApplication.appInstance.showToast(FragDirectIOTAddFailed.this.getActivity(), true, SkinResources.getString("adddevice_Fail"));
                    }
                });
            }
        });
    }

    private void showAlexaReadyInfo(DeviceItem deviceItem, boolean isLogin) {
        FragAmazonAlexaReadyInfo readyInfo = new FragAmazonAlexaReadyInfo();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = deviceItem;
        // frameId tells the ready fragment which container the setup flow uses.
        dataInfo.frameId = R.id.vlink_add_frame;
        readyInfo.setDataInfo(dataInfo);
        readyInfo.setLoggedIn(isLogin);
        readyInfo.setFromSetupFlow(true);
        ((LinkDeviceAddActivity) getActivity()).showFragment(readyInfo, false);
    }

    // Login Tencent TVS
    private void loginTencentTvs(final DeviceItem deviceItem) {
        // The request uses the app's current device, while the deviceItem parameter only goes to
        // the ready screen; no loading dialog is shown first, though both callbacks hide one.
        DuerosLoginManager.login(WAApplication.appInstance.currentDevice, "ALEXA", new DuerosLoginManager.DuerosLoginCallback() {

            @Override
            public void onSuccess(final DuerosLoginInfo info) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                // This check is false only when info is null, in which case nothing is posted.
                if (info instanceof DuerosLoginInfo) {
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                DuerosLoginInfo loginInfo = info;
                                // Any msg other than "login" opens the ready screen as not logged
                                // in.
                                boolean isSuccess = loginInfo.msg.equals("login");
                                showTencentTvsReadyInfo(deviceItem, isSuccess);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, final Exception error) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                // On failure only a toast appears, and the user stays on this failed screen.
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("content_Fail"));
            }

        });
    }

    private void showTencentTvsReadyInfo(DeviceItem deviceItem, boolean hasLogin) {
        TencentTVSDataInfo dataInfo = new TencentTVSDataInfo();
        dataInfo.setFromAddr(1);
        dataInfo.setDeviceItem(deviceItem);
        dataInfo.setFrameId(R.id.vlink_add_frame);

        // No fragment is shown here; the helper gets the activity, data and login flag, and
        // clickLogin drives what comes next.
        TencentTVSReadyInfoHelper readyInfoHelper = new TencentTVSReadyInfoHelper(getActivity(), dataInfo, hasLogin);
        readyInfoHelper.clickLogin();
    }

    // DUEROS VOICE
    private void loginDueros(final DeviceItem deviceItem) {
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("content_Please_wait"));
        if (mainHandler != null) {
            // Hide the progress dialog if no answer arrives within 20 seconds.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }, 20000);

            DuerosLoginManager.login(deviceItem, "ALEXA", new DuerosLoginManager.DuerosLoginCallback() {
                @Override
                public void onSuccess(final DuerosLoginInfo info) {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A msg of "login" marks the ready screen as logged in; any other
                                // value marks it as not logged in.
                                showDuerosReadyInfo(deviceItem, info.msg.equals("login"));
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int errorCode, Exception error) {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                    // On failure only a toast appears; no ready screen opens.
                    WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("adddevice_Fail"));
                }
            });
        }
    }

    private void showDuerosReadyInfo(DeviceItem deviceItem, boolean isLogin) {
        FragDuerosReadyInfo readyInfo = new FragDuerosReadyInfo();
        DuerosDataInfo dataInfo = new DuerosDataInfo(1);
        dataInfo.deviceItem = deviceItem;
        dataInfo.frameId = R.id.vlink_add_frame;
        readyInfo.setDataInfo(dataInfo);
        readyInfo.setLoggedIn(isLogin);
        // The posted runnable may run after the fragment has detached; then getActivity is null
        // and no screen is shown.
        if(getActivity() != null) {
            ((LinkDeviceAddActivity) getActivity()).showFragment(readyInfo, false);
        }
    }
}
