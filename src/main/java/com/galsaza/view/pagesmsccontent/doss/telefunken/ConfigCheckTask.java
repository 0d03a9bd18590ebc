/*
 * Runs two seconds after the device was told to join a router and checks whether the phone is
 * already on that router's network. If it is, a success toast ends the flow. If not, it shows a
 * wait message naming the SSID. Three seconds later it passes the same access point and password
 * to ConfigRetryTask, which starts switch polling.
 */
package com.galsaza.view.pagesmsccontent.doss.telefunken;

import com.zalsabex.SkinResources;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.utils.ContextHelper;
import com.galsaza.utils.SsidUtils;

class ConfigCheckTask implements Runnable {
    final FragEasyLinkConnectNetwork_Telefunken owner;
    final ApInfo info;
    final String password;
    ConfigCheckTask(FragEasyLinkConnectNetwork_Telefunken fragment, ApInfo apInfo, String s) {
        owner = fragment;
        info = apInfo;
        password = s;
    }

    @Override
    public void run() {
        // A detached fragment has no activity to show messages in, so the check is dropped.
        if (owner.getActivity() == null) {
            return;
        }
        String ssid = SsidUtils.decode(info.ssid);

        boolean succ = ContextHelper.isConnectedTo(WAApplication.appInstance, ssid);
        if (succ) {
            String strSucc = SkinResources.getString("Configure Successfully");
            WAApplication.appInstance.showToast(owner.getActivity(), true, strSucc);
        } else {
            String strSwitch = SkinResources.getString("Going on making Wi-Fi switched to");
            String message = strSwitch + "\n" + ssid + ", " + SkinResources.getString("adddevice_Please_wait");
            WAApplication.appInstance.showLoading(owner.hostActivity, true, message);
            owner.uiHandler.postDelayed(new ConfigRetryTask(this), 3000);
        }
    }

}
