/*
 * Exchanges the authorization code in loginInfo for tokens, sends them to the device, and then
 * moves to the success or failed page. onActivityCreated calls requestToken. CodeTokenCallback
 * copies the access and refresh tokens into duerosLoginInfo and calls fetchAccessToken, and
 * AccessTokenCallback then routes to FragDuerosLoginSuccess. Each step retries up to three times
 * before goToFailed. Every page gets the same dataInfo, loginInfo and authConfig references, so
 * token fields written here reach the next page.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinTextHelper;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.CircularProgressBar.developer.SimpleProgressBar;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.dueros.login.DuerosLoginManager;

import config.ThemeColors;

public class FragDuerosLoginRequest extends FragDuerosBase {
    TextView titleView;
    Button closeButton;
    TextView messageText;
    /**
     * Bound to the looper of the thread that constructs the fragment. goToFailed and goToSuccess
     * post their fragment changes through it.
     */
    Handler handler = new Handler();

    /**
     * There is one instance of each callback per page, so their retry counters persist across
     * retries.
     */
    CodeTokenCallback codeCallback = new CodeTokenCallback();
    AccessTokenCallback tokenCallback = new AccessTokenCallback();

    @Override
    public void initViews() {
        SimpleProgressBar progressBar = rootView.findViewById(R.id.anim_load);
        messageText = rootView.findViewById(R.id.tv_label0);
        closeButton = rootView.findViewById(R.id.vback);
        titleView = rootView.findViewById(R.id.vtitle);

        messageText.setText(SkinResources.getString("dueros_Landing") + "...");

        closeButton.setVisibility(View.GONE);

        // Uses the same title rule as the failed page: the device Name, or else ssidName.
        if (duerosDataInfo.deviceItem != null) {
            DeviceItem device = duerosDataInfo.deviceItem;
            if (device != null) {
                String title = device.Name;
                if (StringUtils.isEmpty(title)) {
                    title = duerosDataInfo.deviceItem.ssidName;
                }

                if (titleView != null) {
                    SkinTextHelper.setText(titleView, title, 0);
                }
            }
        }

        initPageView(rootView);
    }

    @Override
    public void bindListeners() {

    }


    @Override
    public void applyTheme() {
        applyTextColor();
    }

    private void applyTextColor() {
        messageText.setTextColor(ThemeColors.textColorPrimary);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The request starts once the activity exists. requestToken needs getActivity to reach the
        // UI thread and returns silently without it.
        requestToken();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_dueros_login_request, container, false);
        initViews();
        bindListeners();
        applyTheme();

        return rootView;
    }


    private void requestToken() {
        if (getActivity() == null) {
            return;
        }
        // If any piece is missing, the page goes straight to the failed page without calling the
        // manager.
        if (duerosDataInfo == null
                || duerosDataInfo.deviceItem == null
                || duerosLoginInfo == null
                || duerosAuthConfig == null) {
            goToFailed();
            return;
        }

        // The manager call runs on the activity's UI thread, and a retry from CodeTokenCallback
        // comes back through here as well.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DuerosLoginManager.getTokenByCode(duerosAuthConfig, duerosLoginInfo.code, codeCallback);
            }
        });
    }

    class CodeTokenCallback implements DuerosLoginManager.DuerosLoginCallback {
        private int codeRetries = 0;

        @Override
        public void onSuccess(DuerosLoginInfo tokenInfo) {
            AppLogger.log("MUZO-UI", "Dueros getTokenByCode onSuccess");
            // Only a result whose requestType is access_token moves on. Any other request type is
            // ignored here, and no navigation follows.
            if (tokenInfo.requestType.equals("access_token")) {

                // Reset so that a later failure gets the full three retries again.
                codeRetries = 0;

                duerosLoginInfo.access_token = tokenInfo.access_token;
                duerosLoginInfo.refresh_token = tokenInfo.refresh_token;

                fetchAccessToken();
            }
        }

        @Override
        public void onFailure(int code, Exception exception) {
            AppLogger.log("MUZO-UI", "Dueros getTokenByCode onFailed " + code + " "
                    + exception.getLocalizedMessage());

            // Allows three retries, four calls in all. Failures one to three raise the counter to
            // 1, 2 and 3 and call requestToken again. The fourth failure sees 3, shows a toast
            // with the code, and goes to the failed page.
            if (codeRetries < 3) {
                codeRetries++;
                requestToken();
            } else {
                WAApplication.appInstance.showToast(getActivity(), true, "Code = " + code);
                goToFailed();
            }
        }
    }

    private void goToFailed() {
        // Posted through the handler, so the fragment replacement runs on its looper no matter
        // which thread the callback arrived on.
        handler.post(new Runnable() {
            @Override
            public void run() {
                FragDuerosLoginFailed loginPage = new FragDuerosLoginFailed();
                loginPage.setDataInfo(duerosDataInfo);
                loginPage.setLoginInfo(duerosLoginInfo);
                loginPage.setAuthConfig(duerosAuthConfig);
                FragmentNavigator.replaceFragment(getActivity(), duerosDataInfo.frameId, loginPage, false);
            }
        });
    }

    private void fetchAccessToken() {
        if (getActivity() == null) {
            return;
        }
        if (duerosDataInfo == null
                || duerosDataInfo.deviceItem == null
                || duerosLoginInfo == null
                || duerosAuthConfig == null) {
            goToFailed();
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sends both tokens from duerosLoginInfo to the device named by dataInfo.
                DuerosLoginManager.setAccessToken(duerosDataInfo.deviceItem, duerosLoginInfo.access_token,
                        duerosLoginInfo.refresh_token, tokenCallback);
            }
        });
    }

    class AccessTokenCallback extends ResultCallback {
        private int tokenRetries = 0;

        @Override
        public void onSuccess(Object result) {
            AppLogger.log("MUZO-UI", "Dueros setTokenCallback success");

            tokenRetries = 0;

            System.gc();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // fromAddr 0, 1 and 2 all lead to goToSuccess; any other value posts nothing
                    // and the page stays.
                    if (duerosDataInfo.fromAddr == 1) {
                        goToSuccess();
                    } else if (duerosDataInfo.fromAddr == 0) {
                        goToSuccess();
                    } else if (duerosDataInfo.fromAddr == 2) {
                        goToSuccess();
                    }
                }
            });
        }

        @Override
        public void onFailure(Exception exception) {
            AppLogger.log("MUZO-UI", "Dueros setAccessToken failure   "
                    + exception.getLocalizedMessage());

            // Same limit as the code step: three retries of setAccessToken, then the failed page,
            // with no toast this time.
            if (tokenRetries < 3) {
                tokenRetries++;
                fetchAccessToken();

            } else {
                goToFailed();
            }
        }
    }

    /**
     * Posts once more, so from the success callback the navigation runs one looper turn after the
     * runnable that called it.
     */
    private void goToSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FragDuerosLoginSuccess successPage = new FragDuerosLoginSuccess();
                successPage.setDataInfo(duerosDataInfo);
                successPage.setLoginInfo(duerosLoginInfo);
                successPage.setAuthConfig(duerosAuthConfig);
                FragmentNavigator.replaceFragment(getActivity(), duerosDataInfo.frameId, successPage, false);
            }
        });
    }

    // The page reads what the setters hand it under these names.
    com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo duerosDataInfo;
    com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo duerosLoginInfo;
    com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosAuthConfig duerosAuthConfig;

    /**
     * Each setter also hands the value to the base class before keeping the copy that this page
     * reads.
     */
    @Override
    public void setDataInfo(com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo info) {
        super.setDataInfo(info);
        this.duerosDataInfo = info;
    }

    @Override
    public void setLoginInfo(com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo info) {
        super.setLoginInfo(info);
        this.duerosLoginInfo = info;
    }

    @Override
    public void setAuthConfig(com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosAuthConfig config) {
        super.setAuthConfig(config);
        this.duerosAuthConfig = config;
    }
}
