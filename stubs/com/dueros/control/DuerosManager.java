/*
 * Stand-in for the voice assistant SDK's play view provider (not served by any registry): the
 * now-playing page shown for speakers that report a voice assistant version is the app's own
 * play control page.
 */
package com.dueros.control;

import androidx.fragment.app.Fragment;

import com.galsaza.view.pagesmsccenter.PlayControlFragment;

public class DuerosManager {
    private static final DuerosManager instance = new DuerosManager();

    public static DuerosManager getInstance() {
        return instance;
    }

    public Fragment create() {
        return new PlayControlFragment();
    }

    public boolean isShowing(Fragment fragment) {
        return fragment instanceof PlayControlFragment;
    }
}
