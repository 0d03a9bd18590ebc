/*
 * Shows the login-timeout message with two choices. Back opens a fresh FragDuerosLogin with the
 * same dataInfo and authConfig. Retry opens FragDuerosLoginRequest again with the kept loginInfo,
 * so the same code is exchanged once more. The setters must run before the view is created,
 * because initViews reads dataInfo to build the title. Both choices replace the frame that
 * dataInfo.frameId names.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.zalsabex.SkinTextHelper;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosAuthConfig;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;

import config.ThemeColors;

public class FragDuerosLoginFailed extends FragDuerosBase {
    TextView titleView;
    Button closeButton;
    TextView messageText;
    Button backButton;
    Button retryButton;

    /**
     * Filled by the setters. FragDuerosLogin passes null auth config and null login info when it
     * comes here because it had no config.
     */
    DuerosDataInfo dataInfo = null;
    DuerosAuthConfig authConfig = null;
    DuerosLoginInfo loginInfo = null;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back leaves loginInfo out, so the new login page starts with none and gets a new
            // code from the web flow.
            if (v == backButton) {
                FragDuerosLogin loginPage = new FragDuerosLogin();
                loginPage.setDataInfo(dataInfo);
                loginPage.setAuthConfig(authConfig);
                FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, loginPage, false);

            } else if (v == retryButton) {
                FragDuerosLoginRequest loginPage = new FragDuerosLoginRequest();
                loginPage.setDataInfo(dataInfo);
                loginPage.setAuthConfig(authConfig);
                loginPage.setLoginInfo(loginInfo);
                FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, loginPage, false);
            }
        }
    };

    @Override
    public void initViews() {
        rootView.findViewById(R.id.vheader);
        titleView = rootView.findViewById(R.id.vtitle);
        // The header's vback view is held as closeButton and hidden; this page's own back action
        // is the vbtn1 button.
        closeButton = rootView.findViewById(R.id.vback);
        messageText = rootView.findViewById(R.id.tv_label0);
        backButton = rootView.findViewById(R.id.vbtn1);
        retryButton = rootView.findViewById(R.id.vbtn2);

        initPageView(rootView);

        backButton.setText(SkinResources.getString("dueros_back"));
        retryButton.setText(SkinResources.getString("dueros_retry"));
        messageText.setText(SkinResources.getString("dueros_landing_timeout"));

        closeButton.setVisibility(View.GONE);

        // The title is the device Name, falling back to ssidName when StringUtils.isEmpty reports
        // Name as empty. Without a deviceItem the title keeps its layout text.
        if (dataInfo.deviceItem != null) {
            DeviceItem device = dataInfo.deviceItem;
            if (device != null) {

                String title = device.Name;
                if (StringUtils.isEmpty(title)) {
                    title = dataInfo.deviceItem.ssidName;
                }

                if (titleView != null) {
                    SkinTextHelper.setText(titleView, title, 0);
                }
            }
        }
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        retryButton.setOnClickListener(clickListener);
    }

    @Override
    public void applyTheme() {
        applyColors();
    }

    private void applyColors() {
        // Both buttons get a drawable tinted with a state list built from accentColor and
        // accentEndColor. Back gets buttonTextColor text and retry gets accentColor text. A null
        // button or drawable leaves that button as it was.
        messageText.setTextColor(ThemeColors.textColorPrimary);

        Drawable btnbackDrawable = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.alexa_button1));
        ColorStateList btncslist = SkinResources.createColorStateList(ThemeColors.accentColor, ThemeColors.accentEndColor);
        btnbackDrawable = SkinResources.tintDrawable(btnbackDrawable, btncslist);
        if (backButton != null && btnbackDrawable != null) {
            backButton.setBackground(btnbackDrawable);
            backButton.setTextColor(ThemeColors.buttonTextColor);
        }

        btnbackDrawable = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.alexa_button2));
        btncslist = SkinResources.createColorStateList(ThemeColors.accentColor, ThemeColors.accentEndColor);
        btnbackDrawable = SkinResources.tintDrawable(btnbackDrawable, btncslist);
        if (retryButton != null && btnbackDrawable != null) {
            retryButton.setBackground(btnbackDrawable);
            retryButton.setTextColor(ThemeColors.accentColor);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_dueros_login_failed, container, false);
        initViews();
        bindListeners();
        applyTheme();

        return rootView;
    }

    @Override
    public void setDataInfo(DuerosDataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    @Override
    public void setAuthConfig(DuerosAuthConfig config) {
        this.authConfig = config;
    }

    @Override
    public void setLoginInfo(DuerosLoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }
}
