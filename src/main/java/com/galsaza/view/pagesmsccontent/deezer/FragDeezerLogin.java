/*
 * Runs the Deezer login form. initViews fills in saved credentials only when both the username and
 * the password are stored, and it sets up a sign-up link and a password-visibility toggle.
 * attemptLogin checks that neither field is empty, encrypts the password through WiimuNDK and
 * sends it to DeezerLoginAction with a reused LoginCallback. On success the callback stores the
 * typed credentials and user info, then replaces this page with FragDeezerMainContent and
 * refreshes the host's tabs. On an error response or a failure it clears the stored credentials,
 * shows a toast and empties the password field. userName and password carry the typed values from
 * attemptLogin to the callback.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerAccountManager;
import com.galsaza.action.deezer.DeezerLoginAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerLoginUserInfoItem;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.ndk.WiimuNDK;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.AlertDialog2;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import config.ThemeColors;

public class FragDeezerLogin extends FragDeezerBase {

	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleText = null;
	private EditText userNameField = null;
	private EditText passwordField = null;
	private ImageView passwordToggle;
	private Button loginButton = null;
	private TextView signUpText = null;
	/**
	 * Lets LoginCallback clear the password field on the main thread, whatever thread delivers the
	 * login result.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Holds the plain typed value, not the encrypted one, so the success path saves what the user
	 * entered.
	 */
	String userName; // this is global for callback
	String password; // this is global for callback

	/**
	 * Created lazily on the first attempt and reused for later attempts.
	 */
	LoginCallback loginCallback; // this is prepared for callback

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				hideKeyboard();
				onBack();
			} else if (v == loginButton) {
				attemptLogin();
			} else if (v == passwordToggle) {
				// HideReturnsTransformationMethod means the password is currently visible, so this
				// branch masks it again and swaps the icon. Any other state, including the
				// layout's initial one, reveals the password.
				if (passwordField
						.getTransformationMethod() instanceof HideReturnsTransformationMethod) {
					passwordField
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					passwordToggle.setImageResource(R.mipmap.muzo_icon_password_invisible);
				} else {
					passwordField
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					passwordToggle.setImageResource(R.mipmap.muzo_icon_password_visible);
				}
			}
		}
	};

	
	// ==========================================================================================
	// core logic
	// ==========================================================================================
	private DeezerUserInfoItem getSavedUserInfo() {
		// May return null or an item with empty fields; initViews checks both before prefilling.
		return DeezerAccountManager.getInstance().getUserInfo();
	}


	/**
	 * Uses setText for the plain part and append for the spannable, so only the second part is
	 * clickable. LinkMovementMethod is required for the ClickableSpan to receive taps, and the
	 * transparent highlight hides the press colour.
	 */
	private void setupSignUpLink() {
		String firstPart = SkinResources.getString(WAApplication.appInstance, 0, "deezer_Don_t_have_an_account_") + " ";
		String secondPart = SkinResources.getString(WAApplication.appInstance, 0, "deezer_Sign_up_now");
		
		// Set first part as regular text
		signUpText.setText(firstPart);
		signUpText.setTextColor(ThemeColors.titleColor);
		
		// Create spannable string for second part and make it clickable
		SpannableString spannableString = new SpannableString(secondPart);
		
		// Add clickable span to second part
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				openSignUpPage();
			}
			
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(ThemeColors.linkColor);
				// Remove underline
				ds.setUnderlineText(false);
			}
		};
		// The span covers the whole second part, from 0 to its length; with
		// SPAN_EXCLUSIVE_EXCLUSIVE, text added at either edge is not included in it.
		spannableString.setSpan(clickableSpan, 0, secondPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// Append clickable link using append to maintain text flow and alignment
		signUpText.append(spannableString);
		
		// Make TextView clickable
		signUpText.setHighlightColor(android.graphics.Color.TRANSPARENT);
		signUpText.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	private void openSignUpPage() {
		// Any failure to start the viewer, such as no app handling ACTION_VIEW, is swallowed, so
		// the tap does nothing.
		try {
			Intent browserIntent = new Intent();
			browserIntent.setAction(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse("http://dzr.fm/airable"));
			startActivity(browserIntent);
		} catch (Exception e) {
			// Ignore
		}
	}
	
	private void attemptLogin() {
		userName = userNameField.getText().toString();
		password = passwordField.getText().toString();

		// Username is checked before password, so at most one dialog appears per tap, and nothing
		// is sent until both are non-empty.
		if (StringUtils.isEmpty(userName)) {
			showAlertDialog(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Hint"), SkinResources.getString(WAApplication.appInstance, 0, "deezer_The_username_can_t_be_empty"), SkinResources.getString(WAApplication.appInstance, 0, "deezer_Confirm"));
			return;
		}

		if (StringUtils.isEmpty(password)) {
			showAlertDialog(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Hint"), SkinResources.getString(WAApplication.appInstance, 0, "deezer_The_password_can_t_be_empty"), SkinResources.getString(WAApplication.appInstance, 0, "deezer_Confirm"));
			return;
		}

		// Only the encrypted form goes to the login action; the plain password stays in the field
		// for saving on success.
		String encryptedPwd = new WiimuNDK().encryptPwd(password);
		showLoading(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Log_in____"), true, 20000);
		
		if (loginCallback == null) {
			loginCallback = new LoginCallback();
		}
		DeezerLoginAction.getInstance().login("Deezer", userName, encryptedPwd, "", loginCallback);
	}

	@Override
	public void initViews() {
        rootView.findViewById(R.id.vheader);
		backButton = (Button) rootView.findViewById(R.id.vback);
		moreButton = (Button) rootView.findViewById(R.id.vmore);
		titleText = (TextView) rootView.findViewById(R.id.vtitle);
		userNameField = (EditText) rootView.findViewById(R.id.et_username);
		userNameField.setHint(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Email_Username"));
		passwordField = (EditText) rootView.findViewById(R.id.et_passwd);
		passwordToggle = (ImageView) rootView.findViewById(R.id.pw_visibility);
		passwordField.setHint(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Password"));
		loginButton = (Button) rootView.findViewById(R.id.vconfirm);
		loginButton.setText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Login"));
		signUpText = (TextView) rootView.findViewById(R.id.vsignup);

		titleText.setText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Deezer_Login"));

		// INVISIBLE rather than GONE keeps the header's layout space for the hidden button.
		moreButton.setVisibility(View.INVISIBLE);
		initPageView(rootView);
		
		// Setup sign-up link with clickable second part
		setupSignUpLink();

		// Fill in saved credentials if both are present
		DeezerUserInfoItem test = getSavedUserInfo();
		// Both saved values must be non-empty, or neither field is filled. The return ends
		// initViews, so any step added after this block would be skipped when credentials are
		// incomplete.
		if (test != null) {
			if (StringUtils.isEmpty(test.user_name)
					|| StringUtils.isEmpty(test.user_password)) {
				return;
			}
			userNameField.setText(test.user_name);
			passwordField.setText(test.user_password);
		}
	}

	protected void hideKeyboard() {
		InputMethodManager imm = ((InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		boolean isOpen = imm.isActive();
		if (isOpen & imm != null) {
			// Takes the window token from the username field when it is activated, otherwise from
			// the password field.
			if (userNameField.isActivated()) {
				imm.hideSoftInputFromWindow(userNameField.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				imm.hideSoftInputFromWindow(passwordField.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	public void bindListeners() {
		backButton.setOnClickListener(clickListener);
		loginButton.setOnClickListener(clickListener);
		passwordToggle.setOnClickListener(clickListener);
	}

	@Override
	public void initStyle() {
		// The base style is applied first, so the themed button and field styling below overrides
		// it.
		super.initStyle();
		
		// Apply the themed background to the login button
		Drawable buttonBg = SkinResources.tintDrawable(
				SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.btn_background)),
				SkinResources.createColorStateList(
						ThemeColors.buttonGradientStart,
						ThemeColors.buttonGradientEnd));
		loginButton.setBackground(buttonBg);
		loginButton.setTextColor(ThemeColors.buttonTextColor);
		
		if (userNameField != null) {
			userNameField.setTextColor(ThemeColors.titleColor);
			// tintDrawable can yield null, so the icon is set only when present.
			// setCompoundDrawables needs explicit bounds, which come from the drawable's minimum
			// size.
			Drawable usernameIcon = SkinResources.tintDrawable("sourcemanage_iheartlogin_003", ThemeColors.titleColor);
			if (usernameIcon != null) {
				usernameIcon.setBounds(0, 0, usernameIcon.getMinimumWidth(), usernameIcon.getMinimumHeight());
				userNameField.setCompoundDrawables(usernameIcon, null, null, null);
			}
		}
		
		if (passwordField != null) {
			passwordField.setTextColor(ThemeColors.titleColor);
			Drawable passwordIcon = SkinResources.tintDrawable("sourcemanage_iheartlogin_005", ThemeColors.titleColor);
			if (passwordIcon != null) {
				passwordIcon.setBounds(0, 0, passwordIcon.getMinimumWidth(), passwordIcon.getMinimumHeight());
				passwordField.setCompoundDrawables(passwordIcon, null, null, null);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The footer is hidden once the activity exists, for as long as the login page is shown.
		FragMenuContentCT.setFooterHidden(this.getActivity(), true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view hierarchy is built once and reused when the fragment's view is recreated.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_rhapsody_login, null);
			initViews();
			bindListeners();
			initStyle();
		}
		return rootView;
	}

	private void showAlertDialog(String title, String message, String buttonMessage) {
		// The dialog is made non-cancelable and has no cancel button, so only the confirm button
		// closes it.
		final AlertDialog2 alertDialog = new AlertDialog2(getActivity(), R.style.CustomDialog);
		alertDialog.show();
		alertDialog.setTitleText(title);
		alertDialog.setMessage(message);
		alertDialog.setConfirmText(buttonMessage);
		alertDialog.setCancelVisible(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		alertDialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	private void saveCredentials(String userName, String password) {
		DeezerAccountManager.getInstance().saveCredentials(userName, password);
	}

	// ==========================================================================================
	// nested class LoginCallback
	// ==========================================================================================
	class LoginCallback implements DeezerLoginAction.LoginResultCallback {

		@Override
		public void onSuccess(DeezerUserInfoItem userInfo) {
			// The cast requires the login action to deliver a DeezerLoginUserInfoItem; any other
			// subtype would throw here.
			DeezerLoginUserInfoItem loginResult = (DeezerLoginUserInfoItem) userInfo;

			// The login counts as successful only when the response has neither an error nor a
			// message.
			if (StringUtils.isEmpty(loginResult.error)
					&& StringUtils.isEmpty(loginResult.message)) {
				// login succeed
				saveCredentials(userName, password);
				DeezerAccountManager.getInstance().saveUser(userInfo);
				WAApplication.appInstance.showLoading(getActivity(), false, null);
				// The activity check comes after loading is hidden, so a detached fragment skips
				// only the navigation.
				if (getActivity() == null)
					return;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						FragDeezerMainContent fragDeezerMainContent = new FragDeezerMainContent();
						FragmentNavigator.replaceFragment(getActivity(),
								R.id.vfrag, fragDeezerMainContent, false);
						
						// Tabs are refreshed only when the host is MusicContentPagersActivity.
						if (getActivity() instanceof MusicContentPagersActivity) {
							((MusicContentPagersActivity)getActivity()).refreshTabs();
						}
					}
				});
			} else {
				// login failed
				saveCredentials("", "");
				WAApplication.appInstance.showLoading(getActivity(), false, null);
				WAApplication.appInstance.showToast(getActivity(), true,
						StringUtils.isEmpty(loginResult.message) ? loginResult.error : loginResult.message, Gravity.CENTER);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (passwordField != null) {
							passwordField.setText("");
						}
					}
				});
			}
		}

		@Override
		public void onError(Throwable error) {
			error.printStackTrace();
			saveCredentials("", "");
			WAApplication.appInstance.showLoading(getActivity(), false, null);
			String errorMsg = SkinResources.getString(WAApplication.appInstance, 0, "deezer_Login_failed");
			WAApplication.appInstance.showToast(getActivity(), true, errorMsg,
					Gravity.CENTER);
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (passwordField != null) {
						passwordField.setText("");
					}
				}
			});
		}
	}

}
