/*
 * A screen that shows which Wi-Fi network the phone is on and asks the user to confirm it before
 * setup continues. Continue pushes a FragEasyLinkConfig fragment through the activity. The second
 * button opens the system Wi-Fi settings, and Back pops the fragment back stack. The network name
 * is read and shown each time initViews runs from onCreateView.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import com.galsaza.app.WAApplication;
import com.zalsabex.SkinResources;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class FragEasyWiFiNotice extends FragEasyLinkBackBase {
	View rootView;
    private Button okButton;
    private Button setWifiButton;
    private TextView wifiNoticeView,label1View,label2View;

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
		// getActivity() is null once the fragment is detached. Popping returns to the fragment
		// that pushed this one.
		if (getActivity() != null) {
			getActivity().getSupportFragmentManager().popBackStack();
    	}
    	
    }

    public void setListeners() {
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The next step is pushed as a new fragment with the same showFragment call the
                // speaker selection screen uses.
                FragEasyLinkConfig fragLinkInputPwd = new FragEasyLinkConfig();
                ((LinkDeviceAddActivity)getActivity()).showFragment(fragLinkInputPwd,true);
            }
        });
        setWifiButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the system Wi-Fi settings screen, where the user can switch networks.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }
    

    private void loadData() {
    }

    public void setupData() {
        loadData();
    }

    public void initViews() {
    	okButton = (Button) rootView.findViewById(R.id.btn_ok);
        setWifiButton = (Button) rootView.findViewById(R.id.btn_set_wifi);
        wifiNoticeView = (TextView) rootView.findViewById(R.id.tv_wifi_notice);
        // The SSID is read once per initViews call, so the text changes only when onCreateView
        // runs again.
        String ssid = WAApplication.normalizeSsid(NetworkUtils2.getWifiInfo().getSSID());
        // Upper-casing the looked-up text also turns a %s placeholder into %S, and String.format
        // then upper-cases the SSID too. For example, "home" is shown as "HOME".
        wifiNoticeView.setText(String.format(com.zalsabex.SkinResources.getString("your mobile device is connected to %s").toUpperCase(), ssid));
    	label2View = (TextView) rootView.findViewById(R.id.tv_label2);

        label1View= (TextView) rootView.findViewById(R.id.tv_label1);
    	// Each label is optional in the layout and is filled only if found. The two buttons are
    	// used unchecked.
    	if (label1View != null) {
    		label1View.setText(com.zalsabex.SkinResources.getString("Do you want to connect your Wi-Fi music system to this Wi-Fi network? If not, please click the button of\"Change to Different Wi-Fi\"."));
    	}
    	if (label2View != null) {
    		label2View.setText(com.zalsabex.SkinResources.getString("PLEASE NOTE: Your phone needs to be connected to your router on a 2.4GHz band during setup..."));
    	}  
    	okButton.setText(com.zalsabex.SkinResources.getString("adddevice_Continue"));    	
    	setWifiButton.setText(com.zalsabex.SkinResources.getString("Change to Different Wi-Fi"));
        
        setPrevText(rootView, com.zalsabex.SkinResources.getString("adddevice_BACK").toUpperCase());
		// Only Back is shown in the shared footer, and moving forward goes through okButton.
		setPrevVisibleFlag(rootView, true);
		setTitleVisible(rootView, false);
		setNextVisibleFlag(rootView, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_wifi_notice, null);
        }
        initViews();
        setListeners();
        setupData();
        setupStepListeners(rootView);
		return rootView;
    }
}
