/*
 * Shows the confirmation screen after a device is bound, and offers to enable a voice skill or
 * finish the flow. onCreateView inflates the layout once, then runs initViews, bindClickListeners,
 * applyTheme and the base bindClickListeners(rootView) in that order, because the listener and
 * theme steps use the views that initViews looks up. The Enable button opens FragConnectToAlexa
 * inside AccountLoginActivity when AppConfig.alexaSkillEnabled is set. Otherwise it hands off to
 * an external app through launchSkillApp and openStorePage. Colors come from the static
 * ThemeColors values, and drawables come from SkinResources.
 */
package com.galsaza.view.iotaccountcontrol;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.iotaccountcontrol.autoenable.FragConnectToAlexa;

import config.AppConfig;
import config.ThemeColors;

/**
 * The host must be an AccountLoginActivity, because the skill, Done and in-app Enable handlers
 * cast getActivity() to that class.
 */
public class FragIOTBindSuccess extends FragIOTAccountLoginBase {
     /**
      * Holds the inflated view once the first onCreateView has run, so later calls return the same
      * tree without re-binding or re-theming it.
      */
     private View rootView = null;
    private RelativeLayout headerLayout;
    private Button backButton;
    private TextView titleView;
    private LinearLayout contentLayout;
    private Button enableButton;
    private Button doneButton;
    private TextView labelView;
    private TextView skillView;

