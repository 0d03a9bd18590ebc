/*
 * A settings page for the application's current device. It shows a list of rows (speaker name, an
 * optional Alexa account row, factory reset and an optional firmware row) and decides what a
 * tapped row does by comparing its title with localized strings. onCreate captures the device, and
 * onCreateView binds the views, builds the rows and then attaches the listeners. Renaming goes
 * through ListDialog, RenameCallback and RenameTask, which share this fragment's handler,
 * settingItems, adapter and titleText. A factory reset is confirmed in a dialog, sent through
 * DeviceActions, and then ResetPoller refreshes the device and closes the activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.settinginfo;

import com.galsaza.service.DeviceManager;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.firmware.FirmwareVersions;
import com.galsaza.action.alexa.AlexaAccountService;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.dialog.ConfirmDialog;
import com.galsaza.view.dialog.ListDialog;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaLogin;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.model.PickItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class FragFabriqDevSettingInfo extends FragEasyLinkBackBase
{
    // Polls the device every 3 seconds after a factory reset, then closes the page on the third run.
    private final class ResetPoller extends Timer
    {

        /**
         * Incremented on the Timer's background thread. The first two runs (at 0 and 3 seconds)
         * refresh the device, and the run that brings the count to 3 (at 6 seconds) stops polling.
         */
        AtomicInteger attempts;
        String uuid;

        public void startPolling()
        {
            scheduleAtFixedRate(new TimerTask() {

                public void run()
                {
                    if(attempts.addAndGet(1) >= 3)
                    {
                        // cancel() stops this TimerTask, and ResetPoller.this.cancel() ends the
                        // Timer thread, so no further runs happen.
                        cancel();
                        ResetPoller.this.cancel();
                        android.app.Activity activity = getActivity();
                        // If the fragment has been detached by then, the method returns without
                        // hiding the loading indicator or finishing anything.
                        if(activity == null)
                            return;
                        WAApplication.appInstance.showLoading(activity, false, null);
                        activity.finish();
                    } else
                    {
                        DeviceManager.getInstance().refreshDevice(uuid);
                    }
                }
            }, 0L, 3000L);
        }

        public ResetPoller(String deviceUuid)
        {
            attempts = new AtomicInteger(0);
            uuid = deviceUuid;
        }
    }


    private View rootView;
    private Resources resources;
    private DeviceItem device;
    /**
     * Created on the thread that builds the fragment. RenameCallback posts its delayed RenameTask
     * here, so the UI update runs on that thread.
     */
    Handler handler;
    private ListView settingList;
    /**
     * The order of this list is the order of the rows in the ListView. onItemClick indexes it by
     * row position, and RenameTask replaces entries in it.
     */
    List<SettingInfoItem> settingItems;
    SettingInfoAdapter adapter;
    TextView titleText;
    private Button backButton;

    public FragFabriqDevSettingInfo()
    {
        rootView = null;
        resources = WAApplication.appInstance.getResources();
        handler = new Handler();
        settingItems = new ArrayList<SettingInfoItem>();
        adapter = null;
    }

    /**
     * Appends rows to settingItems and does not clear it first. With no device the list is left
     * unchanged, and a device whose pendSlave is "slave" gets only the name row.
     */
    private void buildSettingItems()
    {
        if(settingItems == null)
            settingItems = new ArrayList<SettingInfoItem>();
        if(device == null)
            return;
        SettingInfoItem settinginfoitem = new SettingInfoItem();
        settinginfoitem.strTitle = SkinResources.getString("devicelist_Speaker_Name");
        String s1 = device.Name;
        String displayName = s1;
        // The name row falls back to the device's ssidName when Name is empty, matching the title
        // that bindViews shows.
        if(StringUtils.isEmpty(s1))
            displayName = device.ssidName;
        settinginfoitem.strContent = displayName;
        settinginfoitem.iTitleColor = resources.getColor(R.color.radionet_gray);
        settinginfoitem.iContentColor = resources.getColor(R.color.vol_gray);
        settingItems.add(settinginfoitem);
        if(device.pendSlave.equals("slave"))
            return;
        if(AppConfig.alexaEnabled)
        {
            settinginfoitem = new SettingInfoItem();
            settinginfoitem.strTitle = SkinResources.getString("Alexa_Account");
            settinginfoitem.strContent = "";
            settinginfoitem.iTitleColor = resources.getColor(R.color.radionet_gray);
            settingItems.add(settinginfoitem);
        }
        settinginfoitem = new SettingInfoItem();
        settinginfoitem.strTitle = SkinResources.getString("Factory_Reset");
        settinginfoitem.strContent = "";
        settinginfoitem.iTitleColor = resources.getColor(R.color.radionet_gray);
        settingItems.add(settinginfoitem);
        // The firmware row appears only when the update flag is 1 or the build is a backup, and
        // only if a firmware string exists. For example, if toDisplayVersion returns X and mcu_ver
        // is "7", the row content is the localized "Version", a space, then "X.7". With an empty
        // mcu_ver it is just X.
        if(device.devInfoExt.getVerUpdateFlag() == 1 || device.devStatus.isBuildBackup())
        {
            String firmware = device.devStatus.firmware;
            if(firmware != null)
            {
                s1 = FirmwareVersions.toDisplayVersion(firmware);
                String mcuVersion = device.devStatus.mcu_ver;
                String mcuSuffix = "";
                if(!StringUtils.isEmpty(mcuVersion))
                    mcuSuffix = (new StringBuilder()).append(".").append(mcuVersion).toString();
                SettingInfoItem firmwareItem = new SettingInfoItem();
                firmwareItem.strTitle = SkinResources.getString("Firmware_Update");
                firmwareItem.strContent = (new StringBuilder()).append(SkinResources.getString("Version")).append(" ").append(s1).append(mcuSuffix).toString();
                firmwareItem.iTitleColor = resources.getColor(R.color.radionet_gray);
                settingItems.add(firmwareItem);
            }
        }
    }

    private void finishActivity()
    {
        if(getActivity() == null)
        {
            return;
        } else
        {
            getActivity().finish();
            return;
        }
    }

    private void showAlexaLogin(final DeviceItem deviceitem)
    {
        // Fetches the Alexa profile for this device. On success, the login fragment is pushed into
        // R.id.vframe only if name, client_id, client_secert and url are all non-empty. An empty
        // field shows the same retry toast as a failure, and a null or non-AlexaProfileInfo result
        // is ignored silently.
        AlexaAccountService.getAlexaProfile(deviceitem, new ResultCallback() {

            public void onFailure(Exception exception)
            {
                Toast.makeText(getActivity(), SkinResources.getString("alexa_Time_out__please_retry"), Toast.LENGTH_SHORT).show();
            }

            public void onSuccess(Object result)
            {
                if(result == null)
                    return;
                if(!(result instanceof AlexaProfileInfo))
                    return;
                AlexaProfileInfo profileinfo = (AlexaProfileInfo)result;
                if(profileinfo == null)
                    return;
                if(!TextUtils.isEmpty(profileinfo.name) && !TextUtils.isEmpty(profileinfo.client_id) && !TextUtils.isEmpty(profileinfo.client_secert) && !TextUtils.isEmpty(profileinfo.url))
                {
                    FragAmazonAlexaLogin login = new FragAmazonAlexaLogin();
                    DataInfo datainfo = new DataInfo();
                    datainfo.deviceItem = deviceitem;
                    datainfo.frameId = R.id.vframe;
                    login.setDataInfo(datainfo);
                    login.setLinkDeviceMode(false);
                    login.setProfileInfo(profileinfo);
                    FragmentNavigator.addFragment(getActivity(), R.id.vframe, login, false);
                    return;
                } else
                {
                    Toast.makeText(getActivity(), SkinResources.getString("alexa_Time_out__please_retry"), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });
    }

    private void showFactoryResetDialog()
    {
        // This dialog runs the reset on the application's currentDevice read at confirm time, not
        // on the device field captured in onCreate.
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setButtons(SkinResources.getString("adddevice_Cancel").toUpperCase(), SkinResources.getString("devicelist_Done").toUpperCase());
        confirmDialog.setMessage(SkinResources.getString("Are you sure you want to restore this speaker to factory settings?"));
        confirmDialog.setIcon(SkinResources.getDrawableId("devicemanage_devicelist_fabriq_026"));
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {

            public void onCancel(Dialog dialog)
            {
                confirmDialog.dismiss();
            }

            public void onConfirm(Dialog dialog)
            {
                confirmDialog.dismiss();
                WAApplication application = WAApplication.appInstance;
                DeviceItem deviceitem = application.currentDevice;
                if(deviceitem == null)
                {
                    return;
                } else
                {
                    // The uuid is copied before the asynchronous reset so that ResetPoller
                    // refreshes the device that was reset.
                    final String uuid = deviceitem.uuid;
                    // The loading indicator shown here stays up until the reset fails or the
                    // poller's final run hides it.
                    application.showLoading(getActivity(), true, SkinResources.getString("adddevice_Please_wait"));
                    DeviceActions.resetToFactory(deviceitem, new ResultCallback() {

                        public void onFailure(Exception exception)
                        {
                            super.onFailure(exception);
                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                        }

                        public void onSuccess(Object result)
                        {
                            super.onSuccess(result);
                            (new ResetPoller(uuid)).startPolling();
                        }
                    });
                    return;
                }
            }
        });
        confirmDialog.show();
    }

    private void showRenameDialog(final SettingInfoItem settingItem)
    {
        // Builds the choices from the preset name keys in the skin string array. It leaves out the
        // current name, sorts the rest, then puts the current name first and preselected. For
        // example, presets Office, Bedroom and Kitchen with current name Office give [Office,
        // Bedroom, Kitchen] with Office checked. A custom current name is still placed first.
        if(device == null)
            return;
        final String mName = device.Name;
        String currentName = mName;
        if(TextUtils.isEmpty(mName))
            currentName = device.ssidName;
        final String names[] = SkinResources.getStringArray("devicemanage_devicerename_list_002");
        List list = new ArrayList();
        for(int i = 0; i < names.length; i++)
            if(!SkinResources.getString(names[i]).equals(currentName))
                list.add(SkinResources.getString(names[i]));

        // compareTo orders by character code, so the sort is case-sensitive and uppercase letters
        // come before lowercase.
        Collections.sort(list, new Comparator<String>() {

            public int compare(String s1, String s2)
            {
                return s1.compareTo(s2);
            }
        });
        list.add(0, currentName);
        List<PickItem> pickItems = new ArrayList<PickItem>();
        for(int j = 0; j < list.size(); j++)
            if(j == 0)
                pickItems.add(new PickItem((String)list.get(j), true));
            else
                pickItems.add(new PickItem((String)list.get(j), false));

        final ListDialog dialog = new ListDialog(getActivity(), pickItems);
        dialog.setCurrentItem(currentName);
        dialog.setTitleText(SkinResources.getString("Name_your_speaker"));
        dialog.setConfirmText(SkinResources.getString("content_Confirm"));
        dialog.setItemTextColor(resources.getColor(R.color.gray));
        // The picked name goes to RenameCallback, which updates the title and this row after a
        // delay. Nothing here sends the new name to the device.
        dialog.setListener(new RenameCallback(this, settingItem));
        dialog.show();
    }

    public void bindListeners()
    {
        // bindViews sets no views when the device is missing.
        if(backButton == null || adapter == null)
            return;
        backButton.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                if(getActivity() == null)
                {
                    return;
                } else
                {
                    getActivity().finish();
                    return;
                }
            }
        });
        adapter.setOnItemClickListener(new com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.settinginfo.SettingInfoAdapter.ItemClickListener() {

            public void onItemClick(int position)
            {
                // The position indexes settingItems, which is the list given to the adapter. The
                // titles compared below must be built from the same skin strings that
                // buildSettingItems used, or a tap does nothing.
                SettingInfoItem settinginfoitem = settingItems.get(position);
                if(settinginfoitem.strTitle.equals(SkinResources.getString("devicelist_Speaker_Name")))
                {
                    showRenameDialog(settinginfoitem);
                } else
                {
                    if(settinginfoitem.strTitle.equals(SkinResources.getString("Alexa_Account")))
                    {
                        showAlexaLogin(device);
                        return;
                    }
                    if(settinginfoitem.strTitle.equals(SkinResources.getString("Factory_Reset")))
                    {
                        showFactoryResetDialog();
                        return;
                    }
                    if(settinginfoitem.strTitle.equals(SkinResources.getString("Firmware_Update")))
                    {
                        // Tapping the firmware row only closes the activity.
                        finishActivity();
                        return;
                    }
                }
            }
        });
    }

    public void bindViews()
    {
        // Without a device, no views are looked up and adapter stays null. This is why
        // bindListeners returns early.
        if(device == null)
            return;
        rootView.findViewById(R.id.vheader);
        backButton = (Button)rootView.findViewById(R.id.vback);
        Button button = (Button)rootView.findViewById(R.id.vmore);
        titleText = (TextView)rootView.findViewById(R.id.vtitle);
        settingList = (ListView)rootView.findViewById(R.id.vlist);
        String displayName = device.Name;
        if(StringUtils.isEmpty(displayName))
            displayName = device.ssidName;
        titleText.setText(displayName);
        adapter = new SettingInfoAdapter(getActivity());
        // The adapter is created before buildSettingItems fills the list, and it is given that
        // same list object. Later changes to settingItems show up after notifyDataSetChanged.
        buildSettingItems();
        adapter.setItems(settingItems);
        settingList.setAdapter(adapter);
    }

    public void init()
    {
    }

    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // The device is captured once here. Later changes to currentDevice are not seen by the
        // name rows or the Alexa row.
        device = WAApplication.appInstance.currentDevice;
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        if(rootView == null)
            rootView = layoutinflater.inflate(R.layout.frag_fabriq_dev_setting_info, null);
        // bindViews must run before bindListeners, because the listeners are attached to
        // backButton and adapter, which bindViews creates.
        bindViews();
        bindListeners();
        init();
        return rootView;
    }

    public void onDestroy()
    {
        super.onDestroy();
    }
}
