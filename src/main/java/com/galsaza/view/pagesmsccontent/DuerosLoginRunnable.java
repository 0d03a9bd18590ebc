/*
 * Opens a FragDuerosReadyInfo page for the current device in the vfrag container and tells it
 * whether the DuerOS account is logged in. It selects the menu entry, resets the pager and hides
 * the footer and header. It then replaces the container only if the activity still has it.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragDuerosReadyInfo;

class DuerosLoginRunnable implements Runnable {
    final DuerosLoginListener listener;
    final DuerosLoginInfo loginInfo;

    DuerosLoginRunnable(DuerosLoginListener listener, DuerosLoginInfo loginInfo) {
        this.listener = listener;
        this.loginInfo = loginInfo;
    }

    @Override // java.lang.Runnable
    public void run() {
        FragDuerosReadyInfo frag = new FragDuerosReadyInfo();
        DuerosDataInfo info = new DuerosDataInfo(0);
        info.deviceItem = WAApplication.appInstance.currentDevice;
        info.frameId = R.id.vfrag;
        frag.setDataInfo(info);
        // Only a msg of login gives true; not login or any other text leaves it false, so a msg of
        // timeout shows the page as logged out.
        boolean isLogin = false;
        if (this.loginInfo.msg.equals("login")) {
            isLogin = true;
        } else if (this.loginInfo.msg.equals("not login")) {
            isLogin = false;
        }
        frag.setLoggedIn(isLogin);
        this.listener.fragment.selectIndex(this.listener.position);
        // The pager runnable is queued with zero delay, so it runs after this task ends and after
        // resetPager.
        this.listener.fragment.getHandler().postDelayed(this.listener.fragment.pagerRunnable, 0L);
        this.listener.fragment.resetPager();
        FragMenuContentCT.setFooterHidden(this.listener.fragment.getFragmentActivity(), true);
        FragMenuContentCT.setHeaderVisible(false);
        if (this.listener.fragment.getFragmentActivity() != null && this.listener.fragment.getFragmentActivity().findViewById(R.id.vfrag) != null) {
            FragmentNavigator.replaceFragment(this.listener.fragment.getFragmentActivity(), R.id.vfrag, frag, false);
            this.listener.fragment.showSourceFrame(true);
        }
    }
}
