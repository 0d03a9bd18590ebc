package com.galsaza.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.R;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

/**
 * The launcher. It opens the main screen and closes; on the first run it opens the main screen with
 * itself on top showing the guide pages (FragGuide), whose start button closes it or goes on to
 * adding a speaker.
 */
public class Splash2Activity extends FragmentActivity {

    private static final String EXTRA_GUIDE = "guide";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getIntent().getBooleanExtra(EXTRA_GUIDE, false)) {
            Intent main = new Intent(this, MusicContentPagersActivity.class);
            if (AppFirstTimeSessions.getGuideStatus()) {
                startActivity(main);
            } else {
                startActivities(new Intent[]{main,
                        new Intent(this, Splash2Activity.class).putExtra(EXTRA_GUIDE, true)});
            }
            finish();
            return;
        }
        setContentView(R.layout.act_splash);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.splash_content, new FragGuide()).commit();
        }
    }
}
