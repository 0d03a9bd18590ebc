/*
 * Turns an Alexa auth status for one menu entry into a page. An error shows a skinned toast. The
 * logout and ready states post tasks to the menu's handler that show their pages. The splash state
 * builds its page right here. Every branch hides the loading view first, so the spinner is gone
 * whatever the answer.
 */
package com.galsaza.view.pagesmsccontent;

import com.zalsabex.SkinResources;
import com.voice.alexa.login.AlexaCallback;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAlexaSplash;

class AlexaAuthCallback implements AlexaCallback {

    final FragMenuContentLT menu;
    final int position;

    AlexaAuthCallback(FragMenuContentLT menu, int position) {
        this.menu = menu;
        this.position = position;
    }

    @Override
    public void onError(Exception exception) {
        menu.dismissLoadingView();
        WAApplication.appInstance.showToast(menu.getFragmentActivity(), true, SkinResources.getString("alexa_Fail"));
    }

    @Override
    public void onLoggedIn() {
        menu.dismissLoadingView();
        menu.getHandler().post(new AlexaLogoutTask(this));

    }

    @Override
    public void onNotLoggedIn() {
        menu.dismissLoadingView();
        menu.getHandler().post(new AlexaReadyTask(this));
    }

    /**
     * Unlike the logout and ready branches, this one does not post to the handler. The page swap
     * runs on whatever thread calls this method.
     */
    @Override
    public void onProfileReceived(AlexaProfileInfo alexaProfileInfo) {
        menu.dismissLoadingView();
        // A null profile stops here, so the current page stays as it is and only the loading view
        // is removed.
        if (alexaProfileInfo == null) {
            return;
        }
        FragAlexaSplash f = new FragAlexaSplash();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = WAApplication.appInstance.currentDevice;
        dataInfo.frameId = R.id.vfrag;
        f.setDataInfo(dataInfo);
        f.setProfileInfo(alexaProfileInfo);
        menu.selectIndex(position);
        menu.getHandler().postDelayed(menu.pagerRunnable, 0);
        menu.resetPager();
        FragMenuContentCT.setMenuShowing(false);
        // Both checks guard the replace. Without a content view or its vfrag frame, the splash is
        // dropped and visibility is left as it was.
        if (menu.getFragmentActivity() != null && menu.getFragmentActivity().findViewById(R.id.vfrag) != null) {
            FragmentNavigator.replaceFragment(menu.getFragmentActivity(), R.id.vfrag, f, false);
            menu.showSourceFrame(true);
        }
    }
}
