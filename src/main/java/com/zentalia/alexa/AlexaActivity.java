/*
 * Hosts the Alexa screens in one container and starts either the account-switch screen or the
 * splash screen, chosen by the "ZENTALIA_ALEXA_VIEW" intent extra. Callers store the profile in
 * the static field through setProfileInfo before launching, because onCreate hands it to the
 * splash; onDestroy clears it. Child fragments reach the device through getDeviceItem, which
 * onCreate takes from the application's current device.
 */
package com.zentalia.alexa;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.zentalia.base.LPActivity;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;

public class AlexaActivity extends LPActivity {

    private String currentView = "ZENTALIA_ALEXA_LOGIN";

    private static AlexaProfileInfo profileInfo;

    private DeviceItem deviceItem;

    public static void setProfileInfo(AlexaProfileInfo profileInfo){
        AlexaActivity.profileInfo = profileInfo;
    }

    private void showFragment(Fragment frag){
        replaceFragmentWithBackStack(frag,R.id.rl_alexa_container,true,"ZENTALIA_ALEXA_VIEW");
    }

    public void closeActivity(){
        finish();
    }



    public DeviceItem getDeviceItem(){
        return deviceItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alexa);

        deviceItem = WAApplication.appInstance.currentDevice;

        // A missing extra leaves this null, which the equals check below treats as the splash
        // case.
        currentView = getIntent().getStringExtra("ZENTALIA_ALEXA_VIEW");

        // On re-creation the fragment manager restores the fragment already shown, so adding one
        // again here would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }

        if("ZENTALIA_ALEXA_SWITCH".equals(currentView)){
            AlexaSwitchAccountFragment frag = new AlexaSwitchAccountFragment();
            showFragment(frag);
        } else {
            AlexaSplashFragment splash = new AlexaSplashFragment();

            splash.setProfileInfo(profileInfo);

            showFragment(splash);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling the superclass, so no key press is consumed here.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        profileInfo = null;
    }
}
