/*
 * Shows the IoT login prompt with two choices. Later opens the instruction helper page. Login
 * opens the sign-in page when no account is stored locally, and the switch-account page otherwise.
 * onCreateView builds the view once, binding views before listeners and skin so the buttons exist
 * when they are used. Back closes the host activity after the base handling.
 */
package com.galsaza.view.iotaccountcontrol.edge;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;

import config.ThemeColors;

public class FragIOTBeforeLoginEDGE extends FragIOTAccountLoginBase {
	private View rootView = null;
	private Handler uiHandler = new Handler();
	private Button laterButton;
	private Button loginButton;
	private TextView hintLabel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Applies the themed background to the login button.
	 */
	private void applyTheme(){
		int startColor = ThemeColors.buttonGradientStart;
		int endColor = ThemeColors.buttonGradientEnd;
		// The button keeps its layout background when "shape_iot_login_bg" can't be loaded or
		// tinted.
		Drawable shapedr1 = SkinResources.getDrawable("shape_iot_login_bg");
		Drawable drawable1 = SkinResources.tintDrawable(shapedr1,
				SkinResources.createColorStateList(startColor, endColor));
		if (loginButton != null && drawable1 != null) {
			loginButton.setBackground(drawable1);
		}
	}

	@Override
	public void onBackClick() {
		super.onBackClick();
		// Back leaves the whole login flow by finishing the activity rather than popping a
		// fragment.
		getActivity().finish();
	}

	public void bindListeners() {
		if(laterButton!=null) laterButton.setOnClickListener(v->{
			((AccountLoginActivity)getActivity()).showPage("iot instruction helper",true);
		});

		if(loginButton!=null) loginButton.setOnClickListener(v->{
			// An empty stored login account means no one is signed in, so the sign-in page is
			// shown. Any stored account leads to the switch-account page. The strings are page
			// keys passed to AccountLoginActivity.showPage.
			if(StringUtils.isEmpty(IOTLocalPreference.Companion.getLoginAccount())){
				((AccountLoginActivity)getActivity()).showPage("SIGN IN",true);
			}else{
				((AccountLoginActivity)getActivity()).showPage("SWITCH ACCOUNT",true);
			}
		});
	}

	public void initSkin() {
		// Dereferences both buttons, so it must run after bindViews.
		laterButton.setText(SkinResources.getString("Later"));
		loginButton.setText(SkinResources.getString("Login"));
		applyTheme();
	}

	public void bindViews() {
		laterButton = (Button) rootView.findViewById(R.id.bt_iot_cancel);
		loginButton = (Button) rootView.findViewById(R.id.bt_iot_login);
		hintLabel =  (TextView) rootView.findViewById(R.id.tv_hint_title);
		String hint = SkinResources.getString("You can bind the device with your IoT account. After successful login you can use alexa voice command to control the light of the speaker");
		hintLabel.setText(hint);

		setBackVisible(rootView,true);
		// The title is upper-cased with the default locale.
		setTitle(rootView,SkinResources.getString("IoT Login").toUpperCase());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_iot_before_login, null);
			bindViews();
			bindListeners();
			initSkin();
			bindClickListeners(rootView);
		}

		return rootView;
	}

}
