package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.R;

/**
 * The main screen: the speakers found on the network, and the pages (R.id.vfrag) that the source
 * menu and the play view open for the current one.
 */
public class MusicContentPagersActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_music_content_pagers);
    }

    /** Closes the page on top of R.id.vfrag. */
    public void goBack(boolean fromPage) {
        FragmentNavigator.goBack(this);
    }
}
