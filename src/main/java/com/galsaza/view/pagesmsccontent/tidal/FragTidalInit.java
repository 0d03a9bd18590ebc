package com.galsaza.view.pagesmsccontent.tidal;

import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.lpms.tidal.TidalConnectCheck;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.lpms.common.callback.LpmsCallback;
import com.zentalia.baseui.BaseFragment;
import com.zentalia.baseui.ContentQueueHelper;
import com.zentalia.lpmstidalui.page.FragTidalHome;
import com.zentalia.lpmstidalui.page.FragTidalLogin;

/**
 * The source menu's TIDAL page for a speaker that TidalConnectCheck.isSupported turns down: it
 * looks up the signed-in account and shows the TIDAL sign-in or home page inside itself, as the
 * menu's other TIDAL path does in a RootFragment.
 */
public class FragTidalInit extends FragTabBackBase {

    /** Set by the source menu; the pages show their back button when opened from it. */
    public static boolean fromMenu;

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_root;
    }

    @Override
    public void initData() {
        TidalConnectCheck.getUserInfo(WAApplication.appInstance.currentDevice, new LpmsCallback() {
            @Override
            public void onSuccess(String json) {
                show(null);
            }

            @Override
            public void onLoginRequired(String url) {
                show(url);
            }

            @Override
            public void onFailed(Exception e) {
                AppLogger.error("LPMSTidalUI", "get user info error = " + e.getMessage());
            }
        });
    }

    /** The sign-in page at loginUrl, or with none the home page; on the main thread. */
    private void show(final String loginUrl) {
        uiHandler.post(() -> {
            if (!isAdded()) return;
            BaseFragment page;
            if (loginUrl != null) {
                FragTidalLogin login = new FragTidalLogin();
                login.setLoginUrl(loginUrl);
                page = login;
            } else {
                page = new FragTidalHome();
            }
            page.setNavigationEnabled(fromMenu);
            ContentQueueHelper.addFragment(this, page, true);
        });
    }
}
