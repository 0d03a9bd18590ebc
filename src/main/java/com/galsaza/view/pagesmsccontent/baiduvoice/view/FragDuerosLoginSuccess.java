/*
 * Shows the login-success message, then after a 500 ms delay replaces itself with a tips page
 * chosen by device type. initViews builds the view and posts navigateRunnable. onResume reposts it
 * with a fresh delay, and onPause removes it, so it is not left pending while the page is paused.
 * The setters must run before the view is created, because initViews reads duerosDataInfo.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalsabex.SkinResources;
import com.zalsabex.SkinTextHelper;
import com.galsaza.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.dueros.helper.DeviceTypeResolver;

import config.ThemeColors;

public class FragDuerosLoginSuccess extends FragDuerosBase {
    TextView titleView;
    Button backButton;
    TextView messageText;
    private Handler handler = new Handler();
    /**
     * Created in initViews and null before then, which is why onResume and onPause check it.
     */
    private Runnable navigateRunnable;

    @Override
    public void initViews() {
        this.rootView.findViewById(R.id.vheader);
        this.titleView = this.rootView.findViewById(R.id.vtitle);
        this.backButton = this.rootView.findViewById(R.id.vback);
        this.messageText = this.rootView.findViewById(R.id.tv_label0);
        this.messageText.setText(SkinResources.getString("dueros_landing_success"));
        this.backButton.setVisibility(View.GONE);
        if (this.duerosDataInfo.deviceItem != null) {
            DeviceItem device = this.duerosDataInfo.deviceItem;
            if (device != null) {
                String title = device.Name;
                if (StringUtils.isEmpty(title)) {
                    title = this.duerosDataInfo.deviceItem.ssidName;
                }

                if (this.titleView != null) {
                    SkinTextHelper.setText(this.titleView, title, 0);
                }
            }
        }

        this.initPageView(this.rootView);
        this.navigateRunnable = new Runnable() {
            public void run() {
                // Returns quietly if the fragment is no longer attached. With no deviceItem, the
                // whole activity finishes instead of showing a tips page.
                FragmentActivity activity = FragDuerosLoginSuccess.this.getActivity();
                if (activity == null) {
                    return;
                }
                DeviceItem masterDevice = FragDuerosLoginSuccess.this.duerosDataInfo.deviceItem;
                if (masterDevice == null) {
                    activity.finish();
                    return;
                }
                // Type 4 from DeviceTypeResolver picks FragDuerosFarSuccess_Tips1, and any other
                // type picks FragDuerosNearSuccess_Tips1. Both get the same three objects and
                // replace the frame that frameId names.
                int boxType = DeviceTypeResolver.getDeviceType(masterDevice);
                FragDuerosBase nextPage;
                if (boxType == 4) {
                    nextPage = new FragDuerosFarSuccess_Tips1();
                    ((FragDuerosFarSuccess_Tips1) nextPage).setDataInfo(FragDuerosLoginSuccess.this.duerosDataInfo);
                    ((FragDuerosFarSuccess_Tips1) nextPage).setLoginInfo(FragDuerosLoginSuccess.this.duerosLoginInfo);
                    ((FragDuerosFarSuccess_Tips1) nextPage).setAuthConfig(FragDuerosLoginSuccess.this.duerosAuthConfig);
                    FragmentNavigator.replaceFragment(activity, FragDuerosLoginSuccess.this.duerosDataInfo.frameId, nextPage, false);
                } else {
                    nextPage = new FragDuerosNearSuccess_Tips1();
                    ((FragDuerosNearSuccess_Tips1) nextPage).setDataInfo(FragDuerosLoginSuccess.this.duerosDataInfo);
                    ((FragDuerosNearSuccess_Tips1) nextPage).setLoginInfo(FragDuerosLoginSuccess.this.duerosLoginInfo);
                    ((FragDuerosNearSuccess_Tips1) nextPage).setAuthConfig(FragDuerosLoginSuccess.this.duerosAuthConfig);
                    FragmentNavigator.replaceFragment(activity, FragDuerosLoginSuccess.this.duerosDataInfo.frameId, nextPage, false);
                }

            }
        };
        // First post of the delayed jump. A following onResume removes it and restarts the 500 ms
        // count.
        this.handler.postDelayed(this.navigateRunnable, 500L);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.navigateRunnable != null) {
            // Removing before posting keeps a single pending copy, so repeated resumes restart the
            // delay instead of queuing extra navigations.
            this.handler.removeCallbacks(this.navigateRunnable);
            this.handler.postDelayed(this.navigateRunnable, 500L);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.navigateRunnable != null) {
            // Dropping the pending runnable stops navigation while paused; the next resume posts
            // it again.
            this.handler.removeCallbacks(this.navigateRunnable);
        }
    }

    @Override
    public void bindListeners() {
    }

    @Override
    public void applyTheme() {
        this.applyTextColor();
    }

    private void applyTextColor() {
        this.messageText.setTextColor(ThemeColors.textColorPrimary);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.frag_dueros_login_success, container, false);
        this.initViews();
        this.bindListeners();
        this.applyTheme();
        return this.rootView;
    }

    // The page reads what the setters hand it under these names.
    com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo duerosDataInfo;
    com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo duerosLoginInfo;
    com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosAuthConfig duerosAuthConfig;

    @Override
    public void setDataInfo(com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo info) {
        // As in FragDuerosLoginRequest, the value goes both to the base class and to the field
        // that this page reads.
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
