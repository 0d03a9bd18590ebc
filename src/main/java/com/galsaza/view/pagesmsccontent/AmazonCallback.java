/*
 * Receives the outcome of the profile request that FragMenuContentAudioproLT.openAmazon starts,
 * and decides which page appears in the owner's R.id.vfrag container. Every callback first calls
 * showLoading with false. Any page switch is then posted to the owner's handler, right after
 * hideLoadingTask, so the two run in that order on the handler's thread. A received profile leads
 * to FragAlexaSplash through AmazonSplashTask. Not being logged in leads to
 * FragAmazonAlexaReadyInfo through AmazonReadyTask. Being logged in leads to a page picked from
 * the device's project name, and an error leads to a toast only.
 */
package com.galsaza.view.pagesmsccontent;

import androidx.fragment.app.Fragment;

import com.voice.alexa.login.AlexaCallback;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAlexaSplash;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonLogout;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonVoice;

class AmazonCallback implements AlexaCallback {
    final FragMenuContentAudioproLT owner;
    /**
     * Menu position that was clicked. It is applied with setSelectedIndex only once a page is
     * actually shown.
     */
    final int selectedIndex;
    /**
     * Device captured at click time. Only onLoggedIn reads it, for the project name. DataInfo
     * instead takes appInstance.currentDevice at callback time, which may be a different object by
     * then.
     */
    final DeviceItem device;

    AmazonCallback(FragMenuContentAudioproLT owner, int i, DeviceItem item) {
        this.owner = owner;
        this.selectedIndex = i;
        this.device = item;
    }

    @Override
    public void onProfileReceived(AlexaProfileInfo info) {
        WAApplication.appInstance.showLoading(this.owner.getActivity(), false, null);
        // With a null profile nothing else happens: hideLoadingTask is not posted and the menu
        // stays visible.
        if (info == null) return;
        FragAlexaSplash currentFrag = new FragAlexaSplash();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = WAApplication.appInstance.currentDevice;
        dataInfo.frameId = R.id.vfrag;
        currentFrag.setDataInfo(dataInfo);
        currentFrag.setProfileInfo(info);
        // Posted before the splash task on the same handler, so the pager is shown before the page
        // is replaced.
        this.owner.handler.post(this.owner.hideLoadingTask);
        this.owner.handler.post(new AmazonSplashTask(this, currentFrag));
    }

    @Override
    public void onNotLoggedIn() {
        WAApplication.appInstance.showLoading(this.owner.getActivity(), false, null);
        FragAmazonAlexaReadyInfo currentFrag = new FragAmazonAlexaReadyInfo();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = WAApplication.appInstance.currentDevice;
        dataInfo.frameId = R.id.vfrag;
        currentFrag.setDataInfo(dataInfo);
        this.owner.handler.post(this.owner.hideLoadingTask);
        this.owner.handler.post(new AmazonReadyTask(this, currentFrag));
    }

    @Override
    public void onLoggedIn() {
        WAApplication.appInstance.showLoading(this.owner.getActivity(), false, null);
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = WAApplication.appInstance.currentDevice;
        dataInfo.frameId = R.id.vfrag;

        this.owner.handler.post(this.owner.hideLoadingTask);
        // The page is chosen inside the posted lambda, so the choice runs on the handler's thread
        // rather than the callback's.
        this.owner.handler.post(() -> {
            Fragment currentFrag;
            // A prefix match: "AudioPro_C5_Alexa_X" gets FragAmazonLogout, while
            // "X_AudioPro_C5_Alexa" does not match and gets FragAmazonVoice. A null project would
            // throw here.
            if (device.project.startsWith("AudioPro_C5_Alexa")) {
                FragAmazonLogout logoutinfo = new FragAmazonLogout();
                logoutinfo.setDataInfo(dataInfo);
                currentFrag = logoutinfo;
            } else {
                FragAmazonVoice keyinfo = new FragAmazonVoice();
                keyinfo.setDataInfo(dataInfo);
                currentFrag = keyinfo;
            }


            owner.setSelectedIndex(this.selectedIndex);
            owner.hideLoading();
            FragMenuContentCT.setFooterHidden(owner.getFragmentActivity(), true);
            // By this point the selection and footer have already changed; only the replace and
            // the grid hiding are skipped when there is no activity or container.
            if (owner.getFragmentActivity() == null || owner.getFragmentActivity().findViewById(R.id.vfrag) == null)
                return;
            FragmentNavigator.replaceFragment(owner.getFragmentActivity(), R.id.vfrag, currentFrag, false);

            // true hides the menu grid and shows the source frame that holds the new page (see
            // setLoadingVisible).
            owner.setLoadingVisible(true);
        });
    }

    @Override
    public void onError(Exception e) {
        WAApplication.appInstance.showLoading(this.owner.getActivity(), false, null);
        // An error only shows a toast; the selection and the current page are left as they were.
        WAApplication.appInstance.showToast(this.owner.getActivity(), true, SkinResources.getString("alexa_Fail"));
    }
}
