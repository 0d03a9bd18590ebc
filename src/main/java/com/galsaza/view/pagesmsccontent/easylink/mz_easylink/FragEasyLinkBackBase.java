/*
 * Base fragment for the device-setup steps hosted by LinkDeviceAddActivity. It gives each step
 * helpers that style, show or hide the shared bottom bar's prev button, next button and title.
 * setupStepListeners wires those buttons to the overridable onPrevClicked and onNextClicked hooks;
 * the shown subclasses call it last in onCreateView, once the root view exists. Other helpers
 * decide back navigation, remove the selected Wi-Fi network's saved configuration, hide the
 * keyboard and check location readiness.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import com.galsaza.utils.WiFiUtils;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalsabex.SkinResources;
import com.zalsabex.font.FontApplier;
import com.zalsabex.font.FontManager;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.Util;
import com.galsaza.utils.WifiConfigBuilder;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.ThemeColors;

public class FragEasyLinkBackBase extends Fragment
{
	/**
	 * Created lazily on the first deleteWifiConfiguration call and reused after that.
	 */
	WifiConfigBuilder wifiConfigHelper = null;
	private void applyBackIcon(View view)
	{
		Button btn = (Button) view.findViewById(R.id.veasy_link_prev);
		if (btn == null)
			return;
		// Builds a state drawable from the normal and pressed back icons, each tinted with its
		// theme color.
		Drawable prev = SkinResources.getGradientDrawable(WAApplication.appInstance, "global_back_default_an",  ThemeColors.iconColor,
				"global_back_highlighted_an",  ThemeColors.iconPressedColor);
		if (prev != null) {
			// setCompoundDrawables uses the drawable's bounds as given, so they are set first;
			// without bounds the icon would draw at zero size.
			prev.setBounds(0, 0, prev.getMinimumWidth(), prev.getMinimumHeight());
			btn.setCompoundDrawables(prev,null,null,null);
		}
	}
	
	/**
	 * INVISIBLE keeps the view's layout space, so neighbours positioned relative to it do not
	 * move.
	 */
	private void setPrevVisibleOrInvisible(View btn, boolean show)
	{
		if (btn == null) return;
		if (show)
			btn.setVisibility(View.VISIBLE);
		else
			btn.setVisibility(View.INVISIBLE);
	}
	/**
	 * GONE removes the view from layout, so relative neighbours shift into its place.
	 */
	private void setPrevVisibleOrGone(View btn, boolean show)
	{
		if (btn == null) return;
		if (show)
			btn.setVisibility(View.VISIBLE);
		else
			btn.setVisibility(View.GONE);
	}
	
	//绑定上一步函数
	public void onPrevClicked()
	{

	}
	
	//绑定下一步函数
	public void onNextClicked()
	{
		
	}
	
	/**
	 * No-op lifecycle hooks that subclasses may override; nothing in this class calls them.
	 */
	public void onStepShown()
	{
		
	}
	
	public void onStepHidden()
	{
		
	}
	
	public void onStepDestroyed()
	{
		
	}
	
	/*************************************************
	函数功能：设置上一步按钮文字
	参数说明：
	 			view当前fragment rootView
	 			text 要设置成的文字
	**************************************************/
	public void setPrevText(View view, String text)
	{
		// There is no null check here, so the root view must contain veasy_link_prev.
		Button btn = (Button) view.findViewById(R.id.veasy_link_prev);
		btn.setText(text);
	}
	
	/*************************************************
	函数功能：设置上一步按钮是否显示
	参数说明：
	 			view当前fragment rootView
	 			visible true--显示
	 					false--不显示
	**************************************************/
	public void setPrevVisibleFlag(View view, boolean visible)
	{
		View btn = view.findViewById(R.id.veasy_link_prev);
		setPrevVisibleOrInvisible(btn, visible);
	}
	
	/*************************************************
	函数功能：设置下一步按钮文字
	参数说明：
	 			view当前fragment rootView
	 			text 要设置成的文字
	**************************************************/
	public void setNextText(View view, String text)
	{
		// As with setPrevText, the root view must contain veasy_link_next.
		Button btn = (Button) view.findViewById(R.id.veasy_link_next);
		btn.setText(text);
	}
	
	public void setNextTextColor(View view, ColorStateList color)
	{
		Button btn = (Button) view.findViewById(R.id.veasy_link_next);
		if (btn == null || color == null)
			return;
		btn.setTextColor(color);
	}
	
	/**
	 * Passing null clears the button's background.
	 */
	public void setNextBackground(View view, Drawable dbk)
	{
		Button btn = (Button) view.findViewById(R.id.veasy_link_next);
		if (btn == null) return;
		if (dbk != null)
			btn.setBackground(dbk);
		else
			btn.setBackground(null);
	}
	
	/*************************************************
	函数功能：设置下一步按钮是否显示
	参数说明：
	 			view当前fragment rootView
	 			visible true--显示
	 					false--不显示
	**************************************************/
	public void setNextVisibleFlag(View view, boolean visible)
	{
		// This variant hides with INVISIBLE; setNextVisible hides the same button with GONE.
		View btn = view.findViewById(R.id.veasy_link_next);
		setPrevVisibleOrInvisible(btn, visible);
	}
	
	public void setTitle(View view, String text)
	{
		TextView title = (TextView) view.findViewById(R.id.vtxt_title);
		if (title != null)
		{
			title.setText(text);
			if (AppConfig.boldStepTitle)
				title.setTypeface(title.getTypeface(), Typeface.BOLD);
		}

		// The custom font is applied even when no title view was found.
		if (AppConfig.customFontEnabled)
		{
			FontApplier.getInstance().applyFont(title, FontManager.getInstance().getTextTypeface());
		}
		
		if (AppConfig.leftAlignStepTitle)
		{
			if (title != null)
			{
				// The cast requires the title's parent to be a RelativeLayout.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.leftMargin = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_10);
				// These rules stretch the title between the prev and next buttons, so the left
				// gravity starts it just after the back button.
				params.addRule(RelativeLayout.RIGHT_OF, R.id.veasy_link_prev);
				params.addRule(RelativeLayout.LEFT_OF, R.id.veasy_link_next);
				title.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				title.setLayoutParams(params);
			}
		}
	}
	
	public void setTitleColor(View view, int color)
	{
		TextView title = (TextView) view.findViewById(R.id.vtxt_title);
		if (title != null)
			title.setTextColor(color);
	}
	
	public void setTitleVisible(View view, boolean flag)
	{
		View title = view.findViewById(R.id.vtxt_title);
		setPrevVisibleOrGone(title, flag);
	}
	
	public void setNextVisible(View view, boolean visible)
	{
		View btn = view.findViewById(R.id.veasy_link_next);
		setPrevVisibleOrGone(btn, visible);
	}
	
	public void setPrevVisible(View view, boolean visible)
	{
		View btn = view.findViewById(R.id.veasy_link_prev);
		setPrevVisibleOrGone(btn, visible);
	}
	
	public void setBottomBarBackground(View view, Drawable background)
	{
		View rl = view.findViewById(R.id.easy_link_step_btm);
		if (rl != null)
			rl.setBackground(background);
	}
	
	/** Shows or hides the step's cancel-setup button, where the page has one. */
	public void setCancelVisible(View view, boolean visible)
	{
		View cancel = view.findViewById(R.id.cancel_setup);
		if (cancel != null)
			cancel.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Applies the theme to a step page. It sets the divider's visibility from config, the bottom
	 * bar and title colors, and the back icon, then sets the page background to either a solid
	 * theme color or the launch image.
	 */
	public void applyCommonStyle(View view)
	{
		View vline = view.findViewById(R.id.vline);
		if (vline != null)
		{
			if (AppConfig.showStepDivider)
				vline.setVisibility(View.VISIBLE);
			else
				vline.setVisibility(View.GONE);
		}
		
		View rl = view.findViewById(R.id.easy_link_step_btm);
		TextView title = (TextView) view.findViewById(R.id.vtxt_title);
		
		if (rl != null)
	    	rl.setBackgroundColor(ThemeColors.accentColor);
		if (title != null)
			title.setTextColor(ThemeColors.titleColor);
		applyBackIcon(view);
    	
    	Drawable bg = null;
    	if (AppConfig.useSolidBackground)
  	    	bg = new ColorDrawable(ThemeColors.contentBgColor);
  	    else
  	    	bg = WAApplication.appInstance.getResources().getDrawable(R.drawable.launchflow_launchimage_001_an);
		if (bg != null)
			view.setBackground(bg);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppLogger.log("UI", "page=" + this.getClass().getSimpleName() + ":" + "onCreate");
	}
	
	/**
	 * Returns the class's simple name followed by a space, for example "FragEasyConnSuccess ".
	 */
	public String getPageName()
	{
		if (this.getClass() == null)
			return " ";
		else if (this.getClass().getSimpleName() == null)
			return " ";
		else
			return this.getClass().getSimpleName() + " ";
	}

	public void deleteWifiConfiguration()
	{
		if (wifiConfigHelper == null) wifiConfigHelper = new WifiConfigBuilder(WAApplication.appInstance);
		ScanResult result = null;
		// The network to remove comes from the activity's static selected scan result; when none
		// is set, nothing is removed.
		result = LinkDeviceAddActivity.selectedScanResult;
		if (result != null)
		{
			AppLogger.log("MUZO-UI", "Delete WifiConfiguration " + result.SSID);
			wifiConfigHelper.removeNetwork(result.SSID);
		}
	}

	/**
	 * True only when LinkDeviceAddActivity reports that the header menu needs translating.
	 */
	protected boolean isLinkStepAllowed()
	{
		if (!LinkDeviceAddActivity.needTranslateHeaderMenu())
			return false;
		return true;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setupStepListeners(final View rootView)
	{
		if (isLinkStepAllowed())
		{
			// The listener removes itself before doing its work, so translateHeaderMenu runs once,
			// after the first layout pass has given the views their sizes.
			rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
		        @Override
		        public void onGlobalLayout()
		        {
               		// removeOnGlobalLayoutListener needs API 16, which is why the method carries
               		// the TargetApi annotation.
               		rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		        	LinkDeviceAddActivity.translateHeaderMenu(rootView);
		        }
		    });
		}
		
		View vfoot = rootView.findViewById(R.id.easy_link_step_btm);
		
		View prevv = rootView.findViewById(R.id.veasy_link_prev);
    	if (prevv != null)
   		{
    		// Each page's own overrides receive the click, so the shared buttons act per step.
    		prevv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onPrevClicked();
				}
			});
   		}
    	
    	View nextv = rootView.findViewById(R.id.veasy_link_next);
    	if (nextv != null)
   		{
    		nextv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onNextClicked();
				}
			});
   		}
	}
	
	/**
	 * With known devices and a Wi-Fi connection, the host closes when the phone is on the Zentalia
	 * access point; on any other network it goes back to the device search step. With known
	 * devices but no Wi-Fi, the host closes. With no devices, it always returns to the search
	 * step.
	 */
	protected void onBackNavigation()
	{
		if (DeviceManager.getInstance().hasDevices())
		{
			if (getActivity() != null)
            {
                if (NetworkUtils2.isWifiConnected())
                {
                    if (WiFiUtils.INSTANCE.isZentaliaAp())
                        getActivity().finish();
                    else
                        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
                }
                else
                    getActivity().finish();
            }
		}
		else
		{
			if (getActivity() != null)
				((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
		}
	}
	
	protected void hideKeyboard(View rootView)
	{
		if (getActivity() == null)
			return;
	    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    // The keyboard is hidden only while the input method is active; HIDE_NOT_ALWAYS leaves a
	    // keyboard that the user opened explicitly.
	    if (imm != null && imm.isActive())
	    	imm.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

    /**
     * Below Android O this returns true at once; from O on, the result is whether GPS is enabled.
     */
    protected boolean hasRequiredPermission(Context context)
    {
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            return true;
        }
        return Util.isGpsEnabled(context);
    }
}
