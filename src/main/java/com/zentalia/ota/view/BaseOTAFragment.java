/*
 * Base class for the OTA pages. It hands the end of a page's flow back to DeviceUpgradeActivity
 * and swaps pages inside rl_ota_container.
 */
package com.zentalia.ota.view;

import androidx.fragment.app.Fragment;

import com.zentalia.base.LPFragment;
import com.galsaza.R;

public class BaseOTAFragment extends LPFragment {
    /**
     * Does nothing when the fragment is detached or hosted by another activity, so a callback that
     * arrives after the page has left is dropped.
     */
    protected void proceedToNext() {
        if (this.getActivity() != null && this.getActivity() instanceof DeviceUpgradeActivity) {
            ((DeviceUpgradeActivity) this.getActivity()).onOtaFinished();
        }
    }

    /** A page's set-up steps, for the pages that split their onCreateView into them. */
    protected void bindViews() {
    }

    protected void bindClickListeners() {
    }

    protected void setupViews() {
    }

    /**
     * The null tag passes through to replaceFragmentWithBackStack along with the container id.
     */
    protected void replaceFragment(Fragment fragment, boolean fromBackStack) {
        this.replaceFragmentWithTag(fragment, fromBackStack, (String) null);
    }

    protected void replaceFragmentWithTag(Fragment fragment, boolean fromBackStack, String tag) {
        replaceFragmentWithBackStack(fragment, R.id.rl_ota_container, fromBackStack, tag);
    }
}
