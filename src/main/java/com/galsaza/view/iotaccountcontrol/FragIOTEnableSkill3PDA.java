/*
 * Fetches a verification code from IOTAccountManager and shows it. The user can copy the code,
 * request a new one, or open the external app whose package is hard-coded, with its store page as
 * the fallback when the app is not installed. onCreateView builds the view once and then requests
 * the first code, so a code is fetched once per fragment instance unless Resend is pressed. A
 * response with code 0 fills codeView and starts a 30-second countdown that keeps Resend disabled
 * until it ends. One main-looper Handler carries the codeView update, the countdown ticks and the
 * loading-dialog posts, so any removeCallbacksAndMessages(null) on it clears all of them.
 */
package com.galsaza.view.iotaccountcontrol;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.iotaccountcontrol.IOTAccountManager;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.view.iotaccountcontrol.util.JsonUtil;
import com.galsaza.view.iotaccountcontrol.model.callback.VerifiedCodeBean;

import config.ThemeColors;

public class FragIOTEnableSkill3PDA extends FragIOTAccountLoginBase {
    private View rootView;
    private RelativeLayout headerLayout;
    private Button backButton;
    private TextView titleView;
    private RelativeLayout contentLayout;
    private TextView codeView;
    private Button copyButton;
    private Button resendButton;
    private Button openAlexaButton;
    private TextView labelView;


    /**
     * Seconds left before Resend is enabled again. Each tick decrements it, and it is reset to 30
     * when a countdown ends, so the next countdown also starts from 30.
     */
    public int countdownSeconds = 30;

