/*
 * Hosts the play-control screen. onCreate fills playcontrol_container with a FragMenuContentCT,
 * and finish slides the screen out with dlg_bottom_out. Key presses go first to handleKeyDown with
 * AppConfig.keyControl and fall back to the default handling only when it returns false.
 */
package com.galsaza.view.pagesmsccenter;

import android.os.Bundle;
import android.view.KeyEvent;

import com.galsaza.R;
import com.galsaza.utils.ui.FragmentUtils;
import com.galsaza.view.pagesmsccontent.DeviceLoserFragmentActivity;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.AppConfig;

public class AllPlayControlActivity extends DeviceLoserFragmentActivity {

    @Override
    public void finish() {
        super.finish();
        // This is called after super.finish() so that dlg_bottom_out replaces the default exit
        // transition. The 0 means the activity revealed underneath gets no enter animation.
        overridePendingTransition(0, R.anim.dlg_bottom_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_allplaycontrol_container);
        FragmentUtils.adjustWindow(this);

        FragMenuContentCT f = new FragMenuContentCT();
        f.getCoverPlaceholderRes();
        FragmentNavigator.replaceFragment(this, R.id.playcontrol_container, f, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        ret = handleKeyDown(keyCode, AppConfig.keyControl, event);
        if (!ret) {
            return super.onKeyDown(keyCode, event);
        }
        return ret;

    }
}
