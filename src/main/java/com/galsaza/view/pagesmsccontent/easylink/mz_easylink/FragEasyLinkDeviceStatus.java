package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.zalsabex.SkinResources;

/**
 * Step shown once a speaker has picked up the network: it tells the user the speaker is joining
 * and which address it reported, while the step before it waits for the speaker to come online.
 */
public class FragEasyLinkDeviceStatus extends FragEasyLinkBackBase {

    protected String deviceIp;
    protected String deviceUuid;
    protected View rootView;

    public void setDeviceIp(String ip) {
        deviceIp = ip;
    }

    public void setDeviceUuid(String uuid) {
        deviceUuid = uuid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_link_device_status, null);
        setupStepListeners(rootView);
        setTitle(rootView, SkinResources.getString("adddevice_Please_wait"));
        setPrevText(rootView, SkinResources.getString("adddevice_Cancel"));
        setNextVisibleFlag(rootView, false);
        ((TextView) rootView.findViewById(R.id.txt_device_status))
                .setText(SkinResources.getString("adddevice_Connecting___") + " " + deviceIp);
        return rootView;
    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
        ((LinkDeviceAddActivity) getActivity()).exitLink();
    }
}
