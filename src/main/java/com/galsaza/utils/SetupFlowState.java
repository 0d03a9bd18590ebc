package com.galsaza.utils;

import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

/** Where the add-speaker flow stands. */
public class SetupFlowState {

    /** Told when something the setup pages run (an animation, a scan) starts and stops. */
    public static class FlowStateCallback {
        public void onStart() {
        }

        public void onStop() {
        }
    }

    /** Whether this run of the wizard has put a speaker on the network and goes on with its later pages. */
    public static boolean isActive() {
        return SetupFlowStateHolder.isCompleted();
    }

    public static class SetupFlowStateHolder {
        /** Whether a speaker has been put on the network in this setup. */
        public static boolean isCompleted() {
            return LinkDeviceAddActivity.linkSuccess;
        }
    }
}
