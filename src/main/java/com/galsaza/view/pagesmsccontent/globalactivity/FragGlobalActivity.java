package com.galsaza.view.pagesmsccontent.globalactivity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

/**
 * A page of its own over the play view, opened from a play view's title where the app's global
 * entry is on: page 1 (EXTRA_PAGE) is the list of speakers, to switch the one that plays.
 */
public class FragGlobalActivity extends FragmentActivity {
    public static final String EXTRA_PAGE = "fragment_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_alarm_host);
        if (savedInstanceState == null && getIntent().getIntExtra(EXTRA_PAGE, 1) == 1) {
            FragmentNavigator.replaceFragment(this, R.id.vfrag, new FragMenuContentRT(), false);
        }
    }
}
