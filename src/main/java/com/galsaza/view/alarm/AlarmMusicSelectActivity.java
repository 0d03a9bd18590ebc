package com.galsaza.view.alarm;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsaza.R;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qingtingfm.FragQingTingFMMain;
import com.galsaza.view.pagesmsccontent.qqfm.view.FragQQFMMain;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyLogin;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyMainContent;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewMain;

/**
 * Host of a music source's pages (R.id.vfrag) while the user picks what an alarm plays. The
 * source comes as the extra "MusicSourceType", whether the speaker is signed in to it as
 * "hasLogin". The pages hand the pick to selectAlarmItem, which gives it to the alarm being edited
 * and closes this host.
 */
public class AlarmMusicSelectActivity extends FragmentActivity {

    private String musicSourceType;
    private boolean hasLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_alarm_host);
        musicSourceType = getIntent().getStringExtra("MusicSourceType");
        hasLogin = getIntent().getBooleanExtra("hasLogin", false);
        Fragment first = firstPage();
        if (savedInstanceState == null && first != null) {
            FragmentNavigator.replaceFragment(this, R.id.vfrag, first, false);
        }
    }

    /** The page the source's pages start on, for the sources whose pages pick alarm music here. */
    private Fragment firstPage() {
        if ("Qingtingfm".equals(musicSourceType)) return new FragQingTingFMMain();
        if ("Ximalaya".equals(musicSourceType)) return new FragTabXmlyNewMain();
        if ("QQFM".equals(musicSourceType)) return new FragQQFMMain();
        if ("Rhapsody".equals(musicSourceType)) return hasLogin ? new FragRhapsodyMainContent() : new FragRhapsodyLogin();
        return null;
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            FragmentNavigator.goBack(this);
        } else {
            finish();
        }
    }

    /** The music picked on a source page becomes the alarm's music. */
    public void selectAlarmItem(AlarmContextItem item) {
        AlbumInfoManager.getInstance().updateAlarmContext(item);
        finish();
    }

    /** The source's account was signed in on the speaker. */
    public void onLoginSuccess() {
        hasLogin = true;
    }

    /** The source's account was signed out: its signed-in pages are left. */
    public void exitPage() {
        hasLogin = false;
        FragmentNavigator.popAll(this);
    }

    /** Shows the page container (after a page replaced what it showed). */
    public void showFragmentContainer() {
        findViewById(R.id.vfrag).setVisibility(View.VISIBLE);
    }
}
