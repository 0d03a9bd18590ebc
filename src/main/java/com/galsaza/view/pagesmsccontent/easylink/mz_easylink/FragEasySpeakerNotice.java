/*
 * A notice screen in the device-add flow that fills three reminder lines and offers a Next button.
 * Navigation goes through the activity's showStep instead of the back stack. Next jumps to the
 * LINK_INPUT_PWD step, and Back jumps to the LINK_DEVICES_SEARCH step. The shared footer controls,
 * the title and the bottom step area are all hidden, so the fragment's own button is the only way
 * forward.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import com.zalsabex.SkinResources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.STEPLINK;

public class FragEasySpeakerNotice extends FragEasyLinkBackBase {
    private Button nextButton;
    View rootView;
    TextView notice1View,notice2View,notice3View;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();
    }

    @Override
    public void onPrevClicked() {
        // The base handler runs first, then the activity is asked to switch to the search step
        // directly.
        super.onPrevClicked();
        ((LinkDeviceAddActivity) getActivity()).showStep(STEPLINK.LINK_DEVICES_SEARCH);
    	
    }

    public void setListeners() {
        // Moves the flow to the password-input step rather than pushing a new fragment.
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((LinkDeviceAddActivity) getActivity()).showStep(STEPLINK.LINK_INPUT_PWD);
            }
        });
    }
    
    private void loadData() {
    }

    public void setupData() {
        loadData();
    }

    public void initViews() {
    	// Each notice uses its full English sentence as the SkinResources key. Missing views are
    	// skipped.
    	notice1View = (TextView) rootView.findViewById(R.id.tv_notice_1);
    	if (notice1View != null) {
    		notice1View.setText(com.zalsabex.SkinResources.getString("Confirm speaker is powered \"on\" and within range of your wifi router."));
    	}
    	notice2View = (TextView) rootView.findViewById(R.id.tv_notice_2);
    	if (notice2View != null) {
    		notice2View.setText(com.zalsabex.SkinResources.getString("Also, your phone needs to be connected to 2.4G Wi-Fi, not 5G"));
    	}  
    	notice3View = (TextView) rootView.findViewById(R.id.tv_notice_3);
    	if (notice3View != null) {
    		notice3View.setText(com.zalsabex.SkinResources.getString("Refer to your user guide for more info"));
    	}
        // The result is used without a check, so the layout must contain this view.
        View stepTop = rootView.findViewById(R.id.easy_link_step_btm);
        stepTop.setVisibility(View.GONE);
        ImageView iv_speaker_notice = (ImageView) rootView.findViewById(R.id.iv_speaker_notice);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        nextButton.setText(com.zalsabex.SkinResources.getString("adddevice_Next"));
        
        setPrevText(rootView, com.zalsabex.SkinResources.getString("adddevice_BACK").toUpperCase());
        setNextText(rootView, com.zalsabex.SkinResources.getString("adddevice_Next").toUpperCase());
		// Prev, title and next in the shared footer are all hidden, leaving nextButton as the only
		// way forward.
		setPrevVisibleFlag(rootView, false);
		setTitleVisible(rootView, false);
		setNextVisibleFlag(rootView, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused when onCreateView runs again, and initViews then reapplies
        // its texts and listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_speaker_notice, null);
        }
        initViews();
        setListeners();
        setupData();
        setupStepListeners(rootView);
		return rootView;
    }
}
