/*
 * Shows the closing screen of an Alexa speaker setup flow, with a title, subtitle, a "go to" label
 * and two buttons, all using skinned strings. onCreateView inflates the layout once, then calls
 * bindViews, setupListeners and initData in that order. The order matters because setupListeners
 * reads the button fields that bindViews assigns. Next replaces this page with
 * FragAmazonAlexaOption in the frame given by dataInfo.frameId. Dashboard either closes the
 * content pages or finishes the hosting activity.
 */
package com.galsaza.view.pagesmsccontent.amazon.fabriq;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaOption;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

public class FragAmazonAlexaFabriqCompletion extends Fragment {

	private View rootView = null;
	private RelativeLayout containerLayout = null;
	private TextView gotoText = null;
	private Button nextButton = null;
	private Button dashboardButton = null;
	TextView  titleText;
	TextView subtitleText;
	/**
	 * When true, Dashboard finishes the activity and clears the album info manager instead of
	 * closing pages. It starts false, and getFinishFlag is the only member here that reads it.
	 */
	private boolean finishFlag = false;

	public FragAmazonAlexaFabriqCompletion() {
		new Handler();
	}
	
	public void setupListeners()
	{
		// dataInfo is read when the button is tapped, not when the listener is attached, so it
		// must be set by then.
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragAmazonAlexaOption newFrag = new FragAmazonAlexaOption();
				FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, newFrag, false);
			}
		});
		if(dashboardButton != null){
			dashboardButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(getActivity()!=null){
						// The early return keeps the flag path from also reaching closePages or a
						// second finish.
						if (getFinishFlag()) {
							getActivity().finish();
							AlbumInfoManager.getInstance().clear();
							return;
						}
						// Inside MusicContentPagersActivity the pages are closed through
						// closePages(true) rather than ending the activity; any other host
						// activity is finished.
						if(getActivity() instanceof MusicContentPagersActivity ){
							((MusicContentPagersActivity) getActivity()).closePages(true);
						}
						else{
							getActivity().finish();
						}
					}
				}
			});
		}
	}
	
	DataInfo dataInfo = null;
	
	private void initDefaults()
	{
		
	}

	public void initData() {
		initDefaults();
	}

	@TargetApi(16)
	public void bindViews() {
		WAApplication.appInstance.getResources();
		containerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_container);
		titleText = (TextView) rootView.findViewById(R.id.vtxt0);
		subtitleText = (TextView) rootView.findViewById(R.id.vtxt1);
		if(titleText != null){
			titleText.setText(SkinResources.getString("CONGRATULATIONS"));
		}
		if(subtitleText != null){
			subtitleText.setText(SkinResources.getString("Your speaker is ready!"));
		}
		
		
		// An id of zero or less is treated as "skin has no such drawable", and the layout's own
		// background is kept.
		int bgId = SkinResources.getDrawableId("sourcemanage_alexa_bg");
		if(bgId > 0)
		{
			containerLayout.setBackgroundResource(bgId);
		}
		
		gotoText = (TextView) rootView.findViewById(R.id.tv_goto);
		// The localised label is upper-cased with the default locale and given a trailing space,
		// so "Go to:" becomes "GO TO: ".
		String gotoStr = SkinResources.getString("Go to:").toUpperCase() + " ";
		gotoText.setText(gotoStr);
		
		nextButton = (Button) rootView.findViewById(R.id.vbtn1);
		nextButton.setText(SkinResources.getString("alexa_Next"));
	    dashboardButton = (Button) rootView.findViewById(R.id.vbtn2);
		dashboardButton.setText(SkinResources.getString("DASHBOARD"));
		
	}
	
	public boolean getFinishFlag() {
		return finishFlag;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated view is cached in rootView, so a later onCreateView reuses it and binds it
		// again instead of inflating a new one.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_amazon_alexa_fabriq_completion, null);
		}
		bindViews();
		setupListeners();
		initData();
		return rootView; 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
