/*
 * Signs the user in to Qobuz through the service's web form. onCreateView builds the view once and
 * loads signInUrl in a WebView with JavaScript enabled. Its client watches each navigation for
 * REDIRECT, takes the user_auth_token query parameter and calls signedIn. signedIn shows a loading
 * indicator and asks QobuzApi for the account. On success it stores the account in AccountManager
 * both in memory and saved, then hides the indicator and closes the page on the UI thread. A
 * failure shows a toast and leaves the page open.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.action.qobuz.AccountManager;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.zalsabex.SkinResources;

/**
 * The Qobuz web sign-in page: the service's sign-in form in a WebView. The form sends the browser
 * to REDIRECT with the account's token; the page then reads the account, keeps it in
 * AccountManager and closes.
 */
public class FragQobuzLoginWeb extends FragTabBackBase {
    /**
     * A custom scheme that is never loaded; it is only matched and intercepted in
     * shouldOverrideUrlLoading.
     */
    static final String REDIRECT = "qobuzsignin://signed-in";

    WebView webView;

    /** The service's sign-in page, beside its API. */
    static String signInUrl() {
        Uri api = Uri.parse(QobuzApi.baseUrl());
        // Keeps only the scheme and authority of the API base, dropping its path. REDIRECT is
        // percent-encoded, so ':' becomes %3A and each '/' becomes %2F.
        return api.getScheme() + "://" + api.getAuthority() + "/signin?redirect_uri=" + Uri.encode(REDIRECT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built and the form loaded only once, so returning to the page does not
        // reload the sign-in form.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qobuz_login_web, null);
            ((TextView) rootView.findViewById(R.id.vtitle)).setText(SkinResources.getString("qobuz_Qobuz"));
            initPageView(rootView);
            webView = rootView.findViewById(R.id.id_webView);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Any other address is left for the WebView to load normally.
                    if (!url.startsWith(REDIRECT)) return false;
                    // getQueryParameter gives null when the redirect carries no token, and that
                    // null is passed on as is.
                    signedIn(Uri.parse(url).getQueryParameter("user_auth_token"));
                    // Returning true stops the WebView from trying to load the custom scheme
                    // itself.
                    return true;
                }
            });
            webView.loadUrl(signInUrl());
        }
        return rootView;
    }

    /** Closes the page in whichever page stack holds it (the source menu adds it to its parent). */
    @Override
    public void onBack() {
        // The isAdded check matters because getParentFragmentManager throws once the fragment is
        // detached.
        if (isAdded()) getParentFragmentManager().popBackStack();
    }

    private void signedIn(String token) {
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("qobuz_Loading____"));
        QobuzApi.loadAccount(token, new QobuzApi.QobuzLoginCallback() {
            @Override
            public void onSuccess(QobuzGetUserInfoItem item) {
                // The username is taken from the account's login.
                item.username = item.login;
                if (WAApplication.appInstance.currentDevice != null)
                    item.guid = WAApplication.appInstance.currentDevice.devInfoExt.getDeviceUUID();
                AccountManager.getInstance().setUserInfo(item);
                AccountManager.getInstance().saveUserInfo(item);
                // The UI work is posted to uiHandler so it runs through the page's UI handler,
                // whatever thread the callback comes on.
                uiHandler.post(() -> {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                    onBack();
                });
            }

            @Override
            public void onFailure(Throwable error) {
                uiHandler.post(() -> {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                    WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("qobuz_Login_failed"), Gravity.CENTER);
                });
            }
        });
    }
}
