/*
 * Shows a prompt whose one action opens the system settings page for this app, and closes the
 * permission screen as soon as storage write access is found granted on return.
 */
package com.zentalia.permission.view;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsaza.R;
import com.zalsabex.SkinResources;

/**
 * Shown after storage is permanently denied: sends the user to the system app-details page and
 * closes the permission screen once storage has been granted there.
 */
public class StorageSettingFragment extends BasePermissionFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the location-settings layout, with its texts replaced.
        View view = inflater.inflate(R.layout.fragment_location_settings, null);
        ((TextView) view.findViewById(R.id.tv_location)).setText(SkinResources.getString("newadddevice_Allow_storage_access"));
        // Cancel is hidden, so the settings button is the page's only action.
        view.findViewById(R.id.tv_cancel).setVisibility(View.GONE);
        Button settingsButton = view.findViewById(R.id.btn_setting);
        settingsButton.setText(SkinResources.getString("newadddevice_Device_setup"));
        // The package URI of this app makes the settings action open its details page, and the
        // flag starts that page as a new task.
        settingsButton.setOnClickListener(v -> startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.fromParts("package", getActivity().getPackageName(), null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so returning from settings with the permission granted closes
        // the screen; without it the page stays.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            finishActivity();
        }
    }
}
