/*
 * Settings screen for one speaker: it shows the device name and Alexa sign-in state, and offers
 * rename, factory reset and Alexa sign-in or sign-out. onCreateView inflates the layout, binds
 * views, wires clicks and fills the name. onResume asks the Alexa service for login status; its
 * callback sets loggedIn and posts a message to uiHandler, which relabels the sign button and
 * content text. Tapping the sign button reads loggedIn to choose logout, which swaps in the
 * ready-info fragment, or login, which adds the login fragment when the profile is complete.
 * Factory reset calls the device action, then polls the device on a Timer before closing the
 * activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.settinginfo.dossoraf;

import com.galsaza.service.DeviceManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.alexa.AlexaAccountService;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaAuthCode;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.dialog.ConfirmDialog;
import com.galsaza.view.dialog.ListDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaLogin;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.model.PickItem;

import com.zalsabex.SkinResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fragment hosted in the easylink back-navigation base; it handles its own clicks through onClick.
 */
public class DevSettingDossOraFrag extends FragEasyLinkBackBase implements View.OnClickListener {

    /**
     * Set in onCreateView before initViews runs, because every findViewById call in initViews goes
     * through it.
     */
    private View rootView = null;
    private Button backButton;
    private TextView titleView;

    private RelativeLayout devSettingLayout;
    private TextView nameView;
    private ImageView writeNameImage,settingImage;
    private TextView contentView,signOutView,resetView;
    private DeviceItem    deviceItem;
    /**
     * Written by the status callbacks and read by onClick. It starts false, so a tap before the
     * status check returns starts a login.
     */
    private boolean              loggedIn        = false;
    /**
     * Taken from the application at field initialisation, so it does not depend on the fragment
     * being attached; used for the rename dialog's title colour.
     */
    private Resources            resources       = WAApplication.appInstance.getResources();
    // what: 1 = signed in to Alexa, 0 = not signed in
    private Handler uiHandler = new Handler() {

        // The no-argument Handler constructor binds to the Looper of the thread that builds the
        // fragment, so these label changes run there and not on the service callback's thread.
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    signOutView.setText(SkinResources.getString("alexa_Sign_Out").toUpperCase());
                    contentView.setText(String.format( SkinResources.getString(WAApplication.appInstance, 0,"doss_dev_setting_content_001"),""));
                    break;
                case 0:
                    signOutView.setText(SkinResources.getString("fabriq_txt_053"));
                    contentView.setText(SkinResources.getString("doss_dev_setting_content_002"));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows the shared loading dialog, then starts the status query. The dialog is hidden by
     * either callback or by the fallback runnable, whichever comes first.
     */
    private void checkAlexaStatus() {
        String loading = SkinResources.getString("content_Please_wait");
        WAApplication.appInstance.showLoading(getActivity(), true, loading);

        if (uiHandler == null) return;
        // Hide the progress dialog if no answer arrives in time.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        }, 20000);

        // The "ALEXA" argument is passed as the account type to query for this device.
        AlexaAccountService.checkLoginStatus(deviceItem, "ALEXA", new AlexaAccountService.AlexaAccountCallback() {
            @Override
            public void onSuccess(AlexaAuthCode authCode) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);

                if (uiHandler == null) return;

                Message msg = Message.obtain();
                // Message.obtain returns a cleared message whose what is 0. So a status that is
                // neither "login" nor "not login" sends what 0 and shows the signed-out labels,
                // while loggedIn keeps its previous value.
                if (authCode.status.equals("login")) {
                    msg.what = 1;
                    loggedIn = true;
                } else if (authCode.status.equals("not login")) {
                    msg.what = 0;
                    loggedIn = false;
                }
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onFailed(int code, Exception ex) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                // Any failure is treated as not signed in, so the next tap on the sign button
                // starts a login.
                loggedIn = false;
                Message msg = Message.obtain();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }

        });

    }

    /**
     * Builds a pick list of preset names with the current name first and preselected, then shows
     * it in a ListDialog.
     */
    private void showRenameDialog() {
        String title;
        String name;

        if (deviceItem == null) {
            return;
        }

        // A device with an empty Name is listed under its ssidName instead.
        name = deviceItem.Name;
        if (TextUtils.isEmpty(name)) {
            name = deviceItem.ssidName;
        }

        // Each array entry is a key that is resolved through SkinResources. Entries that resolve
        // to the current name are skipped so it appears only once. Example: presets "Kitchen",
        // "Bedroom" and a current name "Kitchen" give "Bedroom" only, then "Kitchen" is inserted
        // at the front.
        String[] arr = SkinResources.getStringArray("devicemanage_devicerename_list_002");
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < arr.length; i++) {
            if (!SkinResources.getString(arr[i]).equals(name)) {
                list.add(SkinResources.getString(arr[i]));
            }
        }

        // Plain String.compareTo order, which is case-sensitive, so uppercase initials sort before
        // lowercase ones.
        Collections.sort(list, new Comparator<String>()
        {
            public int compare(String s1, String s2)
            {
                return s1.compareTo(s2);
            }
        });

        // The current name always comes first.
        list.add(0, name);
        title = SkinResources.getString("Name_your_speaker");

        List<PickItem> list_item = new ArrayList<PickItem>();
        // Only index 0, the current name, is created with the selected flag true.
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                PickItem item = new PickItem(list.get(i), true);
                list_item.add(item);
            } else {
                PickItem item = new PickItem(list.get(i), false);
                list_item.add(item);
            }
        }

        ListDialog dialog = new ListDialog(getActivity(), list_item);
        dialog.setCurrentItem(name);
        dialog.setTitleText(title);
        dialog.setConfirmText(SkinResources.getString("content_Confirm"));
        dialog.setTitleColor(resources.getColor(R.color.gray));

        dialog.setListener(new ListDialog.ListDialogListener() {
            @Override
            public void onSelected(final String name) {
                // The chosen name is shown in the header title after a 2-second delay on
                // uiHandler.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(name);
                    }
                }, 2000);

            }
        });

        dialog.show();
    }

    /**
     * Asks for confirmation; on confirm it starts the factory reset and leaves the loading dialog
     * up until the poll timer closes the screen.
     */
    private void showResetDialog() {

        final ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setButtons(SkinResources.getString("adddevice_Cancel").toUpperCase(),SkinResources.getString("devicelist_Done").toUpperCase());
        dialog.setMessage(SkinResources.getString( "Are you sure you want to restore this speaker to factory settings?"));
        dialog.setIcon(SkinResources.getDrawable("devicemanage_devicelist_fabriq_026"));

        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel(Dialog dialoged) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(Dialog dialoged) {

                dialog.dismiss();

                WAApplication waApp = WAApplication.appInstance;

                // The reset targets the application's currentDevice as read at confirm time, not
                // the deviceItem field; if none is set, the dialog just closes.
                DeviceItem item = waApp.currentDevice;
                if (item == null) {
                    return;
                }
                // The uuid is captured before the asynchronous call so that the poll timer
                // refreshes the same device even if currentDevice changes.
                final String uuid = item.uuid;
                final String msg = SkinResources.getString("adddevice_Please_wait");
                waApp.showLoading(getActivity(), true, msg);

                DeviceActions.resetToFactory(item, new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        super.onSuccess(result);
                        // On success the loading dialog is not hidden here; the poll timer hides
                        // it on its third tick. Only failure hides it at once.
                        new DevicePollTimer(uuid).startPolling();
                    }

                    @Override
                    public void onFailure(Exception error) {
                        super.onFailure(error);
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                });

            }

        });

        dialog.show();
    }

    /**
     * Needs initViews to have run first, or these view fields are still null.
     */
    public void setListeners() {
        backButton.setOnClickListener(this);
        devSettingLayout.setOnClickListener(this);
        signOutView.setOnClickListener(this);
        resetView.setOnClickListener(this);

    }

    public void refresh() {
        updateViews();
    }

    /**
     * Binds every view field from rootView and sets initial labels. signOutView's label is later
     * replaced by uiHandler once the status arrives.
     */
    public void initViews() {

        // updateViews reads this field without a null check, so currentDevice must be set before
        // the fragment creates its views.
        deviceItem = WAApplication.appInstance.currentDevice;

        rootView.findViewById(R.id.vheader);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView  = (TextView) rootView.findViewById(R.id.vtitle);
        devSettingLayout = (RelativeLayout) rootView.findViewById(R.id.dev_setting_layoutB);
        nameView       = (TextView) rootView.findViewById(R.id.txt_dev_setting_dossora_name);
        writeNameImage = (ImageView) rootView.findViewById(R.id.img_write_name);
        settingImage   = (ImageView) rootView.findViewById(R.id.img_setting);
        contentView    = (TextView) rootView.findViewById(R.id.txt_dev_setting_dossora_content);
        signOutView    = (TextView) rootView.findViewById(R.id.vtxt_signOut);
        resetView      = (TextView) rootView.findViewById(R.id.vtxt_reset);

        nameView.setText(SkinResources.getString("adddevice_UH_OH_"));
        resetView.setText(SkinResources.getString("FACTORY RESET"));
        signOutView.setText(SkinResources.getString("LOG IN"));


    }

    /**
     * Sets the header title, the device name (Name, or ssidName when Name is empty) and the two
     * icon drawables.
     */
    public void updateViews() {
        titleView.setText(SkinResources.getString("DASHBOARD"));
        String name = deviceItem.Name;
        if (StringUtils.isEmpty(name)) {
            name = deviceItem.ssidName;
        }
        nameView.setText(name);
        Drawable drawableArrow = SkinResources.getDrawable(WAApplication.appInstance, 0,"deviceaddflow_connectprocess_fabriq_005");
        settingImage.setImageDrawable(drawableArrow);
        Drawable drawableShow = SkinResources.getDrawable(WAApplication.appInstance, 0,"devicemanage_devicelist_fabriq_024_default");
        writeNameImage.setImageDrawable(drawableShow);
    }

    /**
     * Routes taps by view id to close the activity, rename, reset, or sign in or out.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.vback:
                if (getActivity() == null) {
                    return;
                }
                getActivity().finish();
                break;
            case R.id.dev_setting_layoutB:
                showRenameDialog();
                break;
            case R.id.vtxt_reset:
                showResetDialog();
                break;
            case R.id.vtxt_signOut:
                // The same view signs out or signs in depending on the last known status in
                // loggedIn.
                if(loggedIn)
                   logOutAlexa(deviceItem);
                else
                   loginAlexa(deviceItem);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: inflate, bind views, attach listeners, then fill views, since each
        // step uses fields set by the one before.
        rootView = inflater.inflate(R.layout.dev_setting_dossora_frag, container, false);
        initViews();
        setListeners();
        refresh();
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        // The status is checked each time the fragment resumes, so the sign-button label follows
        // the account state whenever the screen comes back.
        checkAlexaStatus();
    }
    /**
     * Signs the device out of Alexa with the same loading dialog and 20-second fallback as the
     * status check, then swaps in the ready-info screen.
     */
    private void logOutAlexa(final DeviceItem device) {

        String loading = SkinResources.getString("content_Please_wait");
        WAApplication.appInstance.showLoading(getActivity(), true, loading);
        if (uiHandler == null) return;

        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        }, 20000);

        AlexaAccountService.logout(device, new ResultCallback() {

            @Override
            public void onSuccess(final Object result) {
                AppLogger.log("AMAZON-ALEXA", "alexaLogOut success");
                WAApplication.appInstance.showLoading(getActivity(), false, null);

                if (uiHandler == null) return;

                // The fragment swap is posted to uiHandler so that it runs on the handler's thread
                // and not on the service callback's thread.
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        // Replaces the vframe container with the ready-info fragment for this
                        // device. The cast assumes the host activity is a
                        // MusicContentPagersActivity, whose pager is then shown.
                        FragAmazonAlexaReadyInfo frag = new FragAmazonAlexaReadyInfo();
                        DataInfo info = new DataInfo();
                        info.deviceItem = device;
                        info.frameId = R.id.vframe;
                        frag.setDataInfo(info);
                        FragmentNavigator.replaceFragment(getActivity(), info.frameId, frag, false);
                        ((MusicContentPagersActivity) getActivity()).setPagerVisible(true);

                    }
                });
            }

            @Override
            public void onFailure(Exception error) {
                AppLogger.log("AMAZON-ALEXA", "alexaLogOut onFailure ");
                WAApplication.appInstance.showToast(getActivity(), true, "Code = -1002");
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        });
    }

    /**
     * No loading dialog here. It fetches the Alexa profile, then opens the login fragment or shows
     * a retry toast.
     */
    private void loginAlexa(DeviceItem device) {
        final DeviceItem item = device;
        AlexaAccountService.getAlexaProfile(item, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    return;
                }

                if (!(result instanceof AlexaProfileInfo)) {
                    return;
                }

                AlexaProfileInfo profile = (AlexaProfileInfo) result;
                if (profile == null) {
                    return;
                }

                // All four profile fields must be non-empty to open the login screen; otherwise
                // the same retry toast as a failure is shown.
                if (!TextUtils.isEmpty(profile.name)
                        && !TextUtils.isEmpty(profile.client_id)
                        && !TextUtils.isEmpty(profile.client_secert)
                        && !TextUtils.isEmpty(profile.url)) {
                    FragAmazonAlexaLogin frag = new FragAmazonAlexaLogin();
                    DataInfo info = new DataInfo();
                    info.deviceItem = item;
                    info.frameId = R.id.vframe;
                    frag.setDataInfo(info);
                    frag.setLinkDeviceMode(false);
                    frag.setProfileInfo(profile);
                    // The fragment is added, not replaced, so this fragment stays in the vframe
                    // container beneath the login screen.
                    FragmentNavigator.addFragment(getActivity(), R.id.vframe, frag, false);
                } else {
                    Toast.makeText(getActivity(),
                            SkinResources.getString("alexa_Time_out__please_retry"),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (getActivity() == null) {
                    return;
                }

                if (resources == null) {
                    return;
                }

                Toast.makeText(getActivity(),
                        SkinResources.getString("alexa_Time_out__please_retry"),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
     * Polls the device every 3 seconds after a factory reset; on the third tick
     * hides the progress dialog and closes the screen.
     */
    private final class DevicePollTimer extends Timer {
        /**
         * Identifies the device to refresh on each tick, captured when the reset was confirmed.
         */
        String uuid;
        /**
         * Counts ticks across runs of the TimerTask on the timer's thread.
         */
        AtomicInteger pollCount = new AtomicInteger(0);

        public DevicePollTimer(String uuid) {
            this.uuid = uuid;
        }

        /**
         * First run at once, then every 3000 ms. Trace: tick 1 at 0 s gives count 1 and a refresh;
         * tick 2 at 3 s gives count 2 and a refresh; tick 3 at 6 s gives count 3, which stops both
         * task and timer and closes the screen.
         */
        public void startPolling() {
            scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (pollCount.addAndGet(1) >= 3) {
                        // Inside the anonymous TimerTask, cancel() resolves to TimerTask.cancel().
                        // That stops further ticks of this task; the DevicePollTimer is cancelled
                        // too so its thread ends.
                        cancel();
                        DevicePollTimer.this.cancel();
                        // The fragment may have been detached during the 6 seconds; then
                        // getActivity is null, and the loading dialog and activity are left as
                        // they are.
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        WAApplication.appInstance.showLoading(activity, false, null);
                        activity.finish();
                    } else {
                        DeviceManager.getInstance().refreshDevice(uuid);
                    }
                }
            }, 0, 3000);
        }
    }
}
