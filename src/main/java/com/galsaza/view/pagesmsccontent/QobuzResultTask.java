/*
 * Runs on the owner's handler and shows the page that matches a user-info reply in R.id.vfrag.
 * Before replacing, it sets the selection, queues hideLoadingTask, and resets and empties the
 * FragmentNavigator stack.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.R;
import com.galsaza.action.qobuz.AccountManager;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzLogin;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzMainContent;

class QobuzResultTask implements Runnable {
    final QobuzCallback callback;
    final QobuzGetUserInfoItem userInfo;

    QobuzResultTask(QobuzCallback callback, QobuzGetUserInfoItem userInfo) {
        super();
        this.callback = callback;
        this.userInfo = userInfo;
    }

    @Override
    public void run() {
        FragQobuzBase currentFrag = null;
        String toClass = this.userInfo.msg;

        // Only "not login" opens FragQobuzLogin. Every other msg, "action timeout" included,
        // counts as a logged-in user: it is stored with AccountManager.setUserInfo, and
        // FragQobuzMainContent opens.
        if (toClass.equals("not login")) {
            currentFrag = new FragQobuzLogin();
        } else {
            currentFrag = new FragQobuzMainContent();
            AccountManager.getInstance().setUserInfo(this.userInfo);
        }
        // Unlike the Deezer and Rhapsody tasks, there is no early return here, so every reply
        // changes the selection and the page.
        callback.owner.setSelectedIndex(callback.selectedIndex);
        callback.owner.handler.postDelayed(callback.owner.hideLoadingTask, 0);
        FragmentNavigator.reset();
        FragmentNavigator.popAll(callback.owner.getActivity());
        FragmentNavigator.clearAll(callback.owner.getActivity());
        callback.owner.hideLoading();
        if (callback.owner.getFragmentActivity() == null || callback.owner.getFragmentActivity().findViewById(R.id.vfrag) == null)
            return;
        FragmentNavigator.replaceFragment(callback.owner.getFragmentActivity(), R.id.vfrag, currentFrag, false);
        callback.owner.setLoadingVisible(true);
    }
}
