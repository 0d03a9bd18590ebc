/*
 * Receives the outcome of an Alexa login check for one menu entry and updates the UI. Each
 * callback first hides the loading indicator. A received profile builds and shows a
 * FragAlexaSplash right here. The not-logged-in and logged-in results post AlexaSplashRunnable or
 * AlexaLogoutRunnable to the fragment's handler, and those runnables read the fragment and
 * position kept here. An error only shows a failure toast.
 */
package com.galsaza.view.pagesmsccontent;

import com.voice.alexa.login.AlexaCallback;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAlexaSplash;

class AlexaLoginListener implements AlexaCallback {
    /**
     * The owning menu fragment and the index to select in it; the runnables this listener posts
     * read both as well.
     */
    final FragMenuContentLT fragment;
    final int position;

    AlexaLoginListener(FragMenuContentLT fragment, int i) {
        this.fragment = fragment;
        this.position = i;
    }

    @Override // com.voice.alexa.login.AlexaCallback
    public void onProfileReceived(AlexaProfileInfo info) {
        WAApplication.appInstance.showLoading(this.fragment.getActivity(), false, null);
        // A null profile stops after the loading indicator is hidden, so nothing is selected or
        // shown.
        if (info == null) {
            return;
        }
        FragAlexaSplash frag = new FragAlexaSplash();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = WAApplication.appInstance.currentDevice;
        // The splash page is given the same container id that the replace below puts it into.
        dataInfo.frameId = R.id.vfrag;
        frag.setDataInfo(dataInfo);
        frag.setProfileInfo(info);
        this.fragment.selectIndex(this.position);
        // A zero delay still queues the pager runnable on the handler, so it runs after this
        // callback and after resetPager below.
        this.fragment.getHandler().postDelayed(this.fragment.pagerRunnable, 0L);
        this.fragment.resetPager();
        FragMenuContentCT.setFooterHidden(this.fragment.getFragmentActivity(), true);
        FragMenuContentCT.setHeaderVisible(false);
        // When the activity is gone or lacks the vfrag container, the page is built but never
        // shown, and the selection and pager changes above stay in place.
        if (this.fragment.getFragmentActivity() != null && this.fragment.getFragmentActivity().findViewById(R.id.vfrag) != null) {
            FragmentNavigator.replaceFragment(this.fragment.getFragmentActivity(), R.id.vfrag, frag, false);
            this.fragment.showSourceFrame(true);
        }
    }

    @Override // com.voice.alexa.login.AlexaCallback
    public void onNotLoggedIn() {
        WAApplication.appInstance.showLoading(this.fragment.getActivity(), false, null);
        this.fragment.getHandler().post(new AlexaSplashRunnable(AlexaLoginListener.this));
    }

    @Override // com.voice.alexa.login.AlexaCallback
    public void onLoggedIn() {
        WAApplication.appInstance.showLoading(this.fragment.getActivity(), false, null);
        this.fragment.getHandler().post(new AlexaLogoutRunnable(AlexaLoginListener.this));
    }

    @Override // com.voice.alexa.login.AlexaCallback
    public void onError(Exception e) {
        WAApplication.appInstance.showLoading(this.fragment.getActivity(), false, null);
        WAApplication.appInstance.showToast(this.fragment.getActivity(), true, SkinResources.getString("alexa_Fail"));
    }
}
