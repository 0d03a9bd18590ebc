/*
 * Shared base for the alarm setting pages. initPageView skins a page's background and header (back
 * button, title, right button) and can left-align the title. initListView turns a tapped playlist
 * row into the alarm's content. onNavigateBack is an empty hook for subclasses. Pages call
 * initPageView after setting their title text, and may then restyle the right button.
 */
package com.galsaza.view.alarm;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.FolderItem;
import com.galsaza.model.PlaylistItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

import config.AppConfig;
import config.ThemeColors;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTabAlarmBase extends FragTabBackBase{
	
    @Override
    public void initPageView(View v) {
    	// A null view leaves nothing to style.
    	if (v == null) return;
    	// Themed skins use either a colour drawable or the launch image, and fall back to
    	// contentBgColor if no drawable results. Other skins always get the plain colour.
    	if (AppConfig.isThemedSkin)
    	{
    		Drawable d = null;
    		if (AppConfig.useColorBackground)
    		{
    			d = new ColorDrawable(ThemeColors.contentBgColor);
    		}
    		else d = WAApplication.resourcesHolder.getDrawable(R.drawable.launchflow_launchimage_001_an);
    		
    		if (d != null) v.setBackground(d);
    		else v.setBackgroundColor(ThemeColors.contentBgColor);
    	}
    	else v.setBackgroundColor(ThemeColors.contentBgColor);
    	
 		View vheader = v.findViewById(R.id.vheader);
 		// Without a header, all header styling and the left-aligned title layout are skipped.
 		if (vheader == null) return;
 		if (AppConfig.isThemedSkin)
 		{
 			vheader.setBackgroundColor(ThemeColors.headerBgColor);
 		}
 		else vheader.setBackgroundColor(ThemeColors.headerBgColor);
 		
 		View vBack = vheader.findViewById(R.id.vback);
 		if (vBack!=null && vBack instanceof Button)
 		{
 			Button button = (Button)vBack;
 			
 			Drawable dBack = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_menu_back));
 			// The same normal and pressed colour list tints both the button text and the back
 			// icon. Neither is applied unless both the list and the drawable exist.
 			ColorStateList cList = SkinResources.createColorStateList(ThemeColors.iconColor, ThemeColors.iconPressedColor);
 			if (cList != null && dBack != null){
 				button.setTextColor(cList);
 				
 				dBack = SkinResources.tintDrawable(dBack, cList);
 				button.setBackground(dBack);
 			}
 		}
 		
 		View vTitle = vheader.findViewById(R.id.vtitle);
 		if (vTitle!=null && vTitle instanceof TextView)
 		{
 			TextView tv = (TextView)vTitle;
 			tv.setTextColor(ThemeColors.titleColor);
 			
 			if (AppConfig.transformTitle)
 			{
 				// Works on whatever text the title holds now, so a title set after this call isn't
 				// transformed.
 				String str = tv.getText().toString();
 				tv.setText(SkinResources.capitalize(str));
 			}
 			if (AppConfig.isThemedSkin)
 			{
 				tv.setTextColor(ThemeColors.titleColor);
 			}
 		}
 		
 		View vMore = vheader.findViewById(R.id.vmore);
 		if (vMore!=null && vMore instanceof Button)
 		{
 			Button button = (Button)vMore;
 			// The right button gets a tinted search icon as background; pages that show text there
 			// clear it afterwards.
 			Drawable dBack = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_navigation_search));
 			ColorStateList cList = SkinResources.createColorStateList(ThemeColors.titleColor, ThemeColors.pressedColor);
 			if (cList != null && dBack != null){
 				button.setTextColor(cList);
 				
 				dBack = SkinResources.tintDrawable(dBack, cList);
 				button.setBackground(dBack);
 			}
 		}
 		// 标题栏左对齐布局
 		if (AppConfig.alignTitleLeft)
 		{
 			RelativeLayout.LayoutParams rl;
 			View vBackRL = v.findViewById(R.id.rl_back);
 			if (vBackRL != null)
 			{
 				rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
 				rl.addRule(RelativeLayout.CENTER_VERTICAL);
 				rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
 				rl.leftMargin = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_5);
 				vBackRL.setLayoutParams(rl);
 			}
 			
 			View vMoreRL = v.findViewById(R.id.vtitle);
 			if (vMoreRL != null)
 			{
 				rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
 				rl.addRule(RelativeLayout.CENTER_VERTICAL);
 				rl.leftMargin = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_10);
 				rl.addRule(RelativeLayout.RIGHT_OF, R.id.rl_back);
 				vMoreRL.setLayoutParams(rl);
 			}
 		}
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A chooser's list of the phone's playlists: the tapped one (a FolderItem or PlaylistItem row)
	 * becomes the alarm's music, a custom list of the phone's music under the playlist's name,
	 * and the page closes.
	 */
	public void initListView(ListView list) {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object row = parent.getItemAtPosition(position);
				// Rows that are neither FolderItem nor PlaylistItem give no name and are ignored,
				// as are taps when the host isn't AlarmSettingMainActivity.
				String name = row instanceof FolderItem ? ((FolderItem) row).name
						: row instanceof PlaylistItem ? ((PlaylistItem) row).name : null;
				if (name == null || !(getActivity() instanceof AlarmSettingMainActivity)) return;
				SourceItemBase source = new SourceItemBase();
				// A fixed constant serves as the source type and also as the context's type key.
				source.Source = org.teleal.cling.c.a.a.z.a.b;
				source.Name = name;
				source.bCustomList = true;
				AlarmContextItem context = new AlarmContextItem(source.Source, source);
				context.setName(name);
				((AlarmSettingMainActivity) getActivity()).setContextItem(context);
				// Same store-then-go-back order as the Done button in the preset chooser.
				AlbumInfoManager.getInstance().updateAlarmContext(context);
				FragmentNavigator.goBack(getActivity());
			}
		});
	}

	/**
	 * Empty by default; FragAlarmRateChooser overrides it to save before closing.
	 */
	public void onNavigateBack()
	{
		
	}
}
