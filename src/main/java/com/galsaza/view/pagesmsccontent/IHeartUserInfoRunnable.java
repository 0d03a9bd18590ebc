/*
 * Chooses the page for R.id.vfrag from the user-info item's msg. "Auto_Define" saves the user
 * under the device UUID and opens NFragPrivateMainContent. "not login" and "action timeout" both
 * open NFragTabIndexPage. Any other msg leaves fragment null, so nothing on screen changes, not
 * even the selected menu entry. Whichever page is built gets the same IHeartItemInfo, bound to
 * R.id.vfrag.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.R;
import com.galsaza.action.iheartradio.IHeartRadioAccountManager;
import com.galsaza.action.log.AppLogger;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragPrivateMainContent;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragTabIndexPage;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioBase;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.IHeartItemInfo;

class IHeartUserInfoRunnable implements Runnable {
    final IHeartUserInfoCallback callback;
    final NIHeartRadioGetUserInfoItem item;

    public void run() {
        IHeartRadioBase fragment = null;
        // Built before msg is checked so that each branch can hand the same object to its page;
        // the third argument 0 is passed as-is.
        IHeartItemInfo iHeartItemInfo = new IHeartItemInfo(this.callback.fragment.getFragmentActivity(), R.id.vfrag, 0);
        // msg is read with equals, so it must not be null at this point.
        if (this.item.msg.equals("Auto_Define")) {
            AppLogger.log("MUZO-UI", "IHEART_NEW 盒子已经有iHeartRadio用户登录！！！      msg: " + this.item.msg + "  customRadio: " + this.item.customRadio + ", name: " + this.item.name + ", sessionId: " + this.item.sessionId + ", profileId: " + this.item.profileId);
            // The user info is saved before the page exists, keyed by the UUID from the callback's
            // DeviceInfoExt.
            IHeartRadioAccountManager.getInstance().saveUserInfo(this.item, this.callback.deviceInfo.getDeviceUUID());
            NFragPrivateMainContent nFragPrivateMainContent = new NFragPrivateMainContent();
            nFragPrivateMainContent.setItemInfo(iHeartItemInfo);
            fragment = nFragPrivateMainContent;
        } else if (this.item.msg.equals("not login")) {
            AppLogger.log("MUZO-UI", "IHEART_NEW 盒子没有iHeartRadio用户登录！！！");
            NFragTabIndexPage nFragIndex = new NFragTabIndexPage();
            nFragIndex.setItemInfo(iHeartItemInfo);
            fragment = nFragIndex;
        } else if (this.item.msg.equals("action timeout")) {
            AppLogger.log("MUZO-UI", "IHEART_NEW 用户登录超时！！！");
            NFragTabIndexPage nFragIndex = new NFragTabIndexPage();
            nFragIndex.setItemInfo(iHeartItemInfo);
            fragment = nFragIndex;
        }
        if (fragment != null) {
            this.callback.fragment.selectIndex(this.callback.position);
            // Queued with delay 0, so pagerRunnable runs after this run() returns, and so after
            // resetPager and the replacement below.
            this.callback.fragment.getHandler().postDelayed(this.callback.fragment.pagerRunnable, 0);
            // The navigator is reset, hidden and cleared before resetPager and the replacement, so
            // the chosen page is not stacked on the previous source's fragments.
            FragmentNavigator.reset();
            FragmentNavigator.hideAll(this.callback.fragment.getActivity());
            FragmentNavigator.clearAll(callback.fragment.getActivity());
            this.callback.fragment.resetPager();
            // The page is placed and the source frame shown only when the activity and its
            // R.id.vfrag container exist; otherwise the pager has been reset but no page is
            // placed.
            if (!(this.callback.fragment.getFragmentActivity() == null || this.callback.fragment.getFragmentActivity().findViewById(R.id.vfrag) == null)) {
                FragmentNavigator.replaceFragment(this.callback.fragment.getFragmentActivity(), R.id.vfrag, fragment, false);
                this.callback.fragment.showSourceFrame(true);
            }
        }
    }

    IHeartUserInfoRunnable(IHeartUserInfoCallback jVar, NIHeartRadioGetUserInfoItem iHGetUserInfoItem) {
        this.callback = jVar;
        this.item = iHGetUserInfoItem;
    }
}
