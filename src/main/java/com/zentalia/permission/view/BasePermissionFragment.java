/*
 * Shared base for the permission screens: it gives subclasses a way to close the host activity
 * that tolerates a detached fragment, a runtime permission check, and a helper that swaps another
 * screen into the permission container.
 */
package com.zentalia.permission.view;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zentalia.base.LPFragment;
import com.galsaza.R;

public class BasePermissionFragment extends LPFragment {

    protected void finishActivity(){
        if(getActivity() != null){
            getActivity().finish();
        }
    }

    protected void showFragment(Fragment fragment, boolean addToBackStack) {
        showFragmentInContainer(fragment, addToBackStack, null);
    }

    /**
     * Returns false when detached, so callers treat a missing activity as not granted instead of
     * crashing.
     */
    protected boolean hasPermission(String permission){
        if(getActivity() == null){
            return false;
        }
        int checkPermission = ContextCompat.checkSelfPermission(getActivity(), permission);
        return checkPermission == PackageManager.PERMISSION_GRANTED;
    }

    protected void showFragmentInContainer(Fragment fragment, boolean addToBackStack, String tag){
        replaceFragmentWithBackStack(fragment, R.id.rl_permission_container, addToBackStack,null);
    }
}
