/*
 * SwitchPollTask posts this one second after the phone reached the router and the device was
 * listed there again. It hides the loading indicator and hands the password and device to the host
 * activity. It then stops polling and either opens alias setup or reloads the Wi-Fi list.
 */
package com.galsaza.view.pagesmsccontent.doss.telefunken;

import android.content.Intent;

import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

class DeviceFoundTask implements Runnable {
    final SwitchPollTask parent;
    final DeviceItem device;
    DeviceFoundTask(SwitchPollTask poll, DeviceItem item) {
        parent = poll;
        device = item;
    }

    @Override
    public void run() {
        AppLogger.info("EZLINK", "FragEasySpeakerWirelesses device = " + device.ssidName);
        WAApplication.appInstance.showLoading(
                parent.owner.getActivity(), false, null);
        // Everything below, including cancelling the poll timer, runs only when the host is a
        // LinkDeviceAddActivity; with any other host the polling keeps going.
        if (parent.owner.getActivity() != null &&
                parent.owner.getActivity() instanceof LinkDeviceAddActivity) {
            ((LinkDeviceAddActivity)parent.owner.getActivity()).setWifiPassword(parent.password);
            ((LinkDeviceAddActivity)parent.owner.getActivity()).setLinkedDevice(device);
            // Got the device, polling is no longer needed
            parent.timer.cancel();
            DeviceItem selectedDevice = WAApplication.appInstance.currentDevice;

            // A name equal to the SSID, or a blank name, counts as never set, so the user is sent
            // to choose an alias and this flow's activity is closed.
            if (selectedDevice.ssidName.equals(selectedDevice.Name) || (selectedDevice.Name.trim().length() == 0)) {
                parent.owner.startActivity(new Intent(parent.owner.getActivity(), AliasSettingActivity.class));
                parent.owner.getActivity().finish();
            } else {
                parent.owner.loadWifiList();
            }

        }
    }
}
