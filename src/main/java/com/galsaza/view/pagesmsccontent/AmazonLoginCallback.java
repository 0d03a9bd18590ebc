/*
 * Turns the answer to a PrimeAccountApi user-info request for the menu entry at position into a
 * page change, carried out on the fragment's handler. A token result goes to AmazonTokenRunnable.
 * onNotLogin does the same screen reset inline, then opens AMTokenStore with a token already saved
 * through AMUtils, or a fresh AMLogin page in R.id.vfrag. Both paths need a device uuid of at
 * least 16 characters. A shorter one is reported through onFailure with status 4, which only hides
 * the loading view and shows a failure toast.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Context;
import android.text.TextUtils;

import com.media.primemusic.account.login.AMTokenStore;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.utils.AMNavigator;
import com.zentalia.amazonmusic_library.utils.AMUtils;
import com.zentalia.amazonmusic_library.view.account.AMLogin;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.prime.PrimeAccountApi;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

import config.AppConfig;

class AmazonLoginCallback implements PrimeAccountApi.UserInfoCallback {
    final FragMenuContentLT fragment;
    /**
     * Index of the menu entry that selectIndex marks once the answer arrives, on every path
     * including a uuid failure.
     */
    final int position;

    AmazonLoginCallback(FragMenuContentLT fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onSuccess(Object tokenData) {
        // The screen work is posted to the fragment's handler rather than done here, so it runs on
        // that handler's thread; tokenData is handed on untouched and only cast inside the
        // runnable.
        this.fragment.getHandler().post(new AmazonTokenRunnable(this, tokenData));
    }

    @Override
    public void onNotLogin() {
        this.fragment.getHandler().post(new Runnable() {
            public void run() {
                // The entry is selected before the uuid check, so it stays selected even when the
                // check fails and only the failure toast follows.
                AmazonLoginCallback.this.fragment.selectIndex(AmazonLoginCallback.this.position);
                DeviceItem deviceitem = WAApplication.appInstance.currentDevice;
                String uuid = "";
                // With no current device or no status, uuid stays empty and is rejected by the
                // check below.
                if (!(deviceitem == null || deviceitem.devStatus == null)) {
                    uuid = deviceitem.devStatus.uuid;
                }
                // Example: a 12-character uuid fails here and the method returns before any
                // fragment is cleared, so the previous page stays on screen.
                if (TextUtils.isEmpty(uuid) || uuid.length() < 16) {
                    AmazonLoginCallback.this.onFailure(4, new Exception("uuid error"));
                    return;
                }
                // Hiding and clearing the navigator's fragments and resetting the pager come
                // before anything is placed in R.id.vfrag, so the new page goes into an emptied
                // container.
                FragmentNavigator.hideAll(AmazonLoginCallback.this.fragment.getActivity());
                if (AppConfig.useFooter) {
                    FragMenuContentCT.setFooterHidden(AmazonLoginCallback.this.fragment.getFragmentActivity(), false);
                }
                FragmentNavigator.clearAll(AmazonLoginCallback.this.fragment.getActivity());
                AmazonLoginCallback.this.fragment.resetPager();
                // A token saved earlier is opened straight through AMTokenStore. Without one,
                // clearToken runs first and the login page gets the uuid as its account id.
                AMTokenBean tokenBean = AMUtils.getToken((Context) AmazonLoginCallback.this.fragment.getFragmentActivity());
                if (tokenBean != null) {
                    AMTokenStore amStore = new AMTokenStore();
                    amStore.openWithToken(AmazonLoginCallback.this.fragment.getFragmentActivity(), R.id.vfrag, uuid, tokenBean);
                } else {
                    AMUtils.clearToken();
                    AMLogin amLogin = new AMLogin();
                    amLogin.setRegionIndex(R.id.vfrag);
                    amLogin.setAccountId(uuid);
                    AMNavigator.replaceFragment(AmazonLoginCallback.this.fragment.getFragmentActivity(), R.id.vfrag, amLogin, false);
                }
                AmazonLoginCallback.this.fragment.showSourceFrame(true);
                FragMenuContentCT.setHeaderVisible(false);
                // With a delay of 0, pagerRunnable is queued rather than run inline, so it runs
                // after this run() has finished placing the page.
                AmazonLoginCallback.this.fragment.getHandler().postDelayed(AmazonLoginCallback.this.fragment.pagerRunnable, 0);
                WAApplication.appInstance.showLoading(AmazonLoginCallback.this.fragment.getActivity(), false, "");
            }
        });
    }

    @Override
    public void onFailure(int status, Exception e) {
        // status and e are not read; every caller gets the same loading-off and toast behaviour.
        WAApplication.appInstance.showLoading(this.fragment.getActivity(), false, null);
        WAApplication.appInstance.showToast(this.fragment.getActivity(), true, SkinResources.getString("primemusic_primemusic_Fail"));
    }
}
