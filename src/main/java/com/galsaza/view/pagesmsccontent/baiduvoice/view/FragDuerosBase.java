/*
 * Base class for the DuerOS setup pages. It holds the data info, auth config and login info that
 * each page receives through setters and hands on to the next page. initPageView sets the page
 * background, then finds the shared header and applies theme colours to its back button and title.
 * Subclasses also get two shared actions: opening the speaker's settings dialog and adding the
 * extension page to the same frame.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosAuthConfig;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

public class FragDuerosBase extends FragTabBackBase {
	/**
	 * Subclasses assign this in onCreateView before their initViews runs; the dialog anchor and
	 * header lookups here depend on it.
	 */
	public View rootView;
	/**
	 * Supplies deviceItem, frameId (the container that new pages are placed in) and, for some
	 * pages, fromAddr.
	 */
	DuerosDataInfo dataInfo = null;
	DuerosAuthConfig sessionInfo = null;
	DuerosLoginInfo loginInfo = null;
	
	public void setDataInfo(com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo arg){
		this.dataInfo = arg;
	}
	
	public void setAuthConfig(com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosAuthConfig sessionInfo) {
		this.sessionInfo = sessionInfo;
	}
	
	public void setLoginInfo(DuerosLoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}

	private void applyHeaderStyle(View headerView){
		// The header is made transparent so the background set in initPageView shows through it.
		headerView.setBackgroundColor(WAApplication.resourcesHolder.getColor(R.color.transparent));

		View backView = headerView.findViewById(R.id.vback);
		if(backView != null && backView instanceof Button){
			Drawable drawable = SkinResources.wrapDrawable(
					WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_menu_back)
			);

			// Normal and pressed colours for the back button's text and icon tint.
			ColorStateList csl = SkinResources.createColorStateList(ThemeColors.iconColor, ThemeColors.iconPressedColor);
			// The button is tinted and then hidden only when both the state list and the drawable
			// exist; otherwise it keeps its layout state.
			if(csl != null && drawable != null){
				((Button)backView).setTextColor(csl);
				backView.setBackground(SkinResources.tintDrawable(drawable,csl));
				backView.setVisibility(View.GONE);
			}
		}

		View titleTextView = headerView.findViewById(R.id.vtitle);
		if(titleTextView != null && titleTextView instanceof TextView){
			((TextView)titleTextView).setTextColor(ThemeColors.titleColor);
		}
	}

	@Override
	public void initPageView(View view) {
		super.initPageView(view);
		view.setBackground(WAApplication.resourcesHolder.getDrawable(R.drawable.launchflow_launchimage_001_an));

		View headerCellView = view.findViewById(R.id.vheader);
		// A page without a vheader gets only the background.
		if(headerCellView == null) {
			return;
		}

		if(headerCellView == null){
			return;
		}

		applyHeaderStyle(headerCellView);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/** The speaker's settings menu, over this page. */
	protected void showDeviceSettings() {
		// Nothing is shown unless the fragment is attached and a device is known.
		if (getActivity() != null && dataInfo != null && dataInfo.deviceItem != null) {
			new com.galsaza.view.dlg.dlg_options.DlgDevSettingOptions_2(getActivity(), dataInfo.deviceItem).show(rootView);
		}
	}

	protected void openExtensionPage()
	{
		if (getActivity() != null && dataInfo != null) {
			// Only dataInfo is passed to the extension page, not the auth config or login info.
			FragDuerosBase newFrag = new FragDuerosExtension();
			newFrag.setDataInfo(dataInfo);
			FragmentNavigator.addFragment(getActivity(), dataInfo.frameId, newFrag, true);	
		}
	}
}
