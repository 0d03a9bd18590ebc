/*
 * Builds and shows the settings list. loadItems fills a list of ContentSettingItem rows whose set
 * depends on AppConfig flags, and initViews hands that list to a ContentSettingAdapter inside a
 * vertical RecyclerView with dividers. onCreateView wires this up each time the view is created. A
 * row click is routed by its item_type, mostly to ContainerActivity with a FRAGMENT_TAG extra
 * naming the page, plus a title and URL for web pages. The rate row instead shows a dialog that
 * opens the store listing on confirm.
 */
package com.galsaza.view.pagesmsccontent.menu_settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.LocaleUtil;
import com.galsaza.utils.url.UrlProvider;
import com.galsaza.view.dialog.RateUsDialog;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class FragContentSettingDetail extends FragTabBackBase{
	View rootView;
	RecyclerView recyclerView;
	ContentSettingAdapter adapter;
	private Button backButton;
	View headerView;
	private TextView titleView = null;

	/**
	 * Row list passed to the adapter in initViews; loadItems clears and refills this same object
	 * rather than replacing it.
	 */
	List<ContentSettingItem> items = new ArrayList<>();
	/**
	 * Always adds the version and feedback rows, then at most two more chosen by flags. For
	 * example, with showDeviceFaq false and showPrivacyPolicy true the list holds four rows:
	 * version, feedback, privacy policy and about.
	 */
	private void loadItems() {
		// Clearing instead of appending keeps repeated calls from duplicating rows.
		if(items == null){
			items = new ArrayList<>();
		}else{
			items.clear();
		}
		ContentSettingItem ver_item = new ContentSettingItem();
		ver_item.title = SkinResources.getString("setting_Ver");
		ver_item.sub_desc = WAApplication.appInstance.getAppVersion();
		// The version row shows the app version as its subtitle and has no more-icon; the rows
		// below show one.
		ver_item.bvisibleMore = false;
		ver_item.item_type = SETTING_ITEM_TYPE.VER_TYPE;
		items.add(ver_item);
		
		ContentSettingItem feedback_item = new ContentSettingItem();		
		feedback_item.title = SkinResources.getString("setting_Send_us_feedback");
		feedback_item.sub_desc = "";
		feedback_item.bvisibleMore = true;
		feedback_item.item_type = SETTING_ITEM_TYPE.FEEDBACK_TYPE;
		feedback_item.icon_more_name = "devicelist_settings_more_default";
		items.add(feedback_item);

		// showDeviceFaq takes priority: when both flags are set only the FAQ and voice-control
		// rows are added, and when neither is set the list holds just the version and feedback
		// rows.
		if (AppConfig.showDeviceFaq) {

			ContentSettingItem item = new ContentSettingItem();
			item.title = SkinResources.getString("setting_FAQ");;
			item.sub_desc = "";
			item.item_type = SETTING_ITEM_TYPE.FAQ_TYPE;
			item.bvisibleMore = true;
			item.icon_more_name = "devicelist_settings_more_default";
			items.add(item);
	
			ContentSettingItem can_not_control_item = new ContentSettingItem();
			can_not_control_item.title = SkinResources.getString("Can't control device with voice");;
			can_not_control_item.sub_desc = "";
			can_not_control_item.item_type = SETTING_ITEM_TYPE.CAN_NOT_CONTORL_TYPE;
			can_not_control_item.bvisibleMore = true;
			can_not_control_item.icon_more_name = "devicelist_settings_more_default";
			items.add(can_not_control_item);
		} else if (AppConfig.showPrivacyPolicy) {
			ContentSettingItem view_item = new ContentSettingItem();
			view_item.title = SkinResources.getString("setting_Privacy_Policy");
			view_item.sub_desc = "";
			view_item.bvisibleMore = true;
			view_item.item_type = SETTING_ITEM_TYPE.PRIVACY_POLIVY;
			view_item.icon_more_name = "devicelist_settings_more_default";
			items.add(view_item);

			ContentSettingItem view_about_item = new ContentSettingItem();
			// The about title is a format string filled with the app title string.
			view_about_item.title = String.format(SkinResources.getString("setting_About___"), SkinResources.getString("app_title"));
			view_about_item.sub_desc = "";
			view_about_item.bvisibleMore = true;
			// The about row is tagged FAQ_TYPE, so its click goes through the FAQ case, which in
			// privacy-policy mode with localized pages loads about_app_url.
			view_about_item.item_type = SETTING_ITEM_TYPE.FAQ_TYPE;
			view_about_item.icon_more_name = "devicelist_settings_more_default";
			items.add(view_about_item);
		}
	}


	/**
	 * Colours the title and header and sets the root background; title and header are
	 * null-checked, while rootView must already be inflated.
	 */
	public void applyTheme(){
		if(titleView != null) {
			titleView.setTextColor(ThemeColors.titleColor);
		}

		if(headerView != null){
			headerView.setBackgroundColor(AppConfig.useLocalizedWebPages ? ThemeColors.headerBgColor : ThemeColors.headerBgColor);
		}

		// With useColorBackground the background is a solid contentBgColor, otherwise the launch
		// image drawable; it is applied only when not null.
		Drawable d = AppConfig.useColorBackground ? new ColorDrawable(ThemeColors.contentBgColor)
				: WAApplication.resourcesHolder.getDrawable(R.drawable.launchflow_launchimage_001_an);
		if(d != null){
			rootView.setBackground(d);
		}
	}
	@Override
	public void onViewsReady(){
		applyTheme();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_content_setting_detail, null);
		// Order matters: initViews creates the adapter that bindListeners attaches to, and
		// applyTheme needs the views that initViews looked up.
		initViews();
		bindListeners();
		onViewsReady();
		return rootView;
	}
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void initViews() {
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
		headerView = rootView.findViewById(R.id.vheader);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		backButton = (Button) rootView.findViewById(R.id.vback);
		// The back button is hidden on this page.
		backButton.setVisibility(View.GONE);
		// The page title follows showPrivacyPolicy, the same flag that selects the privacy and
		// about rows in loadItems.
		if (AppConfig.showPrivacyPolicy) {
			titleView.setText(SkinResources.getString("NewDeviceList_Settings"));
		}else{
			titleView.setText(SkinResources.getString("content_Settings"));
		}

		// The divider line is shown only in device-FAQ mode, and the lookup result is
		// null-checked.
		if (AppConfig.showDeviceFaq) {
			View viewLine = rootView.findViewById(R.id.vline);
			if (viewLine != null){
				viewLine.setVisibility(View.VISIBLE);
			}
		}

		// Rows are built before the adapter is created, so setItems receives the filled list.
		loadItems();

		adapter = new ContentSettingAdapter(getActivity());
		adapter.setItems(items);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
		recyclerView.setAdapter(adapter);;
	}

	@Override
	public void bindListeners() {
		// Needs the adapter created in initViews. Each click is dispatched on the clicked row's
		// item_type.
		adapter.setOnItemClickListener(new ContentSettingAdapter.ItemClickListener() {
			@Override
			public void onItemClick(int position, ContentSettingItem item) {
				// A click after the fragment is detached has no activity to start from, so it is
				// ignored.
				if (getActivity() == null)
					return;
				// Every row built in loadItems sets item_type; a null value would make this switch
				// throw NullPointerException.
				switch (item.item_type) {
				case VER_TYPE:					
					// intent is declared in this case and reassigned in later ones, because all
					// cases of a switch share one scope.
					Intent intent = new Intent( getActivity(), com.galsaza.view.pagesmsccontent.ContainerActivity.class );
					intent.putExtra("FRAGMENT_TAG", "app_version");
					getActivity().startActivity(intent);
					break;
				case FEEDBACK_TYPE:				
					intent = new Intent( getActivity(), com.galsaza.view.pagesmsccontent.ContainerActivity.class );
					intent.putExtra("FRAGMENT_TAG", "send_us_deedback");
					getActivity().startActivity(intent);
					break;
				case FAQ_TYPE:
					// Starts from the skin FAQ URL and may override it: in privacy-policy mode
					// with localized pages the about URL is formatted with the language code, and
					// in device-FAQ mode the mirror or fan URL replaces it. For example, with
					// showPrivacyPolicy true and useLocalizedWebPages false, the skin URL is kept.
					String faq_url = SkinResources.getString("http_wifi_faq_url");
					if (AppConfig.showPrivacyPolicy){
						if (AppConfig.useLocalizedWebPages){
							faq_url = String.format(UrlProvider.getInstance().getUrl("about_app_url"), LocaleUtil.getLanguageCode());
						}
					} else if (AppConfig.showDeviceFaq){
						// When a current device is selected, its devStatus project decides which of
						// the two FAQ URLs is used. Without one, the fan FAQ URL is used.
						if (WAApplication.appInstance.currentDevice != null
								&& DeviceProperty.DeviceCapability.isMirror(WAApplication.appInstance.currentDevice.devStatus.project)) {
							faq_url = UrlProvider.getInstance().getUrl("homewerks_mirror_faq_url");
						}else{
							faq_url = UrlProvider.getInstance().getUrl("homewerks_fan_faq_url");
						}
					}
					intent = new Intent( getActivity(), com.galsaza.view.pagesmsccontent.ContainerActivity.class );
					// FRAGMENT_TAG is faq in device-FAQ mode and app pre FAQ otherwise; both carry
					// the row title and chosen URL.
					if (AppConfig.showDeviceFaq){
						intent.putExtra("FRAGMENT_TAG", "faq");
					}else{

					intent.putExtra("FRAGMENT_TAG", "app pre FAQ");
					}
					intent.putExtra("header_title", item.title);
					intent.putExtra("faq_url", faq_url);
					getActivity().startActivity(intent);

					break;
				case PRIVACY_POLIVY:
					// Stays empty unless both showPrivacyPolicy and useLocalizedWebPages are set,
					// in which case the privacy URL is formatted with the language code; the empty
					// string is still passed on.
					String faq_url2 = "";
					if (AppConfig.showPrivacyPolicy&&AppConfig.useLocalizedWebPages){
						faq_url2 = String.format(UrlProvider.getInstance().getUrl("privacy_policy_url"),LocaleUtil.getLanguageCode());
					}


					intent = new Intent( getActivity(), com.galsaza.view.pagesmsccontent.ContainerActivity.class );
					intent.putExtra("FRAGMENT_TAG", "app pre FAQ");
					intent.putExtra("header_title", item.title);
					intent.putExtra("faq_url", faq_url2);
					getActivity().startActivity(intent);
					break;
				case VIFA_INSTRUCTIONS:
					// This URL is formatted with the locale code, not the language code used by
					// the other web rows.
					String faq_url3 =String.format(UrlProvider.getInstance().getUrl("vifa_instructions_url"), LocaleUtil.getLocaleCode());
					intent = new Intent( getActivity(), com.galsaza.view.pagesmsccontent.ContainerActivity.class );
					intent.putExtra("FRAGMENT_TAG", "app pre FAQ");
					intent.putExtra("header_title", item.title);
					intent.putExtra("faq_url", faq_url3);
					getActivity().startActivity(intent);
					break;
				case VIFA_OFFICIAL_WEBSITE:
					String faq_url4 ="";
					// Korean locales get the ko site; every other locale gets the base site URL.
					if(LocaleUtil.isKorean()){
						faq_url4 =UrlProvider.getInstance().getUrl("vifa_official_website_ko_url");
					}else if (LocaleUtil.isBaseSiteLanguage()||LocaleUtil.isBaseSiteRegion()) {
						faq_url4 =UrlProvider.getInstance().getUrl("vifa_official_website_base_url");
					}else{
						faq_url4 =UrlProvider.getInstance().getUrl("vifa_official_website_base_url");
					}
					AppLogger.log("MUZO-UI", "faq url: " + faq_url4);
					intent = new Intent( getActivity(), com.galsaza.view.pagesmsccontent.ContainerActivity.class );
					intent.putExtra("FRAGMENT_TAG", "app pre FAQ");
					intent.putExtra("header_title", item.title);
					intent.putExtra("faq_url", faq_url4);
					getActivity().startActivity(intent);
					break;
				case CAN_NOT_CONTORL_TYPE:
					intent = new Intent( getActivity(), com.galsaza.view.pagesmsccontent.ContainerActivity.class );
					intent.putExtra("FRAGMENT_TAG", "can_not_control");
					getActivity().startActivity(intent);
					break;
				case User_Manual:
					intent = new Intent( getActivity(), com.galsaza.view.pagesmsccontent.ContainerActivity.class );
					intent.putExtra("FRAGMENT_TAG", "app pre FAQ");
					intent.putExtra("header_title", item.title);
					// The manual is passed as a PDF file name in the faq_url extra rather than a
					// web address.
					intent.putExtra("faq_url", "wiim_mini_um_1.pdf");
					getActivity().startActivity(intent);
					break;
				case RATE:
					// Rating opens a confirmation dialog instead of a page; only confirming leaves
					// the app.
					RateUsDialog df = new RateUsDialog(getActivity());
					df.setOnConfirmListener(new RateUsDialog.OnConfirmListener() {
						
						@Override
						public void onConfirm() {
							// The market URI is bound to the com.android.vending package, so only
							// that store app can handle it; if it is absent, startActivity throws
							// ActivityNotFoundException, which is caught and logged.
							Uri uri = Uri.parse("market://details?id=com.example.audioapp");
							Intent giveStar = new Intent(Intent.ACTION_VIEW, uri);
							giveStar.setPackage("com.android.vending");
							giveStar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(giveStar);
							} catch (ActivityNotFoundException e) {
								AppLogger.log("MUZO-UI", "store app not available: " + e.getMessage());
							}
						}
					});
					df.show();
					break;
				// Any other row type does nothing.
				default:
					break;
				}
			}
		});
	}
}
