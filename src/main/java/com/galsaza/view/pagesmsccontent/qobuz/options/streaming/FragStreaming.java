/*
 * Shows a single-choice list of four Qobuz streaming quality levels and saves the user's pick
 * through AccountManager. onCreateView builds the page once. initViews reads the account's user
 * info, builds the rows and attaches the adapter, and bindListeners then wires the back button and
 * row clicks. Row index maps to quality as 4 minus the index, so the highest level is at the top.
 * Every accepted pick goes through qualityHandler, and the two Hi-Res rows must first pass two
 * confirmation dialogs.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.streaming;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.qobuz.AccountManager;
import com.galsaza.adapter.qobuz.StreamingAdapter;
import com.galsaza.adapter.qobuz.StreamingAdapter.OnItemClickListener;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzCredentialItem;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.model.qobuz.QobuzStreamingItem;
import com.galsaza.view.dialog.AlertDialog2.ConfirmDialogListener;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qobuz.ContentQueueHelper;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class FragStreaming extends FragQobuzBase{

	// Marks the item at msg.what as checked and stores the matching quality (4 - position)
	private Handler qualityHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int position = msg.what;
			// Walks every row so that only the selected one ends up checked. For example, msg.what
			// 1 checks the 96 kHz row, stores quality 3 and clears the previous check.
			for(int i = 0 ; i< streamingItems.size() ; i++){
				QobuzStreamingItem item = streamingItems.get(i);
				if(position == i){
					item.bChecked = true;
					currentQuality = (4 - position);
					AccountManager.getInstance().setStreamingQuality(currentQuality);
				}else{
					item.bChecked = false;
				}
				streamingItems.set(i, item);
			}
			// The list is passed to the adapter again and the adapter is notified, so the check
			// marks redraw.
			adapter.setItems(streamingItems);
			adapter.notifyDataSetChanged();
		}
		
	};
	private TextView titleView = null;
	private Button backButton = null;
	private Button moreButton = null;
	
	private StreamingAdapter adapter = null;
	private List<QobuzStreamingItem> streamingItems = new ArrayList<QobuzStreamingItem>();
	
	/**
	 * Holds a quality level from 1 to 4, loaded in applyRefreshMode and overwritten on each
	 * accepted pick. It is 0 before the first load.
	 */
	int currentQuality = 0; 
	private QobuzGetUserInfoItem userInfo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is kept across view recreation, so setup runs only the first time. The order
		// matters because bindListeners uses the adapter that initViews creates.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.frag_qobuz_streaming, null);
			initViews();
			bindListeners();
			initData();
		}
		return rootView;
	}
	
	@Override
	public void initViews(){
		WAApplication.appInstance.getResources();
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		backButton = (Button) rootView.findViewById(R.id.vback);
		moreButton = (Button) rootView.findViewById(R.id.vmore);
		
		listView     =(PTRListView) rootView.findViewById(R.id.vlist);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(ThemeColors.titleColor));
	    listView.getRefreshableView().setScrollingCacheEnabled(false);
	    
	    initPageView(rootView);
		moreButton.setVisibility(View.INVISIBLE);
		moreButton.setBackgroundResource(R.drawable.select_icon_more);
		titleView.setText(SkinResources.getString("qobuz_Streaming"));
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		
		// This must be read before applyRefreshMode, which uses it to decide whether the Hi-Res
		// rows are enabled.
		userInfo = AccountManager.getInstance().getUserInfo();
		applyRefreshMode();
		// The adapter is created after applyRefreshMode has filled streamingItems, so the rows
		// appear on first display.
		adapter = new StreamingAdapter(getActivity());
		adapter.setItems(streamingItems);
		listView.setAdapter(adapter);
	}
	
	@Override
	public void bindListeners(){
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(AppConfig.closePageOnBack){
					prepareBack();
				}
				FragmentNavigator.goBack(getActivity());
			}
		});
		adapter.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * Appends the rows in a fixed order, from quality 4 at index 0 down to quality 1 at index 3.
	 * Each row is checked only when its level equals the stored quality, so a stored value outside
	 * 1 to 4 leaves every row unchecked.
	 */
	private void applyRefreshMode(){
		currentQuality = AccountManager.getInstance().getQuality();
		
		QobuzStreamingItem item = new QobuzStreamingItem();		
		if(currentQuality == 4){
			item.bChecked = true;
		}else{
			item.bChecked = false;
		}
		// A Hi-Res row is enabled only when the user info and its credential item are present and
		// the hires streaming flag is true. A null at either step leaves the row disabled.
		if(userInfo != null){
			QobuzCredentialItem credentialItem = userInfo.credentialItem;
			if(credentialItem != null){
				if(credentialItem.parameters_hires_purchases_streaming){
					item.enable = true;
				}else{
					item.enable = false;	
				}
			}else{
				item.enable = false;
			}
		}else{
			item.enable = false;
		}
		item.name = SkinResources.getString("HiRes - 24 bits / up to 192 kHz");
		item.icon_id = R.drawable.global_choice_an;
		streamingItems.add(item);
		
		item = new QobuzStreamingItem();		
		if(currentQuality == 3){
			item.bChecked = true;
		}else{
			item.bChecked = false;
		}
		if(userInfo != null){
			QobuzCredentialItem credentialItem = userInfo.credentialItem;
			if(credentialItem != null){
				if(credentialItem.parameters_hires_purchases_streaming){
					item.enable = true;
				}else{
					item.enable = false;	
				}
			}else{
				item.enable = false;
			}
		}else{
			item.enable = false;
		}
		item.name = SkinResources.getString("HiRes - 24 bits / up to 96 kHz");
		item.icon_id = R.drawable.global_choice_an;
		streamingItems.add(item);
		
		item = new QobuzStreamingItem();		
		if(currentQuality == 2){
			item.bChecked = true;
		}else{
			item.bChecked = false;
		}
		// The CD and MP3 rows are always selectable, whatever the account's rights.
		item.enable = true;
		item.name = SkinResources.getString("CD - 16 bits / 44,1 kHz");
		item.icon_id = R.drawable.global_choice_an;
		streamingItems.add(item);
		
		item = new QobuzStreamingItem();		
		if(currentQuality == 1){
			item.bChecked = true;
		}else{
			item.bChecked = false;
		}
		item.enable = true;
		item.name = SkinResources.getString("MP3 - 320kbps");
		item.icon_id = R.drawable.global_choice_an;
		streamingItems.add(item);
	}
	
	OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(int position) {
			// Clicks on disabled rows are dropped, so an account without Hi-Res rights can never
			// reach quality 3 or 4.
			if(!streamingItems.get(position).enable){
				return;
			}
			// The first two entries are Hi-Res and need confirmation first
			if(position <= 1){
				showStorageWarning(position);
			}else{
				// The CD and MP3 rows skip the dialogs and send their index straight to the
				// handler.
				qualityHandler.sendEmptyMessage(position);
			}
		}
	};
	
	/**
	 * This is the first of two dialogs. Only OK leads on to the mobile-data warning, and Cancel
	 * here leaves the current quality unchanged.
	 */
	private void showStorageWarning(final int position){
		ContentQueueHelper.showConfirmDialog(getActivity(), SkinResources.getString("Important"), SkinResources.getString("qobuz_The_Hi_Res_files_are_large_and_quickly_fill_your_storage_space__nFor_an_optimal_listening_experience"), SkinResources.getString("qobuz_Cancel"), SkinResources.getString("OK"), new ConfirmDialogListener() {
			
			@Override
			public void onConfirm() {
				ContentQueueHelper.dismissDialog();
				showMobileDataWarning(position);
			}

			@Override
			public void onCancel() {
				ContentQueueHelper.dismissDialog();
			}
		});
	}
	
	private void showMobileDataWarning(final int position){
		ContentQueueHelper.showConfirmDialog(getActivity(), SkinResources.getString("Important"), SkinResources.getString("qobuz_One_more_thing__Access_from_mobile_networks_to_large_Hi_Res_files_may_quickly_consume_your_data_plan"), SkinResources.getString("qobuz_Cancel"), SkinResources.getString("OK"), new ConfirmDialogListener() {
			
			@Override
			public void onConfirm() {
				// The pick is applied only after both dialogs are confirmed. The message carries
				// the row index, which the handler turns into a quality of 4 minus that index.
				qualityHandler.sendEmptyMessage(position);
				ContentQueueHelper.dismissDialog();
			}

			@Override
			public void onCancel() {
				ContentQueueHelper.dismissDialog();
			}
		});
	}

}
