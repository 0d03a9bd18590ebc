/*
 * Shows a success page with the device name, an animation or three static images, a Next button
 * and a settings icon. onCreateView inflates the layout, and initViews then finds the views, fills
 * in the name and picks the animation. bindListeners and applyTheme run after that. A single click
 * listener serves both controls: Next swaps this page in its frame for FragDuerosNearSuccess_Tips2
 * and carries over the inherited dataInfo, sessionInfo and loginInfo, while the icon opens the
 * device settings.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.zalsabex.SkinTextHelper;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.amazon.AlexaAnimationResolver;

import config.AppConfig;
import config.ThemeColors;

public class FragDuerosNearSuccess_Tips1 extends FragDuerosBase {
    private TextView deviceNameView;
    Button nextButton;
    private ImageView settingView;
    private ImageView firstImage = null;
    private ImageView secondImage = null;
    private ImageView thirdImage = null;
    /**
     * One listener is shared by nextButton and settingView and tells them apart by object
     * identity. A click from any other view returns without doing anything.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != FragDuerosNearSuccess_Tips1.this.nextButton) {
                if (v == FragDuerosNearSuccess_Tips1.this.settingView) {
                    FragDuerosNearSuccess_Tips1.this.showDeviceSettings();
                    return;
                }
                return;
            }
            // The next page receives the same three inherited objects. sessionInfo is handed over
            // through setAuthConfig, and the replacement goes into the container whose id is
            // dataInfo.frameId.
            FragDuerosBase f = new FragDuerosNearSuccess_Tips2();
            f.setDataInfo(FragDuerosNearSuccess_Tips1.this.dataInfo);
            f.setAuthConfig(FragDuerosNearSuccess_Tips1.this.sessionInfo);
            f.setLoginInfo(FragDuerosNearSuccess_Tips1.this.loginInfo);
            FragmentNavigator.replaceFragment(FragDuerosNearSuccess_Tips1.this.getActivity(), FragDuerosNearSuccess_Tips1.this.dataInfo.frameId, f, false);
        }
    };

    /**
     * Hides the three static images (8 = GONE) so only the gif is shown (0 = VISIBLE). The image
     * fields stay null until initViews has run.
     */
    private void showGif(int res) {
        this.firstImage.setVisibility(View.GONE);
        this.secondImage.setVisibility(View.GONE);
        this.thirdImage.setVisibility(View.GONE);
        // The gif view is not kept in a field. It is looked up in rootView on each call, so the
        // layout must contain R.id.gif.
        GifView gifView = (GifView) this.rootView.findViewById(R.id.gif);
        gifView.setVisibility(View.VISIBLE);
        gifView.setMovieResource(res);
    }

    private void showAmazonImages() {
        // Lays the device's static images out across the three image views. This is the last
        // fallback, used when no gif resource is found.
        AlexaAnimationResolver.showDeviceImages(this.dataInfo.deviceItem, this.firstImage, this.secondImage, this.thirdImage);
    }

    // Prefers the app's own animations, then the device-specific one, then static images.
    private void showAnimation() {
        Resources res = WAApplication.appInstance.getResources();
        String pkgName = WAApplication.appInstance.getPackageName();
        // getIdentifier returns 0 when the app package has no drawable with that name, and that 0
        // is what moves the search on to the next source. For example, if only amazon_alexa_001
        // exists, the first lookup gives 0 and the second branch plays that gif.
        int res_id = res.getIdentifier("alexa_anim_near", "drawable", pkgName);
        if (res_id != 0) {
            showGif(res_id);
            return;
        }
        int res_id2 = res.getIdentifier("amazon_alexa_001", "drawable", pkgName);
        if (res_id2 != 0) {
            showGif(res_id2);
            return;
        }
        // The third choice comes from the device item. If it also gives 0, the static images are
        // shown and the gif view keeps its layout visibility.
        int res_id3 = AlexaAnimationResolver.getAnimationResource(this.dataInfo.deviceItem);
        if (res_id3 != 0) {
            showGif(res_id3);
        } else {
            showAmazonImages();
        }
    }

    private void applyButtonSkin() {
        Resources res = WAApplication.appInstance.getResources();
        // The button drawable is wrapped and then tinted with a color state list built from the
        // two theme gradient colors.
        Drawable bg11 = SkinResources.tintDrawable(SkinResources.wrapDrawable(res.getDrawable(R.drawable.alexa_button1)),
                SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
        // The background and text color are only applied when both the button and the tinted
        // drawable exist. Otherwise the layout's own styling stays.
        if (this.nextButton != null && bg11 != null) {
            this.nextButton.setBackground(bg11);
            this.nextButton.setTextColor(ThemeColors.buttonTextColor);
        }
        // 4 = INVISIBLE, which keeps the icon's layout space when settings are disabled.
        // settingView is not null-checked, so initViews must have run first.
        this.settingView.setVisibility(AppConfig.settingsButtonEnabled ? 0 : 4);
    }

    @Override
    public void initViews() {
        this.deviceNameView = (TextView) this.rootView.findViewById(R.id.device_name);
        this.settingView = (ImageView) this.rootView.findViewById(R.id.dueros_setting);
        this.firstImage = (ImageView) this.rootView.findViewById(R.id.vimg1);
        this.secondImage = (ImageView) this.rootView.findViewById(R.id.vimg2);
        this.thirdImage = (ImageView) this.rootView.findViewById(R.id.vimg3);
        this.nextButton = (Button) this.rootView.findViewById(R.id.vbtn1);
        initPageView(this.rootView);
        // The label is read through SkinResources by key, not from R.string, so it follows the
        // active skin.
        this.nextButton.setText(SkinResources.getString("dueros_Next"));
        if (this.dataInfo.deviceItem != null) {
            DeviceItem deviceItem = this.dataInfo.deviceItem;
            String name = deviceItem.Name;
            // Falls back to ssidName when StringUtils.isEmpty reports Name as empty. For example,
            // a device with Name "" and a non-empty ssidName shows the ssidName.
            if (StringUtils.isEmpty(deviceItem.Name)) {
                name = this.dataInfo.deviceItem.ssidName;
            }
            // If deviceItem is null, or the layout has no device_name view, the label keeps
            // whatever text the layout gives it.
            if (this.deviceNameView != null) {
                SkinTextHelper.setText(this.deviceNameView, name, 0);
            }
        }
        // Runs last because it needs rootView and the three image fields assigned above.
        showAnimation();
    }

    @Override
    public void bindListeners() {
        // Both controls go to the same clickListener, which branches on the view that was clicked.
        this.nextButton.setOnClickListener(this.clickListener);
        this.settingView.setOnClickListener(this.clickListener);
    }

    @Override
    public void applyTheme() {
        applyButtonSkin();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindListeners and applyTheme use views found in initViews, so this order is required.
        this.rootView = inflater.inflate(R.layout.frag_dueros_login_success_near, container, false);
        initViews();
        bindListeners();
        applyTheme();
        return this.rootView;
    }
}
