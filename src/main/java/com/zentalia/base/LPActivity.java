/*
 * Base activity that swaps fragments in a container, adding slide animations and an optional
 * back-stack entry.
 */
package com.zentalia.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galsaza.R;

import java.util.List;

public class LPActivity extends FragmentActivity {
    protected void replaceFragment(Fragment f, int resId) {
        // This shortcut adds no back-stack entry, so Back will not bring the replaced fragment
        // back.
        replaceFragmentWithBackStack(f, resId, false, null);
    }

    protected void replaceFragmentWithBackStack(Fragment f, int resId, boolean addToBackStack, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (ft == null) {
            return;
        }
        List<Fragment> fragmentList = fm.getFragments();

        // Only animate when fragments are already present
        if (f != null && fragmentList.size() > 0) {
            ft.setCustomAnimations(R.anim.frag_anim_left_in, R.anim.frag_anim_left_out, R.anim.frag_anim_right_in, R.anim.frag_anim_right_out);
        }
        ft.replace(resId, f);
        if (addToBackStack) {
            // The tag names the back-stack entry so it can be popped by name; a null tag leaves it
            // unnamed.
            ft.addToBackStack(tag);
        }
        // A plain commit throws if the activity has already saved its state.
        ft.commit();
    }
}
