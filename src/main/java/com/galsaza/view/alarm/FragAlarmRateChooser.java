/*
 * Edits the days an alarm repeats on, with a separate "once" row that is on exactly when no day is
 * chosen. The working copy rateSettings is seeded by setRateSettings and drives the row checks in
 * initViews. List row 0 stands for day index 6, and rows 1 to 6 stand for indexes 0 to 5. Row taps
 * and the once row keep the checks and rateSettings in step. The back button, the Done button and
 * onNavigateBack all commit through saveRateAndClose.
 */
package com.galsaza.view.alarm;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.view.alarm.adapter.RateAdapter;
import com.galsaza.view.alarm.bean.AlarmDaysBean;
import com.galsaza.view.alarm.bean.RateItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class FragAlarmRateChooser extends FragTabAlarmBase {
	private View rootView;
	private ListView listView;

	private ImageView onceCheck;
	private Button backButton;
    TextView titleView, onceLabel;
	private RelativeLayout onceRow;
    RateAdapter rateAdapter;
    private List<RateItem> rateItems = new ArrayList<RateItem>();
    private String[] weekNames = null;
    private Button doneButton = null;// 完成按钮
    
	/**
	 * Working copy only; the activity's bean changes only when saveRateAndClose runs.
	 */
	AlarmDaysBean rateSettings = new AlarmDaysBean();

	/**
	 * Copies only the day set into the bean held by the hosting AlarmSettingMainActivity (the cast
	 * assumes that host), hands the bean to AlbumInfoManager, then pops the page.
	 */
	private void saveRateAndClose() {
		AlarmSettingMainActivity activity = (AlarmSettingMainActivity)getActivity();
		AlarmDaysBean daysBean = activity.getRateSettings();
		daysBean.setDays(this.rateSettings.getDays());
		AlbumInfoManager.getInstance().updateAlarmDays(daysBean);
		FragmentNavigator.goBack(activity);
	}

	private void updateSkinColors() {
		Drawable drawable = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.global_choice_an));
		// Both colour states are textColorPrimary, so the check icon doesn't change when pressed.
		drawable = SkinResources.tintDrawable(drawable, SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorPrimary));
		if (this.onceCheck != null && drawable != null)
			this.onceCheck.setImageDrawable(drawable);
		if (AppConfig.isThemedSkin) {
			if (this.onceLabel != null)
				this.onceLabel.setTextColor(ThemeColors.titleColor);
		}
	}
	
	@Override
	public void initViews() {
		listView = (ListView) rootView.findViewById(R.id.frg_rate_listview);
		onceRow  = (RelativeLayout) rootView.findViewById(R.id.relative_rate_0);
		this.onceCheck = (ImageView) rootView.findViewById(R.id.alarm_rate_once);
		backButton = (Button) rootView.findViewById(R.id.vback);
		
		doneButton = (Button) this.rootView.findViewById(R.id.vmore);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		weekNames = SkinResources.getStringArray("alarm_Rate_Weeks");
		
		titleView.setText(SkinResources.getString("alarm_Rate"));
        // The Done button stays invisible, so the page is normally left through back, which saves
        // too.
        doneButton.setVisibility(View.INVISIBLE);
        doneButton.setText(SkinResources.getString("alarm_Done"));
        
        
		initPageView(rootView);
		// Removes the search-icon background that initPageView gave the vmore button.
		doneButton.setBackground(null);
        
        // Cleared because initViews reruns each time onCreateView reuses the root, and rows would
        // otherwise be duplicated.
        rateItems.clear();
        for (int i = 0; i < weekNames.length; i++) {
            RateItem item = new RateItem();
            // Each entry of the string array is itself a resource key, resolved again here.
            item.label = SkinResources.getString(weekNames[i]);
            rateItems.add(item);
        }

        rateAdapter = new RateAdapter(getActivity());
        listView.setAdapter(rateAdapter);
        rateAdapter.setData(rateItems);

		if (this.rateSettings.isOnce())
		{
			//once为选中状态	
			this.onceCheck.setVisibility(View.VISIBLE);
		}
		else
		{
			this.onceCheck.setVisibility(View.GONE);
			// Day index i checks row i + 1 for i < 6, and index 6 checks row 0. For example, index
			// 0 checks row 1 and index 5 checks row 6.
			for (int i = 0; i < weekNames.length; i++) {
				if (i < 6)
				{
					if (this.rateSettings.isDaySet(i))
					{
						this.rateItems.get(i+1).checked = 1;
					}	
				}
				else
				{
					if (this.rateSettings.isDaySet(i)){this.rateItems.get(0).checked = 1;}
				}
			}
		}
		this.rateAdapter.notifyDataSetChanged();

		RelativeLayout header = (RelativeLayout) this.rootView.findViewById(R.id.vheader);
		LinearLayout line_container = (LinearLayout)this.rootView.findViewById(R.id.line_container);
		this.onceLabel = (TextView) this.rootView.findViewById(R.id.tv_once);
		this.onceLabel.setText(SkinResources.getString("alarm_Once"));
		// Under a themed skin, applyTheme runs after initViews and replaces this colour with
		// titleColor.
		onceLabel.setTextColor(ThemeColors.secondaryTextColor);
	}

	@Override
	public void bindListeners() {
		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Inverse of the mapping in initViews: row 0 toggles day 6 and row p toggles day p
				// - 1, so tapping row 3 toggles day 2.
				RateItem item = FragAlarmRateChooser.this.rateItems.get(position);
				if (position != 0) {
					if (item.checked == 0) {
						item.checked = 1;
						FragAlarmRateChooser.this.rateSettings.addDay(position -1);
					} else {
						item.checked = 0;
						FragAlarmRateChooser.this.rateSettings.removeDay(position -1);
					}
				} else {
					if (item.checked == 0) {
						item.checked = 1;
						FragAlarmRateChooser.this.rateSettings.addDay(6);
					} else {
						item.checked = 0;
						FragAlarmRateChooser.this.rateSettings.removeDay(6);
					}
				}
				FragAlarmRateChooser.this.rateAdapter.notifyDataSetChanged();
				
				// Once is recomputed after every toggle, so unchecking the last day turns once
				// back on.
				if (FragAlarmRateChooser.this.rateSettings.hasDays())
				{
					//已选中某天，取消一次性
					FragAlarmRateChooser.this.onceCheck.setVisibility(View.GONE);
					FragAlarmRateChooser.this.rateSettings.setOnce(false);
				}
				else
				{
					FragAlarmRateChooser.this.onceCheck.setVisibility(View.VISIBLE);
					FragAlarmRateChooser.this.rateSettings.setOnce(true);
				}
			}

		});
		onceRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The once row acts only while some day is set; with none set, once is already on
				// and the tap does nothing. The loop runs over each row index, 0 to 6 for seven
				// rows, clearing every day index.
				if (FragAlarmRateChooser.this.rateSettings.hasDays())
				{
					//已经选择一次性，所有的天都要设置为未选中
					FragAlarmRateChooser.this.onceCheck.setVisibility(View.VISIBLE);
					FragAlarmRateChooser.this.rateSettings.setOnce(true);
					for (int i = 0; i < rateItems.size(); i++) {
						rateItems.get(i).checked = 0;
						FragAlarmRateChooser.this.rateSettings.removeDay(i);
					}
					FragAlarmRateChooser.this.rateAdapter.notifyDataSetChanged();
				}
			}

		});
		
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// Leaving by back commits the edits just as Done does.
				saveRateAndClose();
			}
		});
		this.doneButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				saveRateAndClose();
			}
		});
	}

	@Override
	public void applyTheme() {
		updateSkinColors();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) { 
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_alarm_rate, null);
		} else {
			if (rootView.getParent() != null) {
				ViewGroup parent = (ViewGroup) rootView.getParent();
				parent.removeView(rootView);
			}
		}
		
		initViews();
		bindListeners();
		applyTheme();
		return rootView;
	}
	
	@Override
	public void onNavigateBack() {
		super.onNavigateBack();
		// The base implementation is empty, so this saves and closes.
		saveRateAndClose();
	}
	
	public void setRateSettings(AlarmDaysBean rbean)
	{
		// Only the days are copied. This must run before onCreateView for the rows and once check
		// to reflect them, because initViews reads rateSettings.
		this.rateSettings.setDays(rbean.getDays());
	}
}
