/*
 * Shows a help page in a WebView inside the setup, with an address and title the caller sets
 * before the page is shown; the previous action goes back one step.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.zalsabex.SkinResources;

/** A setup help page from the web (the FAQ), with its title. */
public class FragBLELink3HelperH5 extends FragDirectLinkBase {
    private View rootView;
    private String url = "";
    private String title = SkinResources.getString("adddevice_Help");

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept, so setUrl and setTitle only take effect when called
        // before the first onCreateView; later calls change nothing on screen.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_wificonnect_helperh5, null);
            setTitle(rootView, title);
            setNextVisible(rootView, false);
            setupStepListeners(rootView);
            WebView webView = rootView.findViewById(R.id.webview_help);
            // With no address set, the WebView stays blank.
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }
        return rootView;
    }

    @Override
    public void onPrevClicked() {
        FragmentNavigator.goBack(getActivity());
    }
}
