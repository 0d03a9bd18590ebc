/*
 * Lists the current device's presets, lets the user mark one entry that has a non-empty title, and
 * on Done stores it as the alarm's content before going back. onCreateView reuses a single
 * inflated root and then runs initViews, bindListeners and applyTheme in that order. initViews
 * starts loadPresets, which shows a loading indicator with a ten-second fallback dismissal and
 * fills presetAlbums and the adapter when PlayService calls back. The row click listener and the
 * Done button share presetAlbums and selectedPreset, so a row's position in the list is also the
 * basis of the stored preset index.
 */
package com.galsaza.view.alarm;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.service.PlayService;
import com.galsaza.adapter.PresetAdapter;
import com.galsaza.view.dialog.QueueHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.c.a.a.x.b_2;

public class FragAlarmPresetsChooser extends FragTabAlarmBase{

	View rootView;
	View contentView;
	ListView listView;
	
	TextView titleView;
	Button backButton;
	Button moreButton;

	RelativeLayout emptyLayout;
	String titleText = "";
	PresetAdapter presetAdapter;
	Activity activity; 
	List<AlbumInfo> presetAlbums;
	Handler handler = new Handler();
	/**
	 * Null means nothing is chosen, and Done then leaves the alarm content unchanged.
	 */
	AlbumInfo selectedPreset;	// 用户选中要设置闹钟的电台
	
	@Override
	public boolean isSearchEnabled() {
		return false;
	}

	@Override
	public void initViews() {
		listView = (ListView) rootView.findViewById(R.id.vlist1);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		backButton = (Button) rootView.findViewById(R.id.vback);
		moreButton = (Button) rootView.findViewById(R.id.vmore);
		
		rootView.findViewById(R.id.vheader);
		
		View v = rootView.findViewById(R.id.vcontent1);
		contentView = v;
		// The title text is set before initPageView because the base class reads the current title
		// text when AppConfig.transformTitle is on.
		titleText = SkinResources.getString("devicelist_Preset_Content");
		titleView.setText(titleText);
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setText(SkinResources.getString("alarm_Done"));
		initPageView(v);
		// Clears the tinted search icon that initPageView puts on the vmore button, so only the
		// "Done" text shows.
		moreButton.setBackground(null);
		
		initEmptyView(rootView, SkinResources.getString("favorite_Favorites_is_empty_"));
		this.emptyLayout = (RelativeLayout) rootView.findViewById(R.id.emtpy_layout);

		presetAdapter = new PresetAdapter(getActivity());
		listView.setAdapter(this.presetAdapter);
		loadPresets();

		emptyLayout.setVisibility(View.INVISIBLE);
	}
	private void updateSkinColors() {
	}
	
	@Override
	public void bindListeners() {
		// Returning true consumes touches that reach the root itself, so they don't fall through
		// to views beneath this page.
		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentNavigator.goBack(getActivity());
			}
		});
		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A selection is pushed to both the hosting AlarmSettingMainActivity and
				// AlbumInfoManager before navigating back.
				if (selectedPreset != null)
				{
					AlarmContextItem context = new AlarmContextItem("PresetSongs", "");
					context.setName(selectedPreset.title);
					// presetIndex was set to position + 1 when the row was tapped, so the first
					// row stores 1.
					context.setPresetIndex(selectedPreset.presetIndex);
					((AlarmSettingMainActivity)activity).setContextItem(context);
					AlbumInfoManager.getInstance().updateAlarmContext(context);
					FragmentNavigator.goBack(getActivity());
				}
				else FragmentNavigator.goBack(getActivity());
			}
		});


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Every row's flag is reset first, so at most one row is marked. This also means
				// info.iMoreStatus is 0 below, and the branch turns only on the title. Tapping a
				// marked row again reselects it rather than clearing it.
				for (int i = 0; i < presetAlbums.size(); i++) {
					AlbumInfo album = presetAlbums.get(i);
					album.iMoreStatus = 0;
				}
				AlbumInfo info = presetAlbums.get(position);
				if (info.iMoreStatus == 0 && !TextUtils.isEmpty(info.title)) {
					info.iMoreStatus = 1;
					selectedPreset = info;
					selectedPreset.presetIndex = position + 1;
				} else
				{
					info.iMoreStatus = 0;
					selectedPreset = null;
					// A row with an empty title clears any earlier selection and shows a toast.
					WAApplication.appInstance.showToast(getActivity(),true,SkinResources.getString("alarm_Content_is_empty__please_choose_a_valid_music"));
				}
				presetAdapter.notifyDataSetChanged();
			}

		});
	}

	@Override
	public void applyTheme() {
		updateSkinColors();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext();
		// Cached here because loadPresets and the Done handler use this field rather than calling
		// getActivity().
		activity = getActivity();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The root is inflated once and kept; a view can have only one parent, so it is detached
		// from the old one before being returned again. Each call reruns initViews, which reloads
		// the presets.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_alarm_favorite, null);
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

    /**
     * @Description: 根据设备查询相关数据
     */

    public void loadPresets()
    {

		WAApplication.appInstance.showLoading(activity, true, SkinResources.getString("alarm_Loading____"));
		// Fallback that hides the loading indicator after 10 000 ms if neither callback arrives.
		handler.postDelayed(new Runnable(){
			@Override
			public void run(){
				WAApplication.appInstance.showLoading(activity, false, null);
			}
		}, 1000 * 10);

		PlayService.loadPresets(WAApplication.appInstance.currentDevice, new PlayService.PresetServiceCallback() {

			@Override
			public void onFailure(Throwable error) {
				WAApplication.appInstance.showLoading(activity, false, null);
				// Cancels the pending ten-second fallback.
				handler.removeCallbacksAndMessages(null);
			}

			@Override
			public void onSuccess(final List<b_2> presets) {
				WAApplication.appInstance.showLoading(activity, false, null);
				if (handler == null) return;
				// The timeout is cancelled before the list-building runnable is posted, so this
				// call doesn't remove the new post.
				handler.removeCallbacksAndMessages(null);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (presetAdapter == null) return;
						int presetKey = WAApplication.appInstance.currentDevice.devStatus.preset_key;
						// Clamps the device's count, e.g. a device reporting 12 with a maximum of
						// 10 passes 10 to limitPresets.
						if (presetKey > AppConfig.maxPresetCount) presetKey = AppConfig.maxPresetCount;
						List<b_2> entries;
						entries = QueueHelper.limitPresets(presets, presetKey);
						loadedItems = entries;

						// A fresh list for each load, in the same order as entries, so a row's
						// position maps straight to presetIndex - 1.
						presetAlbums = new ArrayList<>();
						for (b_2 preset : entries) {
							AlbumInfo info = new AlbumInfo();
							info.setTitle(preset.a);
							info.playUri = preset.b;
							info.source = info.sourceType = preset.e_3;
							presetAlbums.add(info);
						}
						presetAdapter.setData(presetAlbums);
					}
				});
			}

		});
    }

	List<b_2> loadedItems;
}
