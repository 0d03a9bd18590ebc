/*
 * Hosts the sync-audio pages in one container, starting with FragSyncAudio, and routes the back
 * key by which page that container currently shows.
 */
package com.galsaza.view.pagesdevcenter.sync_audio_settings;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.lang.ref.WeakReference;

public class SyncAudioActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sync_audio);

        FragSyncAudio fragSyncAudio = new FragSyncAudio();
        // The local fragSyncAudio still holds the fragment strongly, so get() here returns it and
        // not null.
        WeakReference<FragSyncAudio> wf = new WeakReference<FragSyncAudio>(fragSyncAudio);
        // Passes false here, unlike the true that the menu page passes when it opens its
        // sub-pages.
        FragmentNavigator.replaceFragment(this, R.id.vfrag_sync_audio, wf.get(), false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With nothing shown the key falls to the default. FragAutoSync shows its own
                // dialog and consumes the key, the menu page finishes the activity, and any other
                // page is popped when the back stack has entries.
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.vfrag_sync_audio);
                if(f == null){
                    return super.onKeyDown(keyCode, event);
                }

                if(f instanceof FragAutoSync){
                    FragAutoSync fragAutoSync = (FragAutoSync) f;
                    fragAutoSync.showDialog();
                    return true;
                }

                if(f instanceof FragSyncAudio){
                    finish();
                }else {
                    if(getSupportFragmentManager().getBackStackEntryCount()>0){
                        FragmentNavigator.goBack(this);
                    }
                }
                // Returns false after finishing or popping, so the key is reported as not handled
                // at this level.
                return false;

        }
        return super.onKeyDown(keyCode, event);
    }
}
