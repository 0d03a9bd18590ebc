/*
 * Runs on the owner's handler and maps the msg of a user-info reply to a page in R.id.vfrag.
 * "Auto_Define" saves the user under the device uuid and opens NFragPrivateMainContent. "not
 * login" and "action timeout" both open NFragTabIndexPage. Any other text changes nothing. Before
 * replacing, it sets the selection, queues hideLoadingTask, and resets and empties the
 * FragmentNavigator stack.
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

class IHeartResultTask implements Runnable {
    final IHeartCallback callback;
    final NIHeartRadioGetUserInfoItem userInfo;

    IHeartResultTask(IHeartCallback cb, NIHeartRadioGetUserInfoItem userInfo) {
        this.callback = cb;
        this.userInfo = userInfo;
    }

    @Override
    public void run() {
        IHeartRadioBase toItem = null;

        // Built before msg is checked, from getFragmentActivity, which can be null. The activity
        // null check comes later, just before the replace.
        IHeartItemInfo iteminfo = new IHeartItemInfo(callback.owner.getFragmentActivity(), R.id.vfrag, 0);

        String ToClass = userInfo.msg;

        if (ToClass.equals("Auto_Define")) { // 盒子已经有iHeartRadio用户登录
            AppLogger.info("MUZO-UI",
                    "IHEART_NEW " + "盒子已经有iHeartRadio用户登录！！！" + "      msg: " + userInfo.msg
                            + "  customRadio: " + userInfo.customRadio
                            + ", name: " + userInfo.name
                            + ", profileId: " + userInfo.profileId);

            // The uuid comes from the DeviceInfoExt captured when loginIHeartRadio ran, not from
            // the device current now.
            String deviceUUID = callback.deviceInfo.getDeviceUUID();
            IHeartRadioAccountManager.getInstance().saveUserInfo(userInfo, deviceUUID);
            toItem = new NFragPrivateMainContent();
            toItem.setItemInfo(iteminfo);
        } else if (ToClass.equals("not login")) { // 盒子没有iHeartRadio用户登录
            AppLogger.info("MUZO-UI", "IHEART_NEW " + "盒子没有iHeartRadio用户登录！！！");

            toItem = new NFragTabIndexPage();
            toItem.setItemInfo(iteminfo);
        } else if (ToClass.equals("action timeout")) {
            AppLogger.info("MUZO-UI", "IHEART_NEW " + "用户登录超时！！！");

            toItem = new NFragTabIndexPage();
            toItem.setItemInfo(iteminfo);
        }

        // Any other msg leaves the selection, the navigator stack and the current page unchanged.
        if (toItem == null) return;

        callback.owner.setSelectedIndex(callback.selectedIndex);
        // Zero delay still queues hideLoadingTask behind this task, so it runs after the replace
        // below.
        callback.owner.handler.postDelayed(callback.owner.hideLoadingTask, 0);
        // The stack is emptied before the container check, so a missing container still leaves the
        // navigator reset.
        FragmentNavigator.reset();
        FragmentNavigator.popAll(callback.owner.getActivity());
        FragmentNavigator.clearAll(callback.owner.getActivity());
        callback.owner.hideLoading();
        if (callback.owner.getFragmentActivity() == null || callback.owner.getFragmentActivity().findViewById(R.id.vfrag) == null)
            return;
        FragmentNavigator.replaceFragment(callback.owner.getFragmentActivity(), R.id.vfrag, toItem, false);
        callback.owner.setLoadingVisible(true);
    }
}