 /**
  * Bound to the main looper, so work posted from the request callback touches views on the UI
  * thread.
  */
 private Handler handler = new Handler(Looper.getMainLooper());


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view and the first code request are created only once. When the view is recreated,
        // the cached tree is returned and no new code is requested.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_iot_enable_skill_3pda, null);
            initViews();
            bindClickListeners();
            applyTheme();
            bindClickListeners(rootView);
            // Runs last, after initViews, so codeView and resendButton exist before the response
            // handler writes to them.
            requestVerifiedCode();

        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
    }

    /**
     * Must run before bindClickListeners and applyTheme, which use the fields it fills. Apart from
     * the title, no text is set here.
     */
    public void initViews() {
        setTitle(rootView, SkinResources.getString("Enable Skills"));
        setBackVisible(rootView, true);
        setMoreVisible(rootView, false);
        headerLayout = rootView.findViewById(R.id.vheader);
        backButton = rootView.findViewById(R.id.vback);
        titleView = rootView.findViewById(R.id.vtitle);
        contentLayout = rootView.findViewById(R.id.content);
        codeView = rootView.findViewById(R.id.tv_code);
        copyButton = rootView.findViewById(R.id.btn_copy);
        resendButton = rootView.findViewById(R.id.btn_resend);
        openAlexaButton = rootView.findViewById(R.id.btn_open_alexa);
        labelView = rootView.findViewById(R.id.txt_label1);

    }

    @Override
    public void onBackClick() {
        super.onBackClick();
         getActivity().getSupportFragmentManager().popBackStack();
    }

    public void bindClickListeners() {
        copyButton.setOnClickListener(v -> {
            // Copies the trimmed text of codeView as it is shown, so before a response arrives it
            // copies whatever the layout put in tv_code. The toast text is fixed.
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
            String content = codeView.getText().toString().trim();
            clipboard.setText(content);
            WAApplication.appInstance.showToast(getActivity(), true,"Copy successful");
        });

        resendButton.setOnClickListener(v -> {
            // Reachable only while the button is enabled, which the countdown prevents for 30
            // seconds after each successful code.
            requestVerifiedCode();
        });

        openAlexaButton.setOnClickListener(v->{
            // Uses the same sequence as FragIOTBindSuccess: probe with false, start with true, or
            // fall back to the store page.
            if (launchSkillApp(false)) {
                launchSkillApp(true);
            } else {
                openStorePage();
            }
        });

    }

    /**
     * Returns true when a launch intent exists for the hard-coded package; a null intent means the
     * package is not installed or has no launcher activity. Starts the app only when isLaunch is
     * true.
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
 /**
  * Opens the package's store listing through an ACTION_VIEW intent on its web URL and leaves the
  * choice of handler to the system.
  */
 private void openStorePage() {
  Intent intent = new Intent();
  intent.setAction(Intent.ACTION_VIEW);
  String storeUrl = "https://play.google.com/store/apps/details?id=com.amazon.dee.app";
  Uri uri = Uri.parse(storeUrl);
  intent.setData(uri);
  startActivity(intent);
 }

    public void applyTheme() {
        // Drops every pending post on the shared handler, including a countdown tick, before
        // restyling. On first build, applyTheme runs before requestVerifiedCode, so nothing is
        // pending yet.
        handler.removeCallbacksAndMessages(null);
        applyThemeColors();
        applyButtonStyles();
    }

    private void applyThemeColors() {
        if (headerLayout != null) {
            headerLayout.setBackgroundColor(ThemeColors.headerBgColor);
        }

        if (titleView != null) {
            titleView.setTextColor(ThemeColors.titleColor);
        }
        if (contentLayout != null) {
            contentLayout.setBackgroundColor(ThemeColors.contentBgColor);
        }
        Drawable mDrawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        Drawable mNewDrawable = SkinResources.wrapDrawable(mDrawable);
        Drawable mBackgroundDrawable = SkinResources.tintDrawable(mNewDrawable, SkinResources.createColorStateList(ThemeColors.titleColor, ThemeColors.disabledColor));
        if (mBackgroundDrawable != null && backButton != null) {
            backButton.setBackground(mBackgroundDrawable);
        }

        if (labelView != null) {
            labelView.setTextColor(ThemeColors.textColorPrimary);
        }

        if (codeView != null) {
            codeView.setTextColor(ThemeColors.textColorPrimary);
        }
    }

    private void applyButtonStyles() {
        int pressedColor = ThemeColors.buttonGradientStart;
        int normalColor =  ThemeColors.buttonGradientEnd;
        Drawable mDrawable = SkinResources.getDrawable("shape_iot_login_bg");
        ColorStateList regButtonTextColorList  = SkinResources.createColorStateList(pressedColor, normalColor);
        Drawable mNewDrawable = SkinResources.tintDrawable(mDrawable, regButtonTextColorList);

        if (copyButton != null && mNewDrawable !=null) {
            copyButton.setBackground(mNewDrawable);
        }

        // Each button gets its own drawable instance
        Drawable mResendDrawable = SkinResources.tintDrawable(SkinResources.getDrawable("shape_iot_login_bg"), SkinResources.createColorStateList(pressedColor, normalColor));
        if (resendButton != null && mResendDrawable!=null) {
            resendButton.setBackground(mResendDrawable);
        }
        // The open-app button is styled separately, from the btn_background drawable, and also
        // gets buttonTextColor for its text.
        applyOpenAlexaStyle();
    }

    private void applyOpenAlexaStyle() {

        int pressedColor = ThemeColors.buttonGradientStart;
        int normalColor = ThemeColors.buttonGradientEnd;
        ColorStateList colorSet = SkinResources.createColorStateList(pressedColor, normalColor);
        // The drawable is wrapped before tinting. If no color list was created, the tint step is
        // skipped and the wrapped drawable stays untinted.
        Drawable mDrawable = SkinResources.wrapDrawable(getResources().getDrawable(R.drawable.btn_background));
        if (colorSet != null) {
            mDrawable = SkinResources.tintDrawable(mDrawable, colorSet);
        }
        if (mDrawable != null && openAlexaButton!=null) {
            mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
            openAlexaButton.setBackground(mDrawable);
            openAlexaButton.setTextColor(ThemeColors.buttonTextColor);
        }
    }


    /**
     * Shows a loading indicator with a 30000 ms (30 s) limit and asks IOTAccountManager for a new
     * code. The show and dismiss steps both go through the handler, so they run in posting order
     * on the main thread.
     */
    private void requestVerifiedCode() {
 showLoading(30000);
 
        IOTAccountManager.Companion.getInstance().getVerifiedCode(new DataService.DataCallback<Object>() {
             @Override public void onSuccess(Object o) {
                 dismissLoading();
                 ResponseData responseData = (ResponseData) o;

                 VerifiedCodeBean iotEnableVerifiedCode;
                 // A body that fails to parse, or a null bean, throws inside this try. The catch
                 // passes it to onFailure, which dismisses the indicator again and shows "fail".
                 try {
                     iotEnableVerifiedCode = JsonUtil.fromJson(responseData.body, VerifiedCodeBean.class);
                     AppLogger.info("IOT_SERVICE" , "iotEnableVerifiedCode: " + responseData.body);
                     // Only code 0 counts as success. Any other value leaves codeView and the
                     // Resend button unchanged and shows no message.
                     if (iotEnableVerifiedCode.getCode() == 0) {
                         // codeView is updated through the main-looper handler, and the result's
                         // code is read when the post runs.
                         handler.post(() -> {
                             codeView.setText(iotEnableVerifiedCode.getResult().getCode());
                         });
                         startResendCountdown();
                     }

                 } catch (Exception e) {
                     onFailure(e);
                 }
             }
             @Override public void onFailure(Exception e) { dismissLoading(); WAApplication.appInstance.showToast( getActivity(), true, "fail"); }
         });

    }

    /**
     * timeMillis is passed through to the application's loading dialog; the 30000 from
     * requestVerifiedCode means 30 seconds.
     */
    private void showLoading(int timeMillis) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(),timeMillis,null);
            }
        });

    }

    /**
     * Hides the indicator through the showLoading overload that takes false. It is posted, so it
     * runs after any show already queued on the same handler.
     */
    private void dismissLoading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(),false,null);
            }
        });

    }


    /**
     * Sets the button to "30s" and disables it at once, then ticks every 1000 ms. Each tick
     * decrements countdownSeconds before checking it. Starting from 30, the first tick shows
     * "29s", and the thirtieth tick reaches 0, re-enables the button as "Resend" and resets the
     * count to 30, about 30 seconds in all.
     */
    private void startResendCountdown() {
        resendButton.setText("30s");
        resendButton.setEnabled(false);
        resendButton.setTextColor(getResources().getColor(R.color.gray));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (--countdownSeconds <= 0) {
                    // Clears every pending post on the shared handler, not only this runnable.
                    handler.removeCallbacksAndMessages(null);
                    resendButton.setEnabled(true);
                    resendButton.setText("Resend");
                    resendButton.setTextColor(-1);
                    countdownSeconds = 30; // Reset countdown time
                } else {
                    resendButton.setText(countdownSeconds + "s");
                    // The runnable re-posts itself, so only one tick is pending at a time.
                    handler.postDelayed(this, 1000); // Continue countdown
                }
            }
        }, 1000);
    }

}
