/*
 * Renders one page of the first-run guide and lets the last page end it. updateContent chooses the
 * image, the title and the start button's visibility from position. Clicking the button records
 * that the guide has been seen. It then either finishes the host activity when a device is already
 * connected, or opens the device-adding screen with a LinkLoader extra chosen from the current
 * network state.
 */
package com.galsaza.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.NetworkUtils;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.action.log.AppLogger;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.WiFiUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.ThemeColors;

/**
 * Shows one guide page chosen by position. The position is kept in the saved instance state, so
 * a recreated page keeps it; a page never given setPosition shows page 1.
 */
public class GuidePager extends Fragment {

	private TextView startButton;
	private ImageView guideImage;
	private TextView guideTitle;

	private int position = 1;

	private View rootView;

	private void setStartButtonListener() {
		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The guide is marked as seen before any navigation, so it is recorded whichever
				// branch runs next.
				AppFirstTimeSessions.saveGuideStatus(true);
				onStartClicked();
			}
		});
	}

	@SuppressLint("CheckResult")
	private void onStartClicked() {
		// When a device is already connected the guide only closes its activity. getActivity can
		// be null if the fragment has been detached.
		if (DeviceManager.getInstance().isConnected()) {
			if (getActivity() != null)
				getActivity().finish();
		} else {
			Intent intent = new Intent(getActivity(), LinkDeviceAddActivity.class);
			// LinkLoader is "home oncreated" when Wi-Fi is connected. Without Wi-Fi it is "home
			// oncreated" only if direct link is enabled and mobile is both connected and
			// data-enabled. For example, no Wi-Fi, direct link on, mobile connected but data off
			// gives "no wifi".
			boolean iswifiConnected = NetworkUtils.isWifiConnected();
			AppLogger.info("UI", "Splash2Activity:initView:networkType=" + WiFiUtils.INSTANCE.getActiveNetworkType() + ", wifiConnected=" + iswifiConnected);
			if (!iswifiConnected) {
				// check 移动网络
				if (AppConfig.directLinkEnabled) {
					boolean mnConnected = NetworkUtils2.isMobileConnected();
					boolean mdEnabled = NetworkUtils2.isMobileDataEnabled();
					NetworkUtils2.logMobileNetworkStatus();

					// This status string is only used for the debug log line below.
					String status = mnConnected && mdEnabled ? "连接" : "未连接";
					AppLogger.debug("DIRECT-LINK", "移动网络状态:" + status);

					if (mnConnected && mdEnabled) {
						intent.putExtra("LinkLoader", "home oncreated");
					}else {
						intent.putExtra("LinkLoader", "no wifi");
					}
				} else {
					intent.putExtra("LinkLoader", "no wifi");
				}
			} else {
				intent.putExtra("LinkLoader", "home oncreated");
			}
			startActivity(intent);
		}
	
	}

	private void updateContent() {
		startButton = (TextView) rootView.findViewById(R.id.btn_start);
		guideImage = (ImageView) rootView.findViewById(R.id.guide_content);
		guideTitle = (TextView) rootView.findViewById(R.id.guide_title);

		// Text and colour are set on every page, but only the last page makes the button visible.
		startButton.setText(SkinResources
				.getString("newadddevice_Let_s_start__"));
		startButton.setTextColor(ThemeColors.accentColor);

		Drawable image;
		String title;
		
		// Any position other than 1, 2 or 3 (including 0 or 5) falls through to the fourth page's
		// content and a visible start button.
		if (position == 1) {
			image = SkinResources.getDrawable(WAApplication.appInstance, 0,
					"img_guide1");
			title = SkinResources
					.getString("newadddevice_All_your_content_in_one_App");
			// INVISIBLE keeps the button's space in the layout while hiding it.
			startButton.setVisibility(View.INVISIBLE);

		} else if (position == 2) {
			image = SkinResources.getDrawable(WAApplication.appInstance, 0,
					"img_guide2");
			title = SkinResources
					.getString("newadddevice_Multi_room_audio_or_Stereo_pairing");
			startButton.setVisibility(View.INVISIBLE);

		} else if (position == 3) {
			image = SkinResources.getDrawable(WAApplication.appInstance, 0,
					"img_guide3");
			title = SkinResources.getString("newadddevice_Work_with_voice");
			startButton.setVisibility(View.INVISIBLE);

		} else {
			image = SkinResources.getDrawable(WAApplication.appInstance, 0,
					"img_guide4");
			title = SkinResources
					.getString("newadddevice_Automate_your_listening_experience");
			startButton.setVisibility(View.VISIBLE);

		}
		// The image and title are applied only when the layout supplies those views.
		if (guideImage != null) {
			guideImage.setImageDrawable(image);
		}
		if (guideTitle != null) {
			guideTitle.setText(title);
		}
		
	}

	/**
	 * Takes effect only if called before onCreateView, the only place that reads position.
	 */
	public void setPosition(int pos) {
		position = pos;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read back in onCreateView.
		outState.putInt("guide_position", position);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			// A saved value overrides whatever setPosition set. If the key is missing, the current
			// field value is kept.
			position = savedInstanceState.getInt("guide_position", position);
		}
		rootView = inflater.inflate(R.layout.frag_guide_pager, container, false);
		updateContent();
		// This must come after updateContent, which assigns startButton.
		setStartButtonListener();
		return rootView;
	}

}
