/*
 * Shows a help web page in a WebView inside the account-login flow. The URL comes from a skin
 * string, and the page is loaded only on the first onResume, guarded by pageLoaded, so coming back
 * to the fragment does not reload it. A loading indicator is posted just before the load and taken
 * down in the WebViewClient's onPageFinished. Header, title, content and back-icon colours come
 * from ThemeColors, and back pops the fragment back stack.
 */
package com.galsaza.view.iotaccountcontrol;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;

import config.ThemeColors;

public class FragIOTInstructionH5 extends FragIOTAccountLoginBase {

    /**
     * Cached so the layout is inflated and wired only once across onCreateView calls.
     */
    private View rootView = null;
    private RelativeLayout headerLayout;
    private Button backButton;
    private TextView titleView;
    private LinearLayout contentLayout;
    private WebView webView; // webview_instruction

    Handler handler = new Handler();
    /**
     * Set before loadHelpPage runs, so later onResume calls skip the load.
     */
    boolean pageLoaded = false;

    private void loadHelpPage() {
        // Starts the loading indicator with a duration argument of 10000. onPageFinished clears it
        // once the page is done.
        showMessage(10000);

        String url = SkinResources.getString("http_iot_general_helpter_h5");
        // The WebViewClient keeps link navigation inside this WebView, and takes the progress
        // down once the page has finished, which it also does after a failed load.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        });
        webView.loadUrl(url);
    }

    private void applyColors() {

        if (headerLayout != null) {
            headerLayout.setBackgroundColor(ThemeColors.headerBgColor);
        }
        if (titleView != null) {
            titleView.setTextColor(ThemeColors.titleColor);
        }
        if (contentLayout != null) {
            contentLayout.setBackgroundColor(ThemeColors.contentBgColor);
        }

        // The back icon is wrapped, then tinted with the title colour and the accent colour as a
        // state list. It is applied only when both the icon and the button exist.
        Drawable icon = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_menu_back));
        icon = SkinResources.tintDrawable(icon, SkinResources.createColorStateList(ThemeColors.titleColor, ThemeColors.accentColor));
        if (icon != null && backButton != null) {
            backButton.setBackground(icon);
        }
    }

    private void applyTheme() {
        applyColors();
    }

    private void showMessage(int duration) {
        // Posted through handler, so the indicator appears after the current call returns rather
        // than inside it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), duration,null);
            }
        });
    }

    @Override
    public void onMoreClick() {
        super.onMoreClick();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();

        // Pops this fragment from the activity's support back stack.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    public void bindListeners() {
    }

    public void setupTheme() {
        applyTheme();
    }

    public void initViews() {
        headerLayout = rootView.findViewById(R.id.vheader);
        backButton = rootView.findViewById(R.id.vback);
        titleView = rootView.findViewById(R.id.vtitle);
        contentLayout = rootView.findViewById(R.id.content);
        webView = rootView.findViewById(R.id.webview_instruction);

        setTitle(rootView, SkinResources.getString("iot_HELP"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are wired once; the page itself is loaded later, in onResume.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_instruction_h5_default, null);
            initViews();
            bindListeners();
            setupTheme();
            bindClickListeners(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!pageLoaded) {
            pageLoaded = true;
            loadHelpPage();
        }
    }
}
