/*
 * Shows one setup step of the direct-link flow with instructions for putting the device into setup
 * mode. In WPS mode it shows a tip area and an image or looping frame animation. onCreateView
 * inflates the layout once, then runs bindViews (which also starts the tip image),
 * bindContinueClick, refreshView (fonts, then texts and colours), and finally setupStepListeners.
 * tipAnimator and tipDetachListener persist across calls, so each rebuild can tear down the
 * previous animation. The continue button navigates back through FragmentNavigator and then opens
 * the system Wi-Fi settings screen.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.zalsabex.font.FontApplier;
import com.zalsabex.font.FontManager;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.FrameAnimator;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;

public class FragDirectSetup_Android_O extends FragDirectLinkBase {
    // UI视图：主根容器
    private View rootView = null;

    // 提示标签与区域
    TextView lableOne;
    TextView lableTwo;
    LinearLayout tipLayout;
    View numberOneView;

    // UI控件
    private Button continueButton = null;
    private ImageView wpsImage;
    private AnimationDrawable tipAnimation = null;
    /**
     * Remembered so the next startTipAnimation call can stop the animator it replaces.
     */
    private FrameAnimator tipAnimator = null;
    /**
     * Stored so it can be removed from wpsImage before a new animator's listener is attached.
     */
    private View.OnAttachStateChangeListener tipDetachListener = null;

    public FragDirectSetup_Android_O() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// 视图初始化：首次加载布局并绑定控件
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_direct_setup_android_o, null);
        }

        WAApplication.appInstance.getResources();

    	// Must run before bindContinueClick and refreshView, because both use continueButton and
    	// the labels found here.
    	bindViews();
        bindContinueClick();
        refreshView();

		setupStepListeners(this.rootView);

        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (tipAnimation != null) {
            tipAnimation.stop();
            tipAnimation = null;
            System.gc();
        }
    }

    /**
     * Selects the branch in applyTexts: WPS tip texts with the tip area visible, or the
     * hold-button instruction with it hidden.
     */
    private boolean isWpsMode() {
        return AppConfig.wpsTipEnabled;
    }

    // 当前页面不需要返回按钮
    @Override
    protected boolean showBackButton() {
        return false;
    }

    // WPS 提示图片或帧动画
    private void setupTipImage() {
        startTipAnimation();
    }

    /**
     * Reads the inherited tipImageIds list. A null or empty list, or no wpsImage in the layout,
     * leaves the image unchanged. One id sets a static image. Two or more ids, e.g. three frames,
     * go to a FrameAnimator that cycles them on wpsImage.
     */
    private void startTipAnimation() {
        List<Integer> animationList = tipImageIds;
        if (animationList != null) {
            if (animationList.size() <= 0 || wpsImage == null) {
                return;
            }
            if (animationList.size() == 1) {
                wpsImage.setImageResource(animationList.get(0).intValue());
            } else {
                // onCreateView calls bindViews on every view creation, so the old animator and
                // listener are cleared first to keep two animators from driving the same
                // ImageView.
                if (tipAnimator != null) {
                    tipAnimator.stop();
                }
                if (tipDetachListener != null) {
                    wpsImage.removeOnAttachStateChangeListener(tipDetachListener);
                }
                final FrameAnimator animator = new FrameAnimator();
                tipAnimator = animator;
                animator.setFrames(wpsImage, animationList);
                animator.start(true, 600);
                tipDetachListener = new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // Captures the local animator rather than the field, so each listener
                        // stops only the animator it was registered with.
                        animator.stop();
                    }
                };
                wpsImage.addOnAttachStateChangeListener(tipDetachListener);
            }
        }
    }

    /**
     * Sets the page background and common style first, then colours, then chooses label text by
     * mode.
     */
    private void applyTexts() {
		setPageBackground(rootView, new ColorDrawable(ThemeColors.contentBgColor));
		applyCommonStyle(rootView);

       lableOne.setTextColor(ThemeColors.textColorPrimary);
       lableTwo.setTextColor(ThemeColors.textColorPrimary);
       continueButton.setTextColor(ThemeColors.buttonTextColor);

       // The button background is btn_background, wrapped and tinted with a colour state list
       // built from the two button gradient colours.
       Drawable btnDrawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.btn_background);
       btnDrawable = SkinResources.wrapDrawable(btnDrawable);
       btnDrawable = SkinResources.tintDrawable(btnDrawable,
               SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
       continueButton.setBackground(btnDrawable);

       if (isWpsMode()) {
           tipLayout.setVisibility(View.VISIBLE);
           if(lableTwo != null) {
               String lableTwoTxt = SkinResources.getString("adddevice_2__If_you_forget_the_Zentalia_XXXX_password_please_restore_factory_settings_and_try_again_");
               // replaceAll treats "Zentalia" as a regex and ssidPrefix as a replacement, so a '$'
               // or '\' in the prefix is read as a group reference or escape.
               lableTwoTxt = lableTwoTxt.replaceAll("Zentalia", ssidPrefix);
               lableTwo.setText(lableTwoTxt);
           }
           if (lableOne != null) {
               String lableOneTxt = SkinResources.getString("adddevice_1__If_you_could_not_find_Zentalia_XXXX__please_press_the_WPS_button_on_your_device_as_show_below_to_");
               lableOneTxt = lableOneTxt.replaceAll("Zentalia", ssidPrefix);
               lableOne.setText(lableOneTxt);
           }
       } else {
           // Without WPS, setupTip.tipText wins when present; a null setupTip or empty text falls
           // back to the default instruction string.
           tipLayout.setVisibility(View.GONE);
           if (lableOne != null) {
               if (setupTip == null || TextUtils.isEmpty(setupTip.tipText)) {
                   String lableOneTxt = SkinResources.getString("newadddevice_Hold_the_Wi_Fi_button_on_your_device_until_the_indicator_starts_blinking_");
                   lableOne.setText(lableOneTxt);
               } else {
                   // tipText may be a resource key or literal text: a key known to SkinResources
                   // is looked up, anything else is shown as is.
                   if(SkinResources.hasString(setupTip.tipText)) {
                       lableOne.setText(SkinResources.getString(setupTip.tipText));
                   } else {
                       lableOne.setText(setupTip.tipText);
                   }
               }
           }
       }

       // Runs after both branches, so with both flags on it replaces lableOne even in WPS mode,
       // and it looks tipText up without the hasString check.
       if (AppConfig.customTipEnabled && AppConfig.customTipOverride) {
           if (setupTip != null && !TextUtils.isEmpty(setupTip.tipText)) {
               if (this.lableOne != null) {
                   this.lableOne.setText(SkinResources.getString(setupTip.tipText));
               }
           }
       }
	}

    /**
     * Does nothing unless customFontEnabled. Labels get the text typeface and the button gets the
     * button font, each only if its view was found.
     */
    private void applyFonts() {
        if (AppConfig.customFontEnabled) {
            if(lableOne != null) {
                FontApplier.getInstance().applyFont(lableOne, FontManager.getInstance().getTextTypeface());
            }
            if(lableTwo != null) {
                FontApplier.getInstance().applyFont(lableTwo, FontManager.getInstance().getTextTypeface());
            }
            if(continueButton != null) {
                FontApplier.getInstance().applyFont(continueButton, FontManager.getInstance().getButtonFont());
            }
        }
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();
        FragmentNavigator.goBack(getActivity());
    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();

    }

    /**
     * Finds the views, hides the step number, sets the title and hides both next and prev. It
     * starts the tip image last, because that needs wpsImage.
     */
    public void bindViews() {
		lableOne = rootView.findViewById(R.id.txt_lable1);
		lableTwo = rootView.findViewById(R.id.txt_lable2);
        tipLayout = (LinearLayout) rootView.findViewById(R.id.rl_tip2);

        wpsImage = rootView.findViewById(R.id.vimg_wps);

		continueButton = rootView.findViewById(R.id.btn_continue);

        numberOneView = rootView.findViewById(R.id.txt_num1);
        if(numberOneView != null) {
            numberOneView.setVisibility(View.GONE);
        }

		continueButton.setText(SkinResources.getString("adddevice_Continue"));

        setTitle(rootView, SkinResources.getString("adddevice_setup"));
        setNextVisible(rootView, false);
        setPrevVisible(rootView, false);

        setupTipImage();
    }

    public void bindContinueClick() {
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
    			// Navigates back first, then launches the system Wi-Fi settings screen on top.
    			onNextClicked();
    			FragDirectSetup_Android_O.this.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            }
        });
    }

	/**
	 * Fonts are applied before texts; applyTexts also sets colours and backgrounds.
	 */
	public void refreshView() {
        applyFonts();
		applyTexts();
	}

}
