/*
 * Shows a login form for a device-bound music account and handles the round trip to log in.
 * initViews pre-fills saved credentials for pageTag, bindListeners wires the buttons, the
 * password-visibility toggle and focus clearing, and initData applies theme tints and a
 * brand-specific title. attemptLogin rejects empty fields, encrypts the password through the
 * native helper, shows a loading indicator capped at 20 seconds, and sends the request with
 * loginCallback. On a success without error fields, the typed credentials are stored and
 * fetchUserInfo runs. Its result, posted to the handler, may save the returned info, swap in the
 * main content fragment and notify the hosting activity. The footer is hidden from
 * onActivityCreated until onDestroy.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.rhapsody.RhapsodyAccountManager;
import com.galsaza.action.rhapsody.RhapsodyActionManager;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyResponse;
import com.galsaza.model.rhapsody.RhapsodyLoginItem;
import com.galsaza.ndk.WiimuNDK;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.rhapsody.popup.GenrePopupWindow;

import config.ThemeColors;

public class FragRhapsodyLogin extends FragRhapsodyBase {
    private Button backButton = null;
    private Button moreButton;

    private TextView titleView = null;

    private EditText usernameEdit = null;

    private EditText passwordEdit = null;

    private ImageView passwordToggle;
    private Button loginButton = null;
    private TextView signupText = null;
    /**
     * These are set by attemptLogin and read later by loginCallback, so they hold the values from
     * the most recent login attempt.
     */
    String usernameText;
    String passwordText;

    @Override
    public void initViews() {
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);

        usernameEdit = (EditText) rootView.findViewById(R.id.et_username);
        passwordEdit = (EditText) rootView.findViewById(R.id.et_passwd);
        passwordToggle = (ImageView) rootView.findViewById(R.id.pw_visibility);
        loginButton = (Button) rootView.findViewById(R.id.vconfirm);
        signupText = (TextView) rootView.findViewById(R.id.vsignup);

        usernameEdit.setHint(SkinResources.getString(WAApplication.appInstance, 0, "napster_Email_Username"));
        passwordEdit.setHint(SkinResources.getString(WAApplication.appInstance, 0, "napster_Password"));
        loginButton.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Login"));

        moreButton.setVisibility(View.INVISIBLE);

        initPageView(rootView);
        setupSignupLink();

        // pageTag is passed in as the device id under which credentials were saved.
        RhapsodyGetUserInfoItem oldInfo = loadUserInfo(pageTag);
        // Pre-fills only when both the username and the password are non-empty. If only one was
        // saved, both fields stay blank.
        if (oldInfo != null && !StringUtils.isEmpty(oldInfo.username) && !StringUtils.isEmpty(oldInfo.passwd)) {
            usernameEdit.setText(oldInfo.username);
            passwordEdit.setText(oldInfo.passwd);
        }
    }

    @Override
    public void bindListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == backButton) {
                    hideKeyboard();
                    FragRhapsodyLogin.this.onBack();
                } else if (v == loginButton) {
                    attemptLogin();
                } else if (v == passwordToggle) {
                    // HideReturnsTransformationMethod means the password is currently shown, so a
                    // tap masks it. Any other method, including the default one, is switched to
                    // visible, and the icon is changed to match.
                    if (passwordEdit.getTransformationMethod() instanceof HideReturnsTransformationMethod) {
                        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        passwordToggle.setImageResource(R.mipmap.muzo_icon_password_invisible);
                    } else {
                        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        passwordToggle.setImageResource(R.mipmap.muzo_icon_password_visible);
                    }
                }
            }
        };

        backButton.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        passwordToggle.setOnClickListener(clickListener);

        // Any touch on the root clears focus and closes the keyboard. Returning false leaves the
        // event unconsumed, so normal touch handling still goes ahead.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (rootView.hasFocus()) {
                    rootView.clearFocus();
                    hideKeyboard();
                }
                return false;
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void initData() {
        super.initData();

        // Each field icon is tinted with the title color and set as the left compound drawable. A
        // null result from the tint call leaves the field without an icon.
        Drawable drawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.sourcemanage_iheartlogin_003);
        drawable = SkinResources.tintDrawable(WAApplication.appInstance, drawable, ThemeColors.titleColor);
        if (null != drawable) {
            usernameEdit.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        usernameEdit.setTextColor(ThemeColors.titleColor);

        drawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.sourcemanage_iheartlogin_005);
        drawable = SkinResources.tintDrawable(WAApplication.appInstance, drawable, ThemeColors.titleColor);
        if (null != drawable) {
            passwordEdit.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        passwordEdit.setTextColor(ThemeColors.titleColor);

        drawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.btn_background);
        drawable = SkinResources.wrapDrawable(drawable);
        // The button background is wrapped and then tinted with a color state list built from the
        // two theme button colors.
        drawable = SkinResources.tintDrawable(drawable, SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
        loginButton.setBackground(drawable);
        loginButton.setTextColor(ThemeColors.buttonTextColor);

        // The brand check picks the title: the branded resource string converted to upper case, or
        // otherwise a fixed literal.
        if (isNapsterBrand()) {
            String loginText = SkinResources.getString(WAApplication.appInstance, 0, "napster_Napster_Login");
            loginText = loginText.toUpperCase();
            titleView.setText(loginText);
        } else {
            titleView.setText("ALDI LIFE MUSIK LOGIN");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.frag_rhapsody_login, null);
            initViews();
            bindListeners();
            initData();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with onDestroy, which shows the footer again, so the footer stays hidden for the
        // lifetime of this screen.
        FragMenuContentCT.setFooterHidden(getActivity(), true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FragMenuContentCT.setFooterHidden(getActivity(), false);
    }

    private void setupSignupLink() {
        String prefix = SkinResources.getString(WAApplication.appInstance, 0, "napster_Don_t_have_an_account_");
        String action = SkinResources.getString(WAApplication.appInstance, 0, "napster_Sign_up_now");

        // The prefix plus a space is set as plain text, and the clickable span is appended after
        // it, so only the action words respond to taps.
        signupText.setText(prefix + " ");
        signupText.setTextColor(ThemeColors.titleColor);
        SpannableString ss = new SpannableString(action);
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openSignupPage();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in the selected theme color and without an underline.
                ds.setColor(ThemeColors.textColorSelected);
                ds.setUnderlineText(false);
            }
        };

        // The span covers the whole action string, from 0 to its length.
        ss.setSpan(cs, 0, action.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        signupText.append(ss);
        // A transparent highlight stops the link from flashing a background color when it is
        // pressed.
        signupText.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps at all.
        signupText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Every alert shown by showAlert uses this one listener, which just dismisses the popup.
     */
    View.OnClickListener dialogDismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GenrePopupWindow.dismissDialog();
        }
    };

    private void showAlert(String title, String message, String btn) {
        GenrePopupWindow.showDialog(getActivity(), title, message, btn, dialogDismissListener);
    }

    private RhapsodyGetUserInfoItem loadUserInfo(String deviceID) {
        return RhapsodyAccountManager.getInstance().getUserInfo(deviceID, getSourceName());
    }

    private void saveUserInfo(String username, String passwd, String deviceID) {
        RhapsodyAccountManager.getInstance().saveUserInfo(username, passwd, deviceID);
    }

    private void fetchUserInfo() {
        RhapsodyActionManager.getInstance().getUserInfo(pageTag, getSourceName(), new RhapsodyActionManager.RhapsodyUserInfoCallback() {

            @Override
            public void onSuccess(final RhapsodyGetUserInfoItem info) {
                // With no handler the result is dropped and nothing on screen changes.
                if (handler == null)
                    return;

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The loading indicator is hidden before the activity check, so that step
                        // runs even if the fragment is detached.
                        WAApplication.appInstance.showLoading(FragRhapsodyLogin.this.getActivity(), false, null);

                        if (FragRhapsodyLogin.this.getActivity() == null) {
                            return;
                        }

                        // Only three messages are handled. The first saves the returned info,
                        // replaces R.id.vfrag with the main content, and tells either the alarm
                        // screen or the pager activity, depending on alarmMode. The other two only
                        // log. Any other message does nothing beyond hiding the loading indicator.
                        if (info.msg.equals("Auto_Define"))
                        {
                            AppLogger.log("MUZO-UI", "RHAPSODY 盒子已经有RHAPSODY用户登录！！！      msg: " + info.toString());
                            RhapsodyAccountManager.getInstance().saveUserInfo(info, pageTag, getSourceName());

                            FragRhapsodyMainContent f01 = new FragRhapsodyMainContent();
                            FragmentNavigator.replaceFragment(FragRhapsodyLogin.this.getActivity(), R.id.vfrag, f01, false);

                            if (alarmMode) {
                                ((AlarmMusicSelectActivity) getActivity()).onLoginSuccess();
                            } else {
                                MusicContentPagersActivity mainAct = (MusicContentPagersActivity) FragRhapsodyLogin.this.getActivity();
                                mainAct.refreshTabs();
                            }
                        } else if (info.msg.equals("action timeout")) {
                            AppLogger.log("MUZO-UI", "RHAPSODY 用户登录超时！！！");
                        } else if (info.msg.equals("not login")) {
                            AppLogger.log("MUZO-UI", "RHAPSODY 盒子没有RHAPSODY用户登录！！！");
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable result) {
                AppLogger.log("MUZO-UI", "RHAPSODY 从盒子获取用户信息失败！！！");
                // Unlike onSuccess, this runs directly in the callback rather than through the
                // handler.
                WAApplication.appInstance.showToast(FragRhapsodyLogin.this.getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "napster_Login_failed"));
                WAApplication.appInstance.showLoading(FragRhapsodyLogin.this.getActivity(), false, null);
            }
        });
    }

    /**
     * Opens the sign-up page with a VIEW intent, using a brand-dependent address. Any exception
     * from startActivity, such as having no app to handle the intent, is swallowed, so the tap
     * then does nothing.
     */
    private void openSignupPage() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");

            String signupUrl = "https://www.aldilife.com/de/aktion";
            if (isNapsterBrand()) {
                signupUrl = "https://order.rhapsody.com/checkout/rdp";
            }

            Uri content_url = Uri.parse(signupUrl);
            intent.setData(content_url);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    private void attemptLogin() {

        // The values are saved to fields so that loginCallback can store them after the
        // asynchronous reply.
        usernameText = usernameEdit.getText().toString();
        passwordText = passwordEdit.getText().toString();

        // Only empty text is rejected. A single space has length 1 and passes, so whitespace-only
        // input still reaches the request.
        if (usernameText == null || usernameText.length() == 0) {
            // show error
            String title = SkinResources.getString(WAApplication.appInstance, 0, "napster_Hint");
            String msg = SkinResources.getString(WAApplication.appInstance, 0, "napster_The_username_can_t_be_empty");
            String btn = SkinResources.getString(WAApplication.appInstance, 0, "napster_Confirm");
            showAlert(title, msg, btn);
            return;
        }

        if (passwordText == null || passwordText.length() == 0) {
            String title = SkinResources.getString(WAApplication.appInstance, 0, "napster_Hint");
            String msg = SkinResources.getString(WAApplication.appInstance, 0, "napster_The_password_can_t_be_empty");
            String btn = SkinResources.getString(WAApplication.appInstance, 0, "napster_Confirm");
            showAlert(title, msg, btn);
            return;
        }

        // 进行加密
        String cryptPwd = new WiimuNDK().encryptPwd(passwordText);

        // From here on the request is made, so the loading indicator stays up until a callback or
        // the timer below hides it.
        String loginText = SkinResources.getString(WAApplication.appInstance, 0, "napster_Log_in____");
        WAApplication.appInstance.showLoading(getActivity(), true, loginText);

        // The 20000 ms delay hides the loading indicator after 20 seconds whether or not a reply
        // has arrived. Without a handler there is no such cap.
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }, 20000);
        }
        // The request carries the encrypted password, while passwordText still holds the typed
        // text used later by saveUserInfo.
        RhapsodyActionManager.getInstance().login(deviceItem, pageTag, usernameText, cryptPwd, "", loginCallback);
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token is taken from the username field when it is activated and otherwise from the
        // password field. Nothing happens if the input method manager is missing or inactive.
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow((usernameEdit.isActivated()) ? usernameEdit.getWindowToken() : passwordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    RhapsodyActionManager.LoginCallback loginCallback = new RhapsodyActionManager.LoginCallback() {

        @Override
        public void onSuccess(RhapsodyResponse result) {
            // The cast assumes the login call always returns a login item.
            RhapsodyLoginItem loginItem = (RhapsodyLoginItem) result;
            AppLogger.log("MUZO-UI", "RHAPSODY getUserLogin Success item: " + loginItem.toString());
            // An error is detected only when both code and message are non-empty. In that case the
            // stored credentials are blanked, the indicator is hidden and the server message is
            // toasted. A code with an empty message is treated as a success.
            if (!StringUtils.isEmpty(loginItem.code) && !StringUtils.isEmpty(loginItem.message)) {
                saveUserInfo("", "", pageTag);
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                WAApplication.appInstance.showToast(getActivity(), true, loginItem.message, Gravity.CENTER);
                return;
            }

            // Saves the credentials captured at submit time and then asks the device for user
            // info. That request decides whether the screen moves on, and it also hides the
            // loading indicator.
            saveUserInfo(usernameText, passwordText, pageTag);
            fetchUserInfo();
        }

        @Override
        public void onFailure(Throwable result) {
            // Any transport failure hides the loading indicator and shows a generic login-failed
            // toast in the centre of the screen.
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            String toast = SkinResources.getString(WAApplication.appInstance, 0, "napster_Login_failed");
            WAApplication.appInstance.showToast(getActivity(), true, toast, Gravity.CENTER);
        }
    };
}