    private Handler handler = new Handler(Looper.getMainLooper());
     @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
              Bundle savedInstanceState) {
         // When the fragment's view is recreated, for example on return from the back stack, the
         // cached tree is returned, so setup runs only once per fragment instance.
         if (rootView == null) {
             // The root is inflated with a null parent, so layout params from the container are
             // not applied to it.
             rootView = inflater.inflate(R.layout.frag_direct_iot_add_success_default, null);
             initViews();
             bindClickListeners();
             applyTheme();
             // The base-class overload receives the whole root and is separate from the
             // no-argument overload above, which wires this screen's own buttons.
             bindClickListeners(rootView);

         }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

     /**
      * Must run after rootView is inflated, because every lookup below reads from it and the
      * setText calls need each id to be present in the layout.
      */
     public void initViews() {
         setTitle(rootView, SkinResources.getString("BIND DEVICE"));
         setBackVisible(rootView, true);
         setMoreVisible(rootView, false);
         headerLayout = rootView.findViewById(R.id.vheader);
         backButton = rootView.findViewById(R.id.vback);
         titleView = rootView.findViewById(R.id.vtitle);
         contentLayout = rootView.findViewById(R.id.content);
         enableButton = rootView.findViewById(R.id.btn_enable);
         doneButton = rootView.findViewById(R.id.btn_done);
         labelView = rootView.findViewById(R.id.txt_label1);
         skillView = rootView.findViewById(R.id.txt_skill);

         // The two localized strings are joined with no separator, so any spacing between them
         // must come from the first string.
         labelView.setText(SkinResources.getString("iot_Use_voice_to_control_the_light__click____Enable___to_start_the_skill__n_n")+SkinResources.getString("iot_Before_enabling__please_click_on___How_to_enable_skill___"));
        enableButton.setText(SkinResources.getString("iot_Enable"));
        doneButton.setText(SkinResources.getString("iot_Done"));
         skillView.setText(SkinResources.getString("iot_How_to_enable_skill"));
    }


     /**
      * Returns whether a launch intent exists for the hard-coded package, and starts that intent
      * only when isLaunch is true. getLaunchIntentForPackage yields null when the package is
      * absent or has no launcher activity, so false covers both cases. Callers probe with false
      * first, then call again with true to start the app.
      */
     private boolean launchSkillApp(boolean isLaunch) {
         PackageManager packageManager = WAApplication.appInstance.getApplicationContext().getPackageManager();
         String skillPackageName = "com.amazon.dee.app";
         Intent intent = packageManager.getLaunchIntentForPackage(skillPackageName);
         if (intent != null) {
             if (isLaunch) startActivity(intent); //如果已安装启动应用
             return true; //已安装则返回true
         } else {
             return false;//未安装则不处理直接返回false
         }
     }


    @Override
    public void onBackClick() {
        super.onBackClick();
         // After the base handling, pops this fragment so the screen below it on the activity's
         // back stack shows again.
         getActivity().getSupportFragmentManager().popBackStack();
    }

    public void bindClickListeners() {
        // Opens the instruction page through the activity, addressed by the key "iot instruction
        // helper".
        skillView.setOnClickListener(v -> ((AccountLoginActivity)getActivity()).showPage("iot instruction helper",true));

        doneButton.setOnClickListener(v -> ((AccountLoginActivity)getActivity()).finishFlow());

        // Chooses among three paths: the in-app FragConnectToAlexa screen when
        // AppConfig.alexaSkillEnabled is set, otherwise the external app if it is installed, and
        // its store listing if it is not.
        enableButton.setOnClickListener(v -> {
            if(AppConfig.alexaSkillEnabled){
                ((AccountLoginActivity)getActivity()).showFragment(new FragConnectToAlexa(),true);
            }else {
                if(launchSkillApp(false)){
                    launchSkillApp(true);
                }else {
                    openStorePage();
                }
            }
        });
    }

     /**
      * Builds an ACTION_VIEW intent for the package's store listing web URL and leaves the choice
      * of handler, such as a store app or a browser, to the system.
      */
     private void openStorePage() {
         Intent intent = new Intent();
         intent.setAction(Intent.ACTION_VIEW);
         String storeUrl = "https://play.google.com/store/apps/details?id=com.amazon.dee.app";
         Uri uri = Uri.parse(storeUrl);
         intent.setData(uri);
         startActivity(intent);
     }

     /**
      * Public entry that delegates to refreshTheme, so a caller can re-apply the skin and colors
      * after the fragment is built.
      */
     public void applyTheme() {
         refreshTheme();
     }

    private void refreshTheme() {
        // Base-class skinning of the whole root runs first, so the explicit colors below are
        // applied after it and are the last set on those views.
        applyTheme(rootView); // 应用皮肤
        applyThemeColors(); // 设置主题颜色
    }

    private void applyThemeColors() {
        // Each view is null-checked here, but labelView at the end is not; it relies on initViews
        // having found txt_label1.
        if (headerLayout != null) {
            headerLayout.setBackgroundColor(ThemeColors.headerBgColor);
        }
        if (titleView != null) {
            titleView.setTextColor(ThemeColors.titleColor);
        }
        if (skillView != null) {
            skillView.setTextColor(ThemeColors.linkColor);
        }
        if (contentLayout != null) {
            contentLayout.setBackgroundColor(ThemeColors.contentBgColor);
        }
        // The back arrow is wrapped and then tinted with a state list built from titleColor and
        // disabledColor, so it follows the theme instead of keeping the drawable's own color.
        Drawable mDrawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        Drawable mNewDrawable = SkinResources.wrapDrawable(mDrawable);
        Drawable mBackgroundDrawable = SkinResources.tintDrawable(mNewDrawable, SkinResources.createColorStateList(ThemeColors.titleColor, ThemeColors.disabledColor));
        if (mBackgroundDrawable != null && backButton != null) {
            backButton.setBackground(mBackgroundDrawable);
        }
        applyButtonStyles();
        labelView.setTextColor(ThemeColors.textColorPrimary);
    }


    /**
     * Enable is filled with the skinned login-button shape, tinted from the two gradient colors.
     * Done gets a transparent rounded rectangle with a thin border.
     */
    private void applyButtonStyles() {
        int pressedColor = ThemeColors.buttonGradientStart;
        int normalColor =  ThemeColors.buttonGradientEnd;
          Drawable mDrawable = SkinResources.getDrawable("shape_iot_login_bg");
        ColorStateList regButtonTextColorList  = SkinResources.createColorStateList(pressedColor, normalColor);
        Drawable mNewDrawable = SkinResources.tintDrawable(mDrawable, regButtonTextColorList);

        if (enableButton != null && mNewDrawable !=null) {
            // 设置state全部状态后的背景
            enableButton.setBackground(mNewDrawable);
        }
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);

        // The setStroke overload that takes a ColorStateList exists only from API 21 (Lollipop),
        // so older versions get a single border color, textColorPrimary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList borderColor = SkinResources.createColorStateList(pressedColor, normalColor);
            bg.setStroke((int) WAApplication.resourcesHolder.getDimension(R.dimen.width_1), borderColor);
        } else {
            bg.setStroke((int) WAApplication.resourcesHolder.getDimension(R.dimen.width_1), ThemeColors.textColorPrimary);
        }
        // getDimension returns pixels as a float and the cast truncates it, so a value of 2.75
        // would become 2.
        bg.setCornerRadius((int) WAApplication.resourcesHolder.getDimension(R.dimen.width_6));
        // The transparent fill leaves only the border visible over the content background.
        bg.setColor(Color.TRANSPARENT);
        if (doneButton != null) {
            doneButton.setBackground(bg);
            doneButton.setTextColor(ThemeColors.textColorPrimary);
        }
    }
 }
