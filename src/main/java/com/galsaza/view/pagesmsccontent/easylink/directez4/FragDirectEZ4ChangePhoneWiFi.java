package com.galsaza.view.pagesmsccontent.easylink.directez4;

import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.WiFiUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;

/**
 * The direct EZ4 setup's "put the phone back on the home network" page: the hotspot setup's own
 * page. Opened while connecting (the speaker not found yet), it goes back to the connecting page
 * to wait again once the phone is on the network picked; opened after success, it ends the setup
 * as that page does.
 */
public class FragDirectEZ4ChangePhoneWiFi extends FragDirectSwitchNetwork_Android_O {

    @Override
    public void onResume() {
        super.onResume();
        LinkDeviceAddActivity act = (LinkDeviceAddActivity) getActivity();
        if (act.getDeviceItem() == null && LinkDeviceAddActivity.selectedAp != null
                && SsidUtils.decode(LinkDeviceAddActivity.selectedAp.ssid).equals(WiFiUtils.getCurrentSsid())) {
            LinkDeviceAddActivity.restartWait = true;
            getParentFragmentManager().popBackStack();
        }
    }
}
