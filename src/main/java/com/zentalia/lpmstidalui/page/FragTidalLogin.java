/*
 * Runs a web sign-in: the WebView opens the login URL, TidalWebLogin reports a login code, and
 * ContentQueueHelper.AesCipher exchanges that code for account data and a token. With a valid
 * access token the info is saved, and then either loginCallback is notified or the page is
 * replaced by FragTidalHome. On failure the login URL is loaded again. setLoginUrl must be called
 * before refreshData, which attaches the login hook and starts loading. Callbacks post their UI
 * work to the main handler.
 */
package com.zentalia.lpmstidalui.page;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zentalia.baseui.BaseFragment;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.zentalia.baseui.ProgressWebChromeClient;
import com.zentalia.lpmstidal.bean.TidalUserInfo;
import com.musicsdk.callback.AccountCallback;
import com.musicsdk.callback.LoginResultCallback;
import com.musicsdk.common.util.JsonConverter;
import com.musicsdk.common.util.MessageUtil;
import com.zentalia.baseui.ContentQueueHelper;
import com.musicsdk.tidal.TidalApi;
import com.musicsdk.tidal.account.TidalUserStore;
import com.musicsdk.tidal.account.TidalWebLogin;
import com.musicsdk.tidal.listener.LoginCallback;
import com.galsaza.R;
import com.musicsdk.widget.SearchCancelHelper;

public class FragTidalLogin extends BaseFragment {

    private LinearLayout container;
    private ImageView backButton;
    private ImageView refreshButton;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Set by setLoginUrl and reloaded on each retry: a failed sign-in, a missing token or the
     * refresh button.
     */
    private String loginUrl;
    /**
     * When non-null, both success and back report to it instead of taking the default home or exit
     * paths.
     */
    private LoginResultCallback loginCallback;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override protected int getLayoutId() {
        return R.layout.frag_new_tidal_login;
    }

    @Override protected void refreshData() {
        MessageUtil.log("LPMSTidalUI",
                "info = " + (TidalUserStore.getUserInfo() == null ? "null" : "present"));

        TidalWebLogin.attach(getActivity(), webView, new LoginCallback()
        {
            // A failure in the web step shows a toast and restarts from the login URL.
            @Override public void onError(Exception e) {
                e.printStackTrace();
                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        MessageUtil.toast(getContext(), ContentQueueHelper.getString(R.string.new_tidal_Login_failed));
                        webView.loadUrl(loginUrl);
                    }
                });
            }

            @Override public void onCancel() {

            }

            // Nothing is done with the code when ContentQueueHelper.AesCipher is null, and the
            // page stays as it is.
            @Override public void onSuccess(String loginCode) {

                if(ContentQueueHelper.AesCipher != null)
                {
                    // The loading indicator has a 10000 ms limit and is cleared first in both
                    // account callbacks.
                    SearchCancelHelper.setLoading(getActivity(), true, 10000L,
                            ContentQueueHelper.getString(R.string.new_tidal_Please_wait));
                    ContentQueueHelper.AesCipher.login(TidalApi.getInstance().getSourceName(),
                            loginCode, new AccountCallback() {
                                @Override public void onSuccess(final String dataStr
                                    , final String token) {
                                    mainHandler.post(new Runnable() {
                                        @Override public void run() {
                                            SearchCancelHelper.setLoading(getActivity(), false, 0L, "");
                                            TidalUserInfo userInfo = JsonConverter.fromJson(dataStr,
                                                    TidalUserInfo.class);
                                            // A reply that fails to parse or lacks an access token
                                            // counts as a failure and reloads the login page
                                            // without a toast, unlike onError.
                                            if (userInfo != null && !TextUtils.isEmpty(userInfo.getAccess_token())) {
                                                TidalUserStore.saveUserInfo(userInfo, token);
                                                if (loginCallback != null) {
                                                    loginCallback.onLoginSuccess(hostFragment);
                                                } else {
                                                    // Without a result callback, the login page is
                                                    // swapped for the home menu, opened with navigation
                                                    // enabled and no header, so it acts as the root.
                                                    BaseFragment fragment = new FragTidalHome();
                                                    fragment.setNavigationEnabled(true);
                                                    FragmentNavigator.replaceFragment(hostFragment, fragment, false);
                                                }
                                            } else {
                                                webView.loadUrl(loginUrl);
                                            }
                                        }
                                    });
                                }

                                @Override public void onError(Exception e) {
                                    e.printStackTrace();
                                    mainHandler.post(new Runnable() {
                                        @Override public void run() {
                                            SearchCancelHelper.setLoading(getActivity(), false, 0L, "");
                                            MessageUtil.toast(getContext(), ContentQueueHelper.getString(R.string.new_tidal_Login_failed));
                                            webView.loadUrl(loginUrl);
                                        }
                                    });
                                }
                            });
                }
            }
        });

        // The login hook and progress client are set before the first loadUrl, so that load
        // already reports to them.
        webView.setWebChromeClient(new ProgressWebChromeClient(progressBar));
        webView.loadUrl(loginUrl);
    }

    @Override protected void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // With a result callback, back reports a "cancel" error, pops all pages and
                // removes the host. Otherwise it exits through ContentQueueHelper.AesCipher, and
                // does nothing if that is null too.
                if(loginCallback != null)
                {
                    loginCallback.onError(new Exception("cancel"));
                    FragmentNavigator.popAll(hostFragment);
                    FragmentNavigator.removeFragment(getActivity(), hostFragment);
                }
                else if(ContentQueueHelper.AesCipher != null)
                {
                    ContentQueueHelper.AesCipher.exit(hostFragment);
                }
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                webView.loadUrl(loginUrl);
            }
        });
    }

    @Override protected void initViews() {
        container = rootView.findViewById(R.id.tidal_web_continer);
        backButton = rootView.findViewById(R.id.back);
        refreshButton = rootView.findViewById(R.id.refresh);
        progressBar = rootView.findViewById(R.id.wv_pb);
        webView = rootView.findViewById(R.id.id_webView);
    }

    @Override public void onDestroy() {
        // The WebView is taken out of its parent before destroy, the order Android expects; the
        // null checks skip this if the views were never bound.
        if (container != null && webView != null) {
            container.removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }

    public void setLoginUrl(String loginUrl) {
        MessageUtil.log("LPMSTidalUI", "login url = " + loginUrl);
        this.loginUrl = loginUrl;
    }
}
