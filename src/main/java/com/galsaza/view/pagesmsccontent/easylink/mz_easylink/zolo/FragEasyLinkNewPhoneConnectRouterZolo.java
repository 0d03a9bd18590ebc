package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.ContextHelper;
import com.galsaza.utils.SsidUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.zalsabex.SkinResources;

/**
 * The speaker has joined the router: the phone is to join it too. The page names the network
 * (its button opens the phone's Wi-Fi settings) and, once the phone is on it and the speaker turns up
 * at the address it reported (linkData), moves on to the success step.
 */
public class FragEasyLinkNewPhoneConnectRouterZolo extends FragEasyLinkBackBase {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String deviceIp;
    private ApInfo apItem;
    private View rootView;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
            if (activity == null || apItem == null) return;
            if (ContextHelper.isConnectedTo(activity, SsidUtils.decode(apItem.ssid))) {
                DeviceManager.getInstance().refreshDevices();
                DeviceItem device = DeviceManager.getInstance().findByIp(deviceIp);
                if (device != null) {
                    activity.setLinkedDevice(device);
                    LinkDeviceAddActivity.linkSuccess = true;
                    activity.showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SUCCESS);
                    return;
                }
            }
            handler.postDelayed(this, 2000);
        }
    };

    /** The speaker's address on the router's network. */
    public void setLinkData(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    /** The router's network, which the phone is to join. */
    public void setApItem(ApInfo apItem) {
        this.apItem = apItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_phone_connect_router, null);
        }
        setTitle(rootView, SkinResources.getString("adddevice_Please_wait").toUpperCase());
        TextView notice = rootView.findViewById(R.id.tv_wifi_notice);
        String ssid = apItem == null ? "" : SsidUtils.decode(apItem.ssid);
        notice.setText(String.format(SkinResources.getString("Please connect your phone to %s"), ssid));
        TextView settings = rootView.findViewById(R.id.btn_set_wifi);
        settings.setText(SkinResources.getString("Change to Different Wi-Fi"));
        settings.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)));
        applyCommonStyle(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.post(check);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(check);
    }
}
