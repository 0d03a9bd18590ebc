/*
 * Shows a help page in a WebView with next navigating back. The view and its bindings are created
 * once. The page loads on the first onResume only. The URL comes from a skin string, or, when
 * remote help URLs are enabled, from AppUrlConfig formatted with the current language code.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.AppUrlConfig;
import com.galsaza.utils.LocaleUtil;
import com.galsaza.utils.ResourceStrings;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;

public class FragWiFiConnectHelperH5 extends FragDirectLinkBase {
    // UI视图：主根容器
    View rootView = null;

    // UI控件
    WebView webView;

    /**
     * Keeps loadHelpPage to one call per fragment instance, so a later resume does not reload over
     * the user's navigation.
     */
    boolean pageLoaded = false;

    // 视图初始化：首次加载布局并绑定控件
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WAApplication.appInstance.getResources();

        // Binding, listeners and hooks all sit inside this check, so a recreated view reuses the
        // existing WebView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_wificonnect_helperh5, null);

            bindViews();
            bindListeners();

			setupStepListeners(rootView);
            setupHooks();
        }

        return rootView;
    }

	public void bindViews() {
        webView = rootView.findViewById(R.id.webview_help);

        setTitle(rootView, ResourceStrings.getString("adddevice_Help"));
        setNextVisible(rootView, false);
        setPrevVisible(rootView, true);
    }

    public void bindListeners() {

    }

    public void setupHooks() {
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();

        // Without an attached activity there is nothing to go back from.
        if (getActivity() == null) {
            return;
        }
        FragmentNavigator.goBack(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!pageLoaded) {
            pageLoaded = true;
            loadHelpPage();
        }
    }

    private void loadHelpPage() {
        String text = SkinResources.getString("http_wifi_connect_helper");

        if (AppConfig.remoteHelpUrlEnabled) {
            AppUrlConfig df = AppUrlConfig.Companion.getInstance();
            text = df.getValue("how_to_connect_url");
            String lang = LocaleUtil.getLanguageCode();
            // The configured value needs a string placeholder; for example, one "%s" with language
            // code "en" yields the URL with "en" in its place.
            text = String.format(text, lang);
        }
        // A plain WebViewClient makes link navigation load inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(text);
    }
}
