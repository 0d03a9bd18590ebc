/*
 * Runs on the fragment's handler and always places a page. "not login" opens FragQobuzLogin; any
 * other msg counts as logged in, stores the item in AccountManager and opens FragQobuzMainContent.
 * The source frame is shown first and the navigator is reset and cleared before the page is placed
 * in R.id.vfrag.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.R;
import com.galsaza.action.qobuz.AccountManager;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzLogin;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzMainContent;

class QobuzUserInfoRunnable implements Runnable {
    final QobuzUserInfoCallback callback;
    final QobuzGetUserInfoItem item;

    public void run() {
        FragQobuzBase qmc = null;
        // Only the exact text "not login" picks the login page; an empty or unknown msg still
        // opens the main content.
        if (item.msg.equals("not login")) {
            qmc = new FragQobuzLogin();
        } else {
            qmc = new FragQobuzMainContent();
            // The account is stored before the page is created and placed.
            AccountManager.getInstance().setUserInfo(this.item);
        }
        this.callback.fragment.showSourceFrame(true);
        this.callback.fragment.selectIndex(this.callback.position);
        // Queued rather than run inline, so pagerRunnable runs after this run() returns.
        this.callback.fragment.getHandler().postDelayed(this.callback.fragment.pagerRunnable, 0);
        FragmentNavigator.reset();
        FragmentNavigator.hideAll(callback.fragment.getActivity());
        FragmentNavigator.clearAll(callback.fragment.getActivity());
        this.callback.fragment.resetPager();
        // Without an activity or its R.id.vfrag container, the navigator and pager are still
        // reset, but no page is placed.
        if (!(this.callback.fragment.getFragmentActivity() == null || this.callback.fragment.getFragmentActivity().findViewById(R.id.vfrag) == null)) {
            FragmentNavigator.replaceFragment(callback.fragment.getFragmentActivity(), R.id.vfrag, qmc, false);
        }
    }

    QobuzUserInfoRunnable(QobuzUserInfoCallback aVar, QobuzGetUserInfoItem hVar) {
        callback = aVar;
        item = hVar;
    }
}
