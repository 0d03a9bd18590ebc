/*
 * Shows a speaker's Alexa sign-in state with two choices. The opener sets dataInfo, and optionally
 * the profile, loggedIn, fromSetupFlow and fromSetting, before the page is shown. onCreateView
 * builds and colours the views, and onResume writes the texts from the flags. The primary button
 * opens FragAmazonAlexaLogin, and fetches the speaker's Alexa profile first when none was handed
 * over. The secondary button leaves. Where the login page goes depends on the host:
 * LinkDeviceAddActivity's showFragment during setup, FragmentNavigator.addFragment from settings,
 * otherwise a replace in dataInfo.frameId.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.R;
import com.galsaza.action.alexa.AlexaAccountService;
import com.galsaza.app.WAApplication;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.zalsabex.SkinResources;

import config.ThemeColors;

/**
 * The Alexa page a speaker with Alexa built in opens on: not signed in, it offers the Amazon
 * sign-in (the speaker's Alexa profile, then FragAmazonAlexaLogin) or to close; signed in, it
 * offers to sign in with another account or to go on. In Wi-Fi setup (LinkDeviceAddActivity)
 * closing or going on ends the setup; in the main screen it closes the page.
 */
public class FragAmazonAlexaReadyInfo extends FragAmazonBase {

    /**
     * Both signIn and show need this: without it, or without its device, the sign-in button does
     * nothing.
     */
    private DataInfo dataInfo;
    /**
     * Kept after the first fetch, so a later tap on sign-in opens the login page without asking
     * the speaker again.
     */
    private AlexaProfileInfo profileInfo;
    /** The speaker is signed in to Alexa. */
    private boolean loggedIn;
    /**
     * Switches the secondary button's label to Next or Skip. Pages are routed through the setup
     * activity only when the host really is LinkDeviceAddActivity.
     */
    private boolean fromSetupFlow;
    /**
     * When the setup route does not apply, this picks FragmentNavigator.addFragment with true over
     * replaceFragment for the login page.
     */
    private boolean fromSetting;
    private TextView titleView, labelTop, labelBottom;
    private Button primaryButton, secondaryButton;

    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    public void setProfileInfo(AlexaProfileInfo profileInfo) {
        this.profileInfo = profileInfo;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setFromSetupFlow(boolean fromSetupFlow) {
        this.fromSetupFlow = fromSetupFlow;
    }

    public void setFromSetting(boolean fromSetting) {
        this.fromSetting = fromSetting;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_amazon_alexa_ready_info, container, false);
        initViews();
        bindListeners();
        return rootView;
    }

    @Override
    public void initViews() {
        titleView = rootView.findViewById(R.id.vtitle);
        labelTop = rootView.findViewById(R.id.tv_label0);
        labelBottom = rootView.findViewById(R.id.tv_label1);
        primaryButton = rootView.findViewById(R.id.vbtn1);
        secondaryButton = rootView.findViewById(R.id.vbtn2);
        // The title falls back to the speaker's ssidName when Name is empty. With no device the
        // layout's own text stays.
        if (dataInfo != null && dataInfo.deviceItem != null) {
            String name = dataInfo.deviceItem.Name;
            titleView.setText(StringUtils.isEmpty(name) ? dataInfo.deviceItem.ssidName : name);
        }
        titleView.setTextColor(ThemeColors.titleColor);
        labelTop.setTextColor(ThemeColors.titleColor);
        rootView.setBackgroundColor(ThemeColors.contentBgColor);
    }

    @Override
    public void bindListeners() {
        primaryButton.setOnClickListener(v -> signIn());
        secondaryButton.setOnClickListener(v -> close());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The texts are set on every resume rather than in initViews, so a change to loggedIn or
        // fromSetupFlow made while the page was paused shows when it returns.
        if (loggedIn) {
            labelTop.setText(SkinResources.getString("alexa_You_have_signed_in_to_Amazon_Alexa"));
            labelBottom.setVisibility(View.GONE);
            primaryButton.setText(SkinResources.getString("alexa_Switch_Account"));
            secondaryButton.setText(SkinResources.getString(fromSetupFlow ? "alexa_Next" : "alexa_Close"));
        } else {
            labelTop.setText(SkinResources.getString("alexa_Your_device_supports_Amazon_Alexa"));
            labelBottom.setText(SkinResources.getString("alexa_Sign_in_to_use_Alexa_on_this_speaker"));
            labelBottom.setVisibility(View.VISIBLE);
            primaryButton.setText(SkinResources.getString("alexa_Sign_in_with_Amazon"));
            secondaryButton.setText(SkinResources.getString(fromSetupFlow ? "alexa_Skip" : "alexa_Close"));
        }
    }

    /** Signs in with the speaker's Alexa profile, asked for first where none was handed over. */
    private void signIn() {
        // Taps before the page is attached, or with no speaker, are ignored.
        if (getActivity() == null || dataInfo == null || dataInfo.deviceItem == null) return;
        if (profileInfo != null) {
            openLogin();
            return;
        }
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("content_Please_wait"));
        AlexaAccountService.getAlexaProfile(dataInfo.deviceItem, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The login page is opened through runOnUiThread, and is skipped if the page has
                // left its activity by the time the profile arrives.
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                profileInfo = (AlexaProfileInfo) result;
                if (getActivity() != null) getActivity().runOnUiThread(() -> openLogin());
            }

            @Override
            public void onFailure(Exception e) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("alexa_Fail"));
            }
        });
    }

    private void openLogin() {
        Activity activity = getActivity();
        if (activity == null) return;
        FragAmazonAlexaLogin login = new FragAmazonAlexaLogin();
        login.setDataInfo(dataInfo);
        login.setProfileInfo(profileInfo);
        // Link-device mode is on only when the setup flag is set and the host is
        // LinkDeviceAddActivity. The setup flag alone, in another host, gives the normal mode.
        login.setLinkDeviceMode(fromSetupFlow && activity instanceof LinkDeviceAddActivity);
        show(login);
    }

    private void show(Fragment page) {
        // Example: with fromSetupFlow true in the main screen's activity, the code falls through
        // to the fromSetting test, and with that false the login page replaces this one in
        // dataInfo.frameId.
        if (fromSetupFlow && getActivity() instanceof LinkDeviceAddActivity) {
            ((LinkDeviceAddActivity) getActivity()).showFragment(page, true);
        } else if (fromSetting) {
            FragmentNavigator.addFragment(getActivity(), dataInfo.frameId, page, true);
        } else {
            FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, page, false);
        }
    }

    /** Ends the setup, or closes the page. */
    private void close() {
        Activity activity = getActivity();
        if (activity == null) return;
        // During setup, closing finishes the whole setup activity whatever fromSetupFlow says.
        // Elsewhere, every page the navigator shows is cleared.
        if (activity instanceof LinkDeviceAddActivity) {
            activity.finish();
        } else {
            FragmentNavigator.clearAll(getActivity());
        }
    }
}
