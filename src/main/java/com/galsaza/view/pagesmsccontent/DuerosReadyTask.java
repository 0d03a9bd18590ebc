/*
 * Builds the ready-info page for the current device and marks it logged in or out from the login
 * info's message. It then selects the menu entry and puts the page into the vfrag frame. Unlike
 * the Tidal tasks, it does not clear older pages.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragDuerosReadyInfo;

class DuerosReadyTask implements Runnable {

    final DuerosLoginCallback callback;
    final DuerosLoginInfo loginInfo;

    DuerosReadyTask(DuerosLoginCallback callback, DuerosLoginInfo loginInfo) {
        this.callback = callback;
        this.loginInfo = loginInfo;
    }

    @Override
    public void run() {
        FragDuerosReadyInfo f = new FragDuerosReadyInfo();
        DuerosDataInfo dataInfo = new DuerosDataInfo(0);
        dataInfo.deviceItem = WAApplication.appInstance.currentDevice;
        dataInfo.frameId = R.id.vfrag;
        f.setDataInfo(dataInfo);
        // Any message other than the two exact strings leaves login false. A null message throws
        // at the first equals.
        boolean login = false;
        if (loginInfo.msg.equals("login")) {
            login = true;
        } else if (loginInfo.msg.equals("not login")) {
            login = false;
        }
        f.setLoggedIn(login);
        callback.menu.selectIndex(callback.position);
        callback.menu.getHandler().postDelayed(callback.menu.pagerRunnable, 0);
        callback.menu.resetPager();
        FragMenuContentCT.setMenuShowing(false);

        // If the content view or its vfrag frame is missing, the page is built but never shown,
        // and visibility is left unchanged.
        if (callback.menu.getFragmentActivity() != null && callback.menu.getFragmentActivity().findViewById(R.id.vfrag) != null) {
            FragmentNavigator.replaceFragment(callback.menu.getFragmentActivity(), R.id.vfrag, f, false);
            callback.menu.showSourceFrame(true);
        }
    }
}
