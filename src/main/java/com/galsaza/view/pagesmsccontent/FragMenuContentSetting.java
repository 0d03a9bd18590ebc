/*
 * Settings page fragment whose only job is to host a FragContentSettingDetail in its
 * R.id.vfrag_setting container. The view is inflated once and reused by later onCreateView calls.
 * initView, bindSlots and initUtils run only on that first inflation, and the last two are empty.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.menu_settings.FragContentSettingDetail;

import java.util.Observer;

public class FragMenuContentSetting extends RUDY_BaseFragment implements Observer {
    View rootView;
    Fragment settingFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across calls, so a second onCreateView returns the same view and skips
        // inflation and setup.
        if (rootView == null) {
            // The view is inflated with a null parent, so the container's layout params are not
            // applied at inflation.
            rootView = inflater.inflate(R.layout.frag_menu_content_settings, null);
            this.initView();
            this.bindSlots();
            this.initUtils();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initView() {
        // The detail fragment is created once and reused if initView runs again.
        if(settingFragment == null) {
            settingFragment = new FragContentSettingDetail();
        }
        FragmentNavigator.replaceFragment(getHostActivity(),
                R.id.vfrag_setting, settingFragment, false);
    }

    @Override
    public void initUtils() {

    }

    @Override
    public void bindSlots() {

    }
}
