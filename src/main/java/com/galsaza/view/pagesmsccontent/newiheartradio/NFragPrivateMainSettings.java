/*
 * Shows the iHeartRadio settings list for a signed-in account and acts on taps: the logged-in row
 * asks to log out, and other rows open the explicit-content page or the terms and privacy pages in
 * a browser app. The caller must pass the rows in through setItems before the view is built,
 * because initViews hands them to the adapter only once. Logging out shows a loading indicator,
 * arms a 20-second timeout on the inherited handler, and calls the action manager with either the
 * alarm device or the current device. The callback cancels that timeout and hides the indicator.
 * On success it refreshes the host activity and opens NFragTabIndexPage. The shared flag
 * IHeartRadioUrls.loggingOut is set before the call and, in this class, cleared only on failure.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.iheartradio.IHeartRadioAccountManager;
import com.galsaza.action.iheartradio.IHeartRadioActionManager;
import com.galsaza.action.iheartradio.api.IHeartRadioUrls;
import com.galsaza.adapter.iheartradio.PrivateSettingsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.IHeartRadioLogoutResult;
import com.galsaza.model.newiheartradio.SettingItem;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dialog.AlertDialog2;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioBase;
import config.ThemeColors;

import java.util.List;

public class NFragPrivateMainSettings extends IHeartRadioBase {
    private View rootView = null;
    private PTRListView listView3;
    private Button backButton;
    private TextView titleView;
    private Button moreButton;

    private PrivateSettingsAdapter adapter;
    private List<SettingItem> items;

    /**
     * Holds the logout confirmation dialog so that a new one can replace a visible old one, and so
     * it can be closed when popups are cleared or the fragment is destroyed.
     */
    private AlertDialog2 dialog2 = null;

    /**
     * Posted 20 seconds after a logout starts and only hides the loading indicator; both logout
     * callbacks and onDestroy remove it, so it does not fire after a result has already arrived.
     */
    private final Runnable logoutTimeout = new Runnable() {
        @Override
        public void run() {
            WAApplication.appInstance.showLoading(getActivity(), false, null);

        }
    };



    private void logout() {
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Logging_out___"));

        // Hide the progress dialog if logout does not return in time
        handler.postDelayed(logoutTimeout, 20000);


        // In alarm mode the logout targets the alarm device rather than the currently selected
        // one.
        DeviceItem device = null;
        if (isAlarmMode) {
            device = WAApplication.appInstance.alarmDevice;
        } else {
            device = WAApplication.appInstance.currentDevice;
        }

        // The call returns at once; the outcome arrives later through logoutCallback.
        IHeartRadioActionManager.getInstance().logout(device, "iHeartRadio", logoutCallback);
    }

    private IHeartRadioActionManager.LogoutCallback logoutCallback = new IHeartRadioActionManager.LogoutCallback() {
        @Override
        public void onSuccess(IHeartRadioLogoutResult result) {
            // The result has arrived, so the pending timeout is cancelled before the indicator is
            // hidden.
            if (handler != null) {
                handler.removeCallbacks(logoutTimeout);
            }
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            // With no handler the navigation below cannot be scheduled, so the success case ends
            // after hiding the indicator.
            if (handler == null) {
                return;
            }
            // The navigation is posted to the handler, so it runs on that handler's thread after
            // this callback returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The fragment may be detached by the time the post runs; with no activity
                    // there is nothing to refresh or navigate.
                    if (getActivity() == null) {
                        return;
                    }
                    // A tab host rebuilds its tabs to reflect the logout, while the alarm music
                    // picker closes the page.
                    if(getActivity() instanceof MusicContentPagersActivity){
                        ((MusicContentPagersActivity)getActivity()).refreshTabs();
                    }else if(getActivity() instanceof AlarmMusicSelectActivity){
                        ((AlarmMusicSelectActivity)getActivity()).exitPage();
                    }

                    // The index page with the sign-up and log-in buttons is then added to the same
                    // container, reusing this fragment's itemInfo.
                    IHeartRadioBase frag = new NFragTabIndexPage();
                    frag.setItemInfo(itemInfo);
                    FragmentNavigator.addFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), frag, false);
                }
            });
        }

        @Override
        public void onFailure(Throwable throwable) {
            if (handler != null) {
                handler.removeCallbacks(logoutTimeout);
            }
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Log_out_failed"));
            // Clears the flag that onConfirm set, since the logout did not complete.
            IHeartRadioUrls.loggingOut = false;
        }
    };

    /**
     * Opens the explicit-content page, gives it a reference back to this fragment, and marks it
     * visible before it replaces the content of this fragment's container.
     */
    private void showExplicitContent() {
        NFragExplicitContent frag = new NFragExplicitContent();
        frag.setSettingsFragment(this);
        frag.onVisibleChanged(true);
        IHeartRadioBase.replaceFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), frag, true);
    }

    private void showLogoutDialog() {


        // Any dialog still showing is dismissed and dropped first, so repeated taps never stack
        // two confirmation dialogs.
        if (dialog2 != null && dialog2.isShowing()) {
            dialog2.dismiss();
            dialog2 = null;
        }

        dialog2 = new AlertDialog2(getActivity(), R.style.CustomDialog);
        dialog2.show();
        dialog2.setTitleText(SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Logout"));
        dialog2.setMessage(SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Would_you_like_to_log_out_"));
        dialog2.setCancelText(SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Cancel"), ThemeColors.buttonGradientStart);
        dialog2.setConfirmText(SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Log_Out"), ThemeColors.buttonGradientStart);
        dialog2.setCancelVisible(true);
        // Touching outside does not close the dialog; the user must choose Cancel or Log Out.
        dialog2.setCanceledOnTouchOutside(false);
        dialog2.setOnButtonClickListener(new AlertDialog2.ConfirmDialogListener() {

            @Override
            public void onConfirm() {
                // The shared flag is raised before the request starts, and only onFailure lowers
                // it again in this class.
                IHeartRadioUrls.loggingOut = true;

                logout();


                dialog2.dismiss();
            }

            @Override
            public void onCancel() {
                dialog2.dismiss();
            }

        });


    }

    /**
     * Opens the privacy notice page through an ACTION_VIEW intent, so any installed app that
     * handles web links can show it.
     */
    private void openPrivacyPage() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("http://www.iheart.com/news/iheartradiocom-privacy-and-cookie-notice-12516929/");
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Opens the terms-of-use page the same way as openPrivacyPage.
     */
    private void openTermsPage() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("http://www.iheart.com/news/terms-of-use-11584658/");
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Adds the logout dialog to the base popup cleanup and clears the reference, so
     * showLogoutDialog builds a fresh dialog next time.
     */
    @Override
    protected void dismissPopups() {
        super.dismissPopups();
        if(dialog2 != null && dialog2.isShowing()){
            dialog2.dismiss();
            dialog2 = null;
        }
    }

    @Override
    protected boolean shouldUseBlurBackground() {
        // Opts out of the base class's blurred background; applyBackground2 sets a plain color
        // instead.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the host activity's footer once the activity exists.
        FragMenuContentCT.setFooterHidden(getActivity(), true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in rootView, so later calls reuse the same list, adapter and
        // listeners, and setup runs only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iheartradio_settings_layout, null);
            initViews();
            bindListeners();
            applyBackground2();
            initPageView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }


    /**
     * Looks up the cached account info for deviceId and shows its customRadio setting in the
     * adapter. The value "0" maps to the Off string, "1" maps to On, and any other value maps to
     * an empty string. It does nothing when the info or the field is null. initViews must have
     * created the adapter before this is called.
     */
    public void setupRefreshModes() {
        NIHeartRadioGetUserInfoItem userInfo = IHeartRadioAccountManager.getInstance().getUserInfo(deviceId);
        if (userInfo == null) {
            return;
        }
        String customRadio = userInfo.customRadio;
        if (customRadio == null) {
            return;
        }
        String value = "";

        if (customRadio.equals("0")) {
            value = SkinResources.getString("iheartradio_Off");

        } else if (customRadio.equals("1")) {
            value = SkinResources.getString("iheartradio_On");
        }
        adapter.setCustomRadioState(value);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void initViews() {
        View headerView = rootView.findViewById(R.id.vheader);
        listView3 = (PTRListView) rootView.findViewById(R.id.vlist);
        // The list is a pull-to-refresh view; this class sets no refresh listener on it.
        listView3.setMode(PullToRefreshBase.Mode.BOTH);
        listView3.setJustScrolling(true);

        adapter = new PrivateSettingsAdapter(getActivity());
        // Rows reach the adapter only here, so setItems must be called before the view is first
        // created; a later call changes what the click handler reads but not what the adapter
        // shows.
        if (items != null) {
            adapter.setSettingItems(items);
        }
        listView3.setAdapter(adapter);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);

        titleView.setText(SkinResources.getString("iheartradio_Settings"));
        moreButton.setVisibility(View.INVISIBLE);

    }

    /**
     * The same list is indexed by the click handler, so it must stay aligned with the rows the
     * adapter shows.
     */
    public void setItems(List<SettingItem> items) {
        this.items = items;
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(NFragPrivateMainSettings.this.getActivity());
            }
        });

        listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Row titles are matched against these localized strings, read once when the listener
            // is built, to decide what a tap does.
            String loggedInAs = SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Logged_In_As");
            String explicitContent = SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Explicit_Content");
            String termsOfUse = SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Terms_of_Use");
            String privacyPolicy = SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Privacy_Policy");

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int posTOP, long id) {

                // List positions run one ahead of items: a tap at position 3 reads items index 2,
                // and position 0 gives -1 and is ignored.
                int pos = posTOP - 1;

                if (pos < 0) {
                    return;
                }

                // Rows whose adapter view type is 0 do nothing when tapped.
                if (adapter.getItemViewType(pos) == 0) {
                    return;
                }

                SettingItem item = items.get(pos);
                // Titles are compared for equality, so a row whose title matches none of the four
                // strings does nothing.
                if (item.title.equals(loggedInAs)) {
                    showLogoutDialog();
                } else if (item.title.equals(explicitContent)) {
                    showExplicitContent();
                } else if (item.title.equals(termsOfUse)) {
                    openTermsPage();
                } else if (item.title.equals(privacyPolicy)) {
                    openPrivacyPage();
                }
            }
        });

    }


    @Override
    public void applyBackground2() {
        int color = ThemeColors.contentBgColor;
        rootView.setBackgroundColor(color);
    }

    @Override
    protected int getDefaultBackgroundColor() {
        return ThemeColors.contentBgColor;
    }

    /**
     * Cancels a pending logout timeout and closes the dialog so that neither outlives the
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(logoutTimeout);
        }
        if (dialog2 != null && dialog2.isShowing()) {
            dialog2.dismiss();
            dialog2 = null;
        }
    }

}
