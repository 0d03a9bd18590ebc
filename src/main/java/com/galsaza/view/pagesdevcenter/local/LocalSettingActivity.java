/*
 * Shows FragMenuContentSetting in a container built in code that fills the activity.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.os.Bundle;
import com.galsaza.R;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.view.pagesmsccontent.FragMenuContentSetting;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

/** The app's settings screen, opened from the source menu: the settings page (FragMenuContentSetting). */
public class LocalSettingActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // A fixed id lets the fragment manager put a restored page back into this container.
        container.setId(R.id.activity_container);
        setContentView(container);
        // After recreation the system restores the page itself, so adding it again would stack a
        // second copy.
        if (savedInstanceState == null) {
            FragmentNavigator.replaceFragment(this, container.getId(), new FragMenuContentSetting(), false);
        }
    }
}
