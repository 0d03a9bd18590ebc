/*
 * Page shown when binding fails, built on FragDirectLinkBase rather than on the login base class.
 * onCreateView builds it once: it sets the title, hides the base's previous and next buttons,
 * finds the views, wires the buttons and applies the theme. Retry pops the fragment back stack to
 * go back one page, and skip ends the flow through AccountLoginActivity.finishFlow. Styling tints
 * the failure icon with iconColor and gives both buttons backgrounds tinted from the gradient
 * colors.
 */
package com.galsaza.view.iotaccountcontrol;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import config.ThemeColors;

public class FragIOTBindFailed extends FragDirectLinkBase {
    private View rootView = null;
    private Button retryButton;
    private Button skipButton;
    TextView hintText;
    TextView hintLabel;
    ImageView loadingImage;

    public FragIOTBindFailed() {
        new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept after the first inflate, so a later onCreateView returns the same,
        // already wired tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_iot_add_failed_default, null);
            initViews();
            bindListeners();
            applyTheme();
        }
        return rootView;
    }

    public void initViews() {
        setTitle(rootView, SkinResources.getString("ALMOST DONE"));
        // The previous and next buttons of the base are hidden, so the page can be left only
        // through its own retry and skip buttons.
        setPrevVisible(rootView, false);
        setNextVisible(rootView, false);
        hintText = rootView.findViewById(R.id.txt_hint);
        hintLabel = rootView.findViewById(R.id.txt_label1);
        loadingImage = rootView.findViewById(R.id.iv_loading);
        retryButton = rootView.findViewById(R.id.btn_retry);
        skipButton = rootView.findViewById(R.id.btn_skip);
    }

    public void bindListeners() {
        // Both buttons are used without null checks, so the layout must contain btn_retry and
        // btn_skip.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AccountLoginActivity) getActivity()).finishFlow();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry pops the top entry of the activity's fragment back stack, which returns to
                // the page beneath this one when this page was added with a back-stack entry.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    public void applyTheme() {
        applyLayoutStyles();
    }

    private void applyLayoutStyles() {
        // The common style of the base runs first, and the button and text colors for this page
        // are then applied on top of it.
        applyCommonStyle(rootView);
        applyButtonStyles();
        if (hintText != null) {
            hintText.setTextColor(ThemeColors.textColorPrimary);
        }
        if (hintLabel != null) {
            hintLabel.setTextColor(ThemeColors.textColorPrimary);
        }
        if (loadingImage != null) {
            // The failure icon is tinted with iconColor; if the skin gives no drawable, the image
            // from the layout stays.
            Drawable img = SkinResources.tintDrawable("deviceaddflow_addfail_001_an_2", ThemeColors.iconColor);
            if (img != null) {
                loadingImage.setImageDrawable(img);
            }
        }
    }

    /**
     * Both buttons use the same gradient color list but different shapes: retry gets
     * btn_background with buttonTextColor, and skip gets btn_background2 with textColorPrimary. A
     * button's text color changes only when its background drawable was found.
     */
    private void applyButtonStyles() {
        int startColor = ThemeColors.buttonGradientStart;
        int endColor = ThemeColors.buttonGradientEnd;
        Drawable bg = SkinResources.tintDrawable(SkinResources.getDrawable("btn_background"), SkinResources.createColorStateList(startColor, endColor));
        if (retryButton != null && bg != null) {
            retryButton.setBackground(bg);
            retryButton.setTextColor(ThemeColors.buttonTextColor);
        }
        Drawable bg2 = SkinResources.tintDrawable(SkinResources.getDrawable("btn_background2"), SkinResources.createColorStateList(startColor, endColor));
        if (skipButton != null && bg2 != null) {
            skipButton.setBackground(bg2);
            skipButton.setTextColor(ThemeColors.textColorPrimary);
        }
    }
}
