/*
 * Shows the page where the user picks which main items appear, plus a feedback entry. loadSections
 * builds one section from LocalMusicLoader's saved items, adds an Alexa entry when supported, and
 * feeds it to a ServiceSectionAdapter in a ListView. Toggling a switch flips the item's state,
 * saves the list and refreshes MenuSlideManager. As an observer, update reloads the section on
 * support-menu messages, but userChanged suppresses those reloads until 1500 ms after the last
 * toggle. onActivityResult syncs the lock-screen state and LockService with the overlay permission
 * result.
 */
package com.galsaza.view.pagesmsccontent.menu_settings;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.adapter.services.ServiceSectionAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.lock.LockScreenManager;
import com.galsaza.lock.LockService;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.local_music.LocalMusicLoader;
import com.galsaza.model.local_music.MainItem;
import com.galsaza.model.local_music.MenuSection;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.page.PageViewInitializer;
import com.galsaza.view.pagesdevcenter.local.SendDebugLogFragment;
import com.galsaza.view.pagesdevcenter.local.FragQualityChooser;
import com.galsaza.view.pagesdevcenter.local.FragSendDebugLogH5;
import com.galsaza.view.pagesdevcenter.local.LogoFragment;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragContentSettingDetailAudiopro extends FragTabBackBase {

	private TextView titleView = null;
	private RelativeLayout feedbackItem;
	private ListView listView;
	private Button backButton;
	private Button moreButton;
	private TextView feedbackName;

	/**
	 * Sections for the adapter; loadSections clears and refills this list in place.
	 */
	List<MenuSection> sections = new ArrayList<>();
	private ServiceSectionAdapter adapter;

	/**
	 * True from a switch toggle until the delayed reset in saveSelection runs; while true, update
	 * ignores support-menu messages.
	 */
	private boolean userChanged = false;
	/**
	 * Item list from the latest toggle, written by saveSelection.
	 */
	private List<MainItem> selectedItems = null;
	/**
	 * Runs the reloads posted by update and the delayed reset of userChanged on the thread that
	 * constructed the fragment.
	 */
	Handler handler = new Handler();

	// Lock screen switch; updated after the overlay permission request
	 Switch overlaySwitch;


	/**
	 * Rebuilds the single section from the stored main items; initViews and update's posted reload
	 * both call it.
	 */
	private void loadSections(){
		if(sections != null)
		{
			sections.clear();
		}

		List<MainItem> items = LocalMusicLoader.loadMainItems(getActivity());
		DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
		// The Alexa entry is added only when there is a current device whose status supports Alexa
		// and showAlexaMenu is on; its on state comes from LocalMusicLoader rather than the saved
		// item list.
		if(deviceItem != null && deviceItem.devStatus.isSupportAmazonAlexa() && AppConfig.showAlexaMenu) {
			MainItem itemAlexa = new MainItem();
			itemAlexa.Name = SkinResources.getString("Amazon Alexa");
			itemAlexa.icon_ID = R.drawable.icon_browse_muzo2_alexa;
			if (getActivity() != null){
				itemAlexa.bOpen = LocalMusicLoader.isAlexaOpen(getActivity());
			}
			// Key 100 marks the Alexa entry
			itemAlexa.Key = 100;
			items.add(itemAlexa);
		}

		{
			// All items go into one section of type 0, titled for choosing what the main page
			// shows.
			MenuSection section = new MenuSection();
			section.sectionType = 0;
			section.visible = true;
			section.title = SkinResources.getString("setting_Select_to_display_on_main_");
			section.items = items;
			sections.add(section);
		}
	}
	
	
	
	private void loadData(){}

	@Override
	public void initPageView(View v) {
		new PageViewInitializer().initPageView(v);
	}
	
	@Override
	public void initViews() {

		Resources rs = WAApplication.appInstance.getResources();
		View vlinebtm = rootView.findViewById(R.id.vhead_btm_line);
		View vheader = rootView.findViewById(R.id.vheader);
		titleView =  (TextView) rootView.findViewById(R.id.vtitle); 
		RelativeLayout vbglayout = (RelativeLayout) rootView.findViewById(R.id.vbglayout);
		LinearLayout vlinearLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
		listView = (ListView)rootView.findViewById(R.id.vlist);
		backButton = (Button) rootView.findViewById(R.id.vback);
		moreButton =  (Button) rootView.findViewById(R.id.vmore);
		feedbackName = (TextView) rootView.findViewById(R.id.feedback_name);
		feedbackItem = (RelativeLayout) rootView.findViewById(R.id.feedback_item);
		
		titleView.setText(SkinResources.getString("content_Add_More_Services"));

		if (feedbackName!=null){
			feedbackName.setText(SkinResources.getString("setting_Send_us_feedback"));
		}

		this.initPageView(rootView.findViewById(R.id.vparentview));
		
		// The adapter is attached before loading; sections are then set and the list redrawn.
		adapter = new ServiceSectionAdapter(this.getActivity());
		listView.setAdapter(adapter);
		loadSections();
		if(sections != null && !sections.isEmpty()){
			adapter.setSections(sections);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void bindListeners() {
		
		// Feedback opens the H5 or native debug-log page in the vfrag_setting container, depending
		// on useH5Feedback.
		feedbackItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (AppConfig.useH5Feedback){
					FragSendDebugLogH5 frag = new FragSendDebugLogH5();
					FragmentNavigator.addFragment(getActivity(), R.id.vfrag_setting, frag, true);
				}else {
					SendDebugLogFragment frag = new SendDebugLogFragment();
					FragmentNavigator.addFragment(getActivity(), R.id.vfrag_setting, frag, true);
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});

		if(adapter != null){
			adapter.setOnSectionItemListener(new ServiceSectionAdapter.OnSectionItemListener() {

				@Override
				public void onSwitchChanged(int position, List<MainItem> items) {
					userChanged = true;
					MainItem item = items.get(position);
					// Key 100 is the Alexa entry: its state lives in LocalMusicLoader, so it is
					// flipped there and bOpen is read back. Other entries flip bOpen in memory and
					// are persisted by saveSelection.
					if (item.Key == 100){
						if (getActivity() != null){
							LocalMusicLoader.setAlexaOpen(getActivity(), !LocalMusicLoader.isAlexaOpen(getActivity()));
							item.bOpen = LocalMusicLoader.isAlexaOpen(getActivity());
						}
					}else {
						item.bOpen = !item.bOpen;
					}
					selectedItems = items;
					saveSelection();
				}

				@Override
				public void onSettingClick(int position) {
					// Position 0 opens the logo page and 1 the quality chooser; other positions do
					// nothing.
					if (position == 0 ){
						LogoFragment frag = new LogoFragment();
						FragmentNavigator.addFragment(getActivity(), R.id.vfrag_setting, frag, true);
					}else if(position == 1){
						FragQualityChooser frag = new FragQualityChooser();
						FragmentNavigator.addFragment(getActivity(), R.id.vfrag_setting, frag, true);
					}
				}
			});
		}
	}
	
	@Override
	public void onViewsReady(){
		loadData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100: result of the overlay permission request
		if(requestCode == 100){
			// If overlays are still denied but were recorded as granted, the lock screen is
			// switched off, the switch is unchecked and LockService is stopped.
			if (!Settings.canDrawOverlays(getActivity())) {
				if (AppConfig.lockScreenEnabled) {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (LockScreenManager.getInstance().isOverlayGranted()) {
							if (overlaySwitch != null) {
								overlaySwitch.setChecked(false);
							}
							LockScreenManager.getInstance().setLockScreenOn(false);
							LockScreenManager.getInstance().setOverlayGranted(false);
							getActivity().stopService(new Intent(getActivity(), LockService.class));

						}
					}
				}
			} else {
				// Permission was given: it is recorded, then on API 23 and above with the lock
				// screen enabled, LockService starts and the switch and lock-screen state are
				// turned on.
				LockScreenManager.getInstance().setOverlayGranted(true);
				if (AppConfig.lockScreenEnabled) {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (LockScreenManager.getInstance().isOverlayGranted()) {
							if (Settings.canDrawOverlays(WAApplication.appInstance.getApplicationContext())) {
								getActivity().startService(new Intent(getActivity(), LockService.class));
								if (overlaySwitch != null) {
									overlaySwitch.setChecked(true);
								}
								LockScreenManager.getInstance().setLockScreenOn(true);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.act_add_more_services, null);
		initViews();
		this.bindListeners();
		onViewsReady();
		return rootView;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Acts only on a MessageMenuObject of type TYPE_SUPPORT_MENU, and skips it while
		// userChanged is set.
		if(handler == null)return;
		if(adapter == null)return;
		if(data == null)return;
		if(!(data instanceof MessageMenuObject))return;
		MessageMenuObject menuObj = (MessageMenuObject)data;
		if(menuObj == null)return;

		if(menuObj.getType() == MessageMenuType.TYPE_SUPPORT_MENU){
			if(userChanged)return;
			// The reload is posted to the handler so the adapter changes on its thread; a toggle
			// before it runs removes it through removeCallbacksAndMessages.
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadSections();
					if(sections != null && !sections.isEmpty()){
						adapter.setSections(sections);
						adapter.notifyDataSetChanged();
					}
				}
			});
			
		}
	}
	
	/**
	 * Persists the toggled list and starts the window in which update ignores menu messages.
	 */
	public void saveSelection(){

		if (userChanged){
			// Clears pending reloads and the previous reset runnable, so the 1500 ms window
			// restarts from the latest toggle: toggles at 0 ms and 1000 ms keep userChanged true
			// until 2500 ms.
			handler.removeCallbacksAndMessages(null);
			LocalMusicLoader.saveMainItems(getActivity(), getSelectedItems());
			MenuSlideManager.getInstance().refresh();
		}

		// Ignore menu updates for a short while after a user change
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				userChanged = false;
			}
		}, 1500);


	}

	/**
	 * Returns the latest toggled list, or a new empty list when no toggle has happened, so
	 * saveMainItems never receives null.
	 */
	private List<MainItem> getSelectedItems(){
		List<MainItem> items = new ArrayList<>();
		if(selectedItems == null)return items;
		return selectedItems;
	}
}
