/*
 * Shows a switch that turns a device's HDMI mode on or off and keeps it in step with what the
 * device reports. On resume the fragment subscribes to EventBus and sends a query over the current
 * device's channel, and onEQStatusChanged applies the reported value to hdmiOn and to the switch.
 * A tap sends the opposite of hdmiOn as a set command; if there is no service or channel, the
 * switch is put back to hdmiOn. onPause drops the subscription, so replies are handled only while
 * the fragment is resumed.
 */
package com.galsaza.view.pagesmsccontent;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.view.custom_view.TitleTextView;
import com.galsaza.view.pagesdevcenter.equalizersettings.command.EqualizerCommand;
import com.galsaza.view.pagesdevcenter.equalizersettings.model.MCUCmdCallbackStatus;

import com.device.net.channel.DeviceChannel;

import config.ThemeColors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HDMIControlFragment extends Fragment
{
    private Switch hdmiSwitch;
    private View rootView = null;
    private DeviceItem deviceItem = null;
    private View headerView;
    private Button backButton;
    private TitleTextView titleView;
    /**
     * Last HDMI state the device confirmed, set only in onEQStatusChanged; taps send the opposite
     * of it and failed sends restore the switch to it.
     */
    private boolean hdmiOn = false;

    private void setListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null)
                    getActivity().finish();
            }
        });

        // The Switch has already toggled itself when this runs, and it stays in that position
        // until a device reply or a failed send corrects it.
        hdmiSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: hdmiOn false sends 1 to turn HDMI on, and hdmiOn true sends 0 to turn
                // it off.
                if(hdmiOn == false)
                {
                    sendHdmiMode(1);
                 }else{
                    sendHdmiMode(0);
                }
            }
        });
    }

    /**
     * Views are looked up in the inflated rootView, so this must run after inflation and before
     * applyTheme and setListeners, which use these fields.
     */
    private void findViews() {
        headerView = rootView.findViewById(R.id.vheader);
        backButton = (Button) headerView.findViewById(R.id.vback);
        titleView = (TitleTextView) headerView.findViewById(R.id.vtitle);
        hdmiSwitch = (Switch) rootView.findViewById(R.id.onOff);

        String display = "";
        display =  SkinResources.getString("");
        titleView.setText(display);


    }

    private void applyTheme()
    {
        if(headerView != null) {
            headerView.setBackgroundColor(ThemeColors.headerBgColor);
        }
        titleView.setTextColor(ThemeColors.titleColor);

        applySwitchTheme();

    }

    private void applySwitchTheme()
    {
        if(hdmiSwitch == null) {
            return;
        }

        hdmiSwitch.setBackground(null);

        int statusColor = ThemeColors.textColorPrimary;
        Drawable track = null;

        hdmiSwitch.setThumbResource(R.drawable.global_switch_thumb);

        // Track tinted with the switch track color and the primary text color
        Drawable trackBase = SkinResources.getDrawable(WAApplication.appInstance, 0, "global_switch_track");

        track = SkinResources.tintDrawable(trackBase, SkinResources.createColorStateList(ThemeColors.disabledColor, statusColor));
        // The track is replaced only when tinting returns a drawable; otherwise the switch keeps
        // its default track.
        if (track != null) {
            hdmiSwitch.setTrackDrawable(track);
        }
    }

    /**
     * value is 1 for on and 0 for off, as the switch listener chooses it; hdmiOn is not changed
     * here but only when the device reports back.
     */
    private void sendHdmiMode(int value)
    {
        DeviceService deviceService = DeviceServiceManager.getInstance().getService(deviceItem.uuid);
        // Nothing can be sent without a service or channel, so the switch is reset to the last
        // confirmed state, which undoes the toggle the tap made.
        if(deviceService == null) {
            hdmiSwitch.setChecked(hdmiOn);
            return;
        }

        DeviceChannel channel = deviceService.getChannel();
        if(channel == null) {
            hdmiSwitch.setChecked(hdmiOn);
            return;
        }

        channel.send(EqualizerCommand.buildSetHdmiCommand(value));
        AppLogger.log("MUZO-UI","HDMIControlFragmentHDMI send set value=" + value);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read on every call, so the fragment targets whichever device is current even when the
        // cached view is returned.
        deviceItem = WAApplication.appInstance.currentDevice;

        // The view is built once and reused, so finding views, theming and attaching listeners
        // happen only on the first call.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.frag_hdmi_control, null);
            findViews();
            applyTheme();
            setListeners();
        }

        return rootView;
    }

    /**
     * Delivered on the main thread, so the switch can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEQStatusChanged(MCUCmdCallbackStatus status) {
        // The loading indicator is hidden for every event, before the device and key filters run.
        WAApplication.appInstance.showLoading(getActivity(), false, null);
        String cmd = status.getKey();
        String uuid = status.getUuid();

        // Replies that belong to other devices are ignored.
        if(!deviceItem.uuid.equals(uuid)) {
            return;
        }

        if (cmd.equals("MCU+PAS+HDM+")) {
            int hdmi = status.getValue();
            AppLogger.log("MUZO-UI","HDMIControlFragmentHDMI mode=" + hdmi);
            // Only 0 and 1 are applied; any other value leaves hdmiOn and the switch unchanged.
            switch (hdmi) {
                case 0:
                    hdmiOn = false;
                    hdmiSwitch.setChecked(false);
                    break;
                case 1:
                    hdmiOn = true;
                    hdmiSwitch.setChecked(true);
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The subscriber is registered before the query is sent, so the reply to that query can be
        // received.
        EventBus.getDefault().register(this);
        // Without a service or channel the query is skipped and the switch keeps its current
        // state.
        DeviceService deviceService = DeviceServiceManager.getInstance().getService(deviceItem.uuid);
        if(deviceService == null) {
            return;
        }
        DeviceChannel channel = deviceService.getChannel();
        if(channel == null) {
            return;
        }
        AppLogger.log("MUZO-UI","HDMIControlFragmentHDMI send get");
        channel.send(EqualizerCommand.buildGetHdmiCommand());
    }
}
