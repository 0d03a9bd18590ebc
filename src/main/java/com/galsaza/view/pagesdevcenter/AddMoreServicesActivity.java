package com.galsaza.view.pagesdevcenter;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.menu_settings.FragContentSettingDetailAudiopro;

/**
 * The source menu's "add more services" screen: the content settings page, which shows or hides
 * the sources on the menu, in R.id.vfrag_setting, where its own pages (feedback, logo, quality)
 * open over it.
 */
public class AddMoreServicesActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.vfrag_setting);
        setContentView(container);
        if (savedInstanceState == null) {
            FragmentNavigator.replaceFragment(this, R.id.vfrag_setting, new FragContentSettingDetailAudiopro(), false);
        }
    }
}
