package com.galsaza.view.pagesmsccontent.help;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.FragBLELink3Base;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.helper.ContentQueueHelper;

/**
 * The source menu's help: the "cannot control the speaker" questions, from their first step. The
 * steps word their questions for the speaker kept in the setup pages' helper; outside a setup that
 * is the current speaker.
 */
public class HelpMainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.activity_container);
        setContentView(container);
        if (FragBLELink3Base.linkHelper == null) {
            FragBLELink3Base.linkHelper = new ContentQueueHelper();
            if (WAApplication.appInstance.currentDevice != null) {
                FragBLELink3Base.linkHelper.deviceModel = WAApplication.appInstance.currentDevice.project;
            }
        }
        if (savedInstanceState == null) {
            FragmentNavigator.replaceFragment(this, container.getId(), new FragCannotControlstep1(), false);
        }
    }
}
