/*
 * Shows the sync-audio menu page and routes its three choices. onCreateView inflates the layout
 * once and keeps it, then runs bindViews, bindListeners and applyTheme in that order, because the
 * later two use the fields that bindViews fills. The auto and manual buttons put FragAutoSync or
 * FragManualSync in place of this page in the vfrag_sync_audio container. The back button closes
 * the hosting activity, and the reset text sends a delay of 0 for the current device.
 */
package com.galsaza.view.pagesdevcenter.sync_audio_settings;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.app.WAApplication;
import com.galsaza.view.custom_view.TitleTextView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

public class FragSyncAudio extends Fragment {

    private View headerView;
    private Button backButton;
    private TitleTextView titleView;
    private TextView tipText;
    private TextView descriptionText;

    private Button autoSyncButton;
    private Button manualSyncButton;
    private TextView resetText;

    /**
     * Kept across onCreateView calls, so the layout is inflated only once per fragment instance,
     * while the view fields are looked up again on each call.
     */
    private View rootView = null;

    /**
     * Every text comes from SkinResources by key, and the two button labels are upper-cased after
     * lookup, so the casing of the stored string does not matter.
     */
    private void updateTexts() {
        titleView.setText(SkinResources.getString("devicelist_Sync_Audio"));
        tipText.setText(SkinResources.getString("devicelist_Keep_your_sound_in_sync"));
        descriptionText.setText(SkinResources.getString("devicelist_We_can_automatically_sync_your_speaker_s_timing_or_you_can_adjust_it_manually_on_your_own_"));
        autoSyncButton.setText(SkinResources.getString("devicelist_AUTO_SYNC").toUpperCase());
        manualSyncButton.setText(SkinResources.getString("devicelist_MANUAL_SYNC").toUpperCase());
        resetText.setText(SkinResources.getString("devicelist_Reset_to_Default"));
    }

    /**
     * Only headerView is null-checked here, so bindViews must have found the other views first.
     */
    private void applyColors() {
        if (headerView != null) {
            headerView.setBackgroundColor(ThemeColors.headerBgColor);
        }

        tipText.setTextColor(ThemeColors.titleColor);
        descriptionText.setTextColor(ThemeColors.titleColor);

        autoSyncButton.setBackgroundResource(R.drawable.selector_auto_sync);
        autoSyncButton.setTextColor(ThemeColors.titleColor);

        manualSyncButton.setBackgroundResource(R.drawable.selector_manual_sync);
        // The manual button and the reset text each get a two-color state list built from the
        // button gradient start color and their own text or link color, while the auto button gets
        // one plain color.
        ColorStateList manualStateList = SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonTextColor);
        manualSyncButton.setTextColor(manualStateList);

        ColorStateList resetStateList = SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.linkColor);
        resetText.setTextColor(resetStateList);
    }

    public void bindListeners(){
        // Back finishes the whole activity instead of popping a fragment, which matches how
        // SyncAudioActivity treats the back key while this page is shown.
        backButton.setOnClickListener(v -> getActivity().finish());

        autoSyncButton.setOnClickListener(v -> {
            FragAutoSync sync = new FragAutoSync();
            // Passes true here, while SyncAudioActivity passes false when it first shows this
            // page; that activity's back key pops the back stack only for pages other than this
            // one and FragAutoSync.
            FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag_sync_audio, sync, true);
        });

        manualSyncButton.setOnClickListener(v -> {
            FragManualSync sync = new FragManualSync();
            FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag_sync_audio, sync, true);
        });

        resetText.setOnClickListener(v -> {
            // Reset to default sends 0 through setSyncDelay for the current device, with a
            // callback that holds this fragment.
            DeviceActions.setSyncDelay(WAApplication.appInstance.currentDevice, 0, new ResetSyncCallback(this));
        });

    }

    public void applyTheme(){
        applyColors();
    }

    public void bindViews(){
        // The back button and title are searched inside the header view, and the rest inside the
        // whole root view.
        headerView = rootView.findViewById(R.id.vheader);
        backButton = (Button) headerView.findViewById(R.id.vback);
        titleView = (TitleTextView) headerView.findViewById(R.id.vtitle);

        tipText = (TextView) rootView.findViewById(R.id.sync_audio_tip);
        descriptionText = (TextView) rootView.findViewById(R.id.sync_audio_des);
        autoSyncButton = (Button) rootView.findViewById(R.id.sync_audio_btn1);
        manualSyncButton = (Button) rootView.findViewById(R.id.sync_audio_btn2);
        resetText = (TextView) rootView.findViewById(R.id.sync_reset_tv);

        updateTexts();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so layout attributes on the layout's root element are not
        // applied at this point.
        if(rootView == null)
            rootView =inflater.inflate(R.layout.frag_sync_audio, null);

        bindViews();
        bindListeners();
        applyTheme();

        return rootView;
    }


}
