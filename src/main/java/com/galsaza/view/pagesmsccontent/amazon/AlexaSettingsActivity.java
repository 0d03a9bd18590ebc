/*
 * Opens a speaker's Alexa settings. onCreate takes the device that setDeviceItem stored, shows the
 * loading indicator and asks AlexaLoginManager for the speaker's Alexa state, and the answer picks
 * the page shown in R.id.vfrag. Each answer moves to the main thread with runOnUiThread before it
 * touches views. show then hides the indicator and replaces whatever the frame held. An error
 * closes the activity after a toast. setDeviceItem has to be called before the activity starts, or
 * onCreate finishes at once.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.voice.alexa.login.AlexaCallback;
import com.voice.alexa.login.AlexaLoginManager;
import com.zalsabex.SkinResources;

/**
 * A speaker's Alexa settings (the device given through setDeviceItem before the start): signed in,
 * the sign-out page; not signed in, the ready page that signs in.
 */
public class AlexaSettingsActivity extends FragmentActivity {

    /**
     * Static, so it stays set for every later start of this activity until setDeviceItem replaces
     * it.
     */
    private static DeviceItem deviceItem;

    public static void setDeviceItem(DeviceItem device) {
        deviceItem = device;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_alexa_settings);
        final DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = deviceItem;
        dataInfo.frameId = R.id.vfrag;
        // With no device there is nothing to ask, so the activity closes before the loading
        // indicator or the request starts.
        if (deviceItem == null) {
            finish();
            return;
        }
        WAApplication.appInstance.showLoading(this, true, SkinResources.getString("content_Please_wait"));
        AlexaLoginManager.requestProfile(deviceItem, new AlexaCallback() {
            @Override
            public void onLoggedIn() {
                runOnUiThread(() -> {
                    FragAmazonLogout page = new FragAmazonLogout();
                    page.setDataInfo(dataInfo);
                    show(page);
                });
            }

            @Override
            public void onProfileReceived(AlexaProfileInfo info) {
                // Handing the profile to the ready page lets its sign-in button open the login
                // page without asking the speaker for the profile again.
                runOnUiThread(() -> {
                    FragAmazonAlexaReadyInfo page = new FragAmazonAlexaReadyInfo();
                    page.setDataInfo(dataInfo);
                    page.setProfileInfo(info);
                    show(page);
                });
            }

            @Override
            public void onNotLoggedIn() {
                runOnUiThread(() -> {
                    FragAmazonAlexaReadyInfo page = new FragAmazonAlexaReadyInfo();
                    page.setDataInfo(dataInfo);
                    show(page);
                });
            }

            @Override
            public void onError(Exception e) {
                // The indicator is hidden here because show, which hides it on the other paths, is
                // not reached after an error.
                runOnUiThread(() -> {
                    WAApplication.appInstance.showLoading(AlexaSettingsActivity.this, false, null);
                    WAApplication.appInstance.showToast(AlexaSettingsActivity.this, true, SkinResources.getString("alexa_Fail"));
                    finish();
                });
            }
        });
    }

    /** On the main thread. */
    private void show(Fragment page) {
        // Every page answer ends here, so the indicator shown in onCreate is hidden whichever page
        // the speaker's state picked.
        WAApplication.appInstance.showLoading(this, false, null);
        FragmentNavigator.replaceFragment(this, R.id.vfrag, page, false);
    }
}
