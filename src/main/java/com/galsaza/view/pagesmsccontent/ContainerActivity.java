/*
 * Hosts a single page that fills the whole screen, chosen from the launching intent.
 * createFragment checks three extras in order: ROUTE_PATH, then TAG_NEW_FRAGMENT, then
 * FRAGMENT_TAG. The first one present decides the result, even when it yields no page, and the
 * later extras are not tried. When no page results, the activity finishes instead of showing an
 * empty screen. The static close method lets a hosted page close itself: it finishes the container
 * when the page is the container's root, otherwise it pops the back stack.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesdevcenter.device_unity_test.FragDevOnOffUnitTest;
import com.galsaza.view.pagesdevcenter.device_unity_test.FragDevRebootUnitTest;
import com.galsaza.view.pagesdevcenter.equalizersettings.FragPEQ;
import com.galsaza.view.pagesdevcenter.equalizersettings.FragSpeakerPlaceMent;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.view.FragIOT4NormalColor;
import com.galsaza.view.pagesdevcenter.local.FragSendDebugLogH5;
import com.galsaza.view.pagesdevcenter.local.LogoFragment;
import com.galsaza.view.pagesdevcenter.local.SendDebugLogFragment;
import com.galsaza.view.pagesmsccontent.help.HelpMainActivity;
import com.galsaza.view.pagesmsccontent.spotify.FragSpotifyInstructions;

import config.AppConfig;

/**
 * Hosts one page full screen: the page named by the FRAGMENT_TAG extra, the page class given as
 * TAG_NEW_FRAGMENT, or the ARouter route given as ROUTE_PATH with its ROUTE_ARGS.
 */
public class ContainerActivity extends AppCompatActivity {

    public static final String FRAGMENT_TAG = "FRAGMENT_TAG";
    public static final String TAG_NEW_FRAGMENT = "TAG_NEW_FRAGMENT";
    public static final String ROUTE_PATH = "ROUTE_PATH";
    public static final String ROUTE_ARGS = "ROUTE_ARGS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated, the FragmentManager restores the page it already held.
        // Adding the page again here would put a second copy on top of it.
        if (savedInstanceState != null) return;
        Fragment fragment = createFragment();
        if (fragment == null) {
            finish();
            return;
        }
        // The FRAGMENT_TAG value becomes the fragment's tag. It is null for pages opened by route
        // or by class.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, getIntent().getStringExtra(FRAGMENT_TAG))
                .commit();
    }

    private Fragment createFragment() {
        String route = getIntent().getStringExtra(ROUTE_PATH);
        // Once ROUTE_PATH is set, the class and tag extras are ignored, even when the route fails
        // to produce a page.
        if (route != null) {
            Bundle args = getIntent().getBundleExtra(ROUTE_ARGS);
            Object page = ARouter.getInstance().build(route).with(args).navigation(this);
            // Any non-Fragment result from navigation comes back as null, and onCreate then
            // finishes the container.
            if (!(page instanceof Fragment)) return null;
            // ARouter hands a route's arguments to the support library's Fragment only (Jetifier,
            // which this build lacks, maps that to AndroidX's)
            ((Fragment) page).setArguments(args);
            return (Fragment) page;
        }
        Class<?> cls = (Class<?>) getIntent().getSerializableExtra(TAG_NEW_FRAGMENT);
        if (cls != null) {
            try {
                // Both the instantiation and the cast are inside the try block. A class with no
                // accessible no-argument constructor, or one that is not a Fragment, therefore
                // gives null and the container finishes.
                return (Fragment) cls.newInstance();
            } catch (Exception e) {
                return null;
            }
        }
        String tag = getIntent().getStringExtra(FRAGMENT_TAG);
        if (tag == null) return null;
        switch (tag) {
            case "app_version":
                return new LogoFragment();
            case "send_us_deedback":
                // AppConfig.standalone chooses which of the two feedback pages to show.
                return AppConfig.standalone ? new FragSendDebugLogH5() : new SendDebugLogFragment();
            case "equalizer_setting":
                return new FragPEQ();
            case "iot_light_settings":
                return new FragIOT4NormalColor();
            // Both placement tags open the same page.
            case "placement_defunc":
            case "placement_pantheone":
                return new FragSpeakerPlaceMent();
            case "device_onoff_unit_test": {
                FragDevOnOffUnitTest page = new FragDevOnOffUnitTest();
                // The page gets whichever speaker is current at creation, and that may be null.
                page.setDevice(WAApplication.appInstance.currentDevice);
                return page;
            }
            case "device_reboot_unit_test": {
                FragDevRebootUnitTest page = new FragDevRebootUnitTest();
                page.setDevice(WAApplication.appInstance.currentDevice);
                return page;
            }
            case "spotify_instructions":
                return new FragSpotifyInstructions();
            case "can_not_control":
                // the help's questions, in their own screen
                startActivity(new Intent(this, HelpMainActivity.class));
                // The help screen is started first. Returning null then makes onCreate finish this
                // container, so only the help screen remains.
                return null;
            default:
                return null;
        }
    }

    /** Closes the page: the host activity when the page is its only one, else the page alone. */
    public static void close(Fragment fragment) {
        Activity activity = fragment.getActivity();
        // A detached page has no activity, so there is nothing to close.
        if (activity == null) return;
        if (activity instanceof ContainerActivity
                && ((ContainerActivity) activity).getSupportFragmentManager().getBackStackEntryCount() == 0) {
            activity.finish();
        } else if (fragment.isAdded()) {
            // This pops the top entry of the manager holding the page. isAdded guards the call,
            // because getParentFragmentManager throws for a page that is not added.
            fragment.getParentFragmentManager().popBackStack();
        }
    }
}
