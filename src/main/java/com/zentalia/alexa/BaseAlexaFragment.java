/*
 * Base class for the Alexa setup fragments. It holds the shared rootView and routes navigation:
 * closing goes to the host when that host is an AlexaActivity, and new fragments are placed in
 * rl_alexa_container.
 */
package com.zentalia.alexa;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.zentalia.base.LPFragment;
import com.galsaza.R;

public class BaseAlexaFragment extends LPFragment {

    protected View rootView;

    /**
     * Does nothing when the fragment is detached or hosted by any other activity.
     */
    protected void returnToAlexaHome() {
        if (getActivity() == null)
            return;

        if (getActivity() instanceof AlexaActivity) {
            AlexaActivity alexaActivity = (AlexaActivity) getActivity();
            alexaActivity.closeActivity();
        }
    }

    protected void showFragment(Fragment fragment, boolean addToBackStack) {
        showFragment(fragment, addToBackStack, null);
    }

    protected void showFragment(Fragment fragment, boolean addToBackStack, String tag) {
        replaceFragmentWithBackStack(fragment, R.id.rl_alexa_container, addToBackStack, tag);
    }
}
