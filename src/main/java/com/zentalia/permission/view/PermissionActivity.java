/*
 * Host activity for the permission flow. onCreate picks the first screen based on which of fine
 * location and write storage are already granted, and finishes at once when nothing is left to
 * ask. Every screen goes into the shared rl_permission_container.
 */
package com.zentalia.permission.view;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zentalia.base.LPActivity;
import com.galsaza.R;
import com.galsaza.action.AppFirstTimeSessions;

public class PermissionActivity extends LPActivity {

    private void showFragmentInContainer(Fragment fragment){
        replaceFragment(fragment, R.id.rl_permission_container);
    }

    private void showPermissionFragment(){
        PermissionFragment permissionFragment = new PermissionFragment();
        showFragmentInContainer(permissionFragment);
    }

    protected void showLocationFragment(){
        LocationFragment locationFragment = new LocationFragment();
        showFragmentInContainer(locationFragment);
    }

    protected void showStorageFragment(){
        StorageFragment storagefragment = new StorageFragment();
        showFragmentInContainer(storagefragment);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        // When the connect-device flag is set, it is cleared first, so this location-only path
        // runs once per setting of the flag. Storage is not checked on this path.
        if(AppFirstTimeSessions.getConnectDevice()) {
            AppFirstTimeSessions.setConnectDevice(false);
            int locationPermission   				= ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                showLocationFragment();
            } else {
                finish();
            }
        }else{
            int storagePermission   				= ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int locationPermission   				= ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            // Otherwise the four grant combinations map to screens: neither goes to the combined
            // screen, storage only to the location screen, location only to the storage screen,
            // and both to finish.
            if((storagePermission != PackageManager.PERMISSION_GRANTED) && (locationPermission != PackageManager.PERMISSION_GRANTED)){
                showPermissionFragment();
            }else if((storagePermission == PackageManager.PERMISSION_GRANTED) && (locationPermission != PackageManager.PERMISSION_GRANTED)) {
                showLocationFragment();
            }else if((storagePermission != PackageManager.PERMISSION_GRANTED) && (locationPermission == PackageManager.PERMISSION_GRANTED)) {
                showStorageFragment();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Returns false without calling super, so the base key handling, the back key included, is
     * skipped for this activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

}
