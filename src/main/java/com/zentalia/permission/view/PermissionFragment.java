/*
 * Combined screen asking for fine location and write storage together. Next calls
 * requestMissingPermissions, which requests only what is still missing under request code 3 and
 * closes the host activity when both are already held. Once at least one result arrives,
 * onRequestPermissionsResult closes the activity on every path: at once on the first denial, or
 * after logging each grant. No settings fallback is offered from this screen.
 */
package com.zentalia.permission.view;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalsabex.SkinResources;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;

import config.ThemeColors;

public class PermissionFragment extends BasePermissionFragment {

    private TextView titleView;
    private TextView locationView;
    private TextView storageView;
    private Button nextButton;
    private ImageView locationIconView;
    private ImageView storageIconView;

    /**
     * Builds the request from the two current grants. For example, with storage held and location
     * missing, only ACCESS_FINE_LOCATION is requested; with both missing, both go into one system
     * dialog with location first.
     */
    private void requestMissingPermissions(){
        boolean locationPermission = hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean storagePermission = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if((!storagePermission) &&(!locationPermission)){
            AppLogger.log("Location", "PermissionFragment:next:checkSelfPermission1: notDetermined");
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        }else if((storagePermission) &&(!locationPermission)){
            AppLogger.log("Location", "PermissionFragment:next:checkSelfPermission2: notDetermined");
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3);
        }else if((!storagePermission) &&(locationPermission)){
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        }else{
            // Both are already granted, so there is nothing to ask. If the fragment were detached,
            // hasPermission would have returned false for both, so this branch is only reached
            // while an activity is attached.
            getActivity().finish();
        }
    }

    /**
     * Tints both small icons with the accent color and the Next background from the gradient
     * colors; every text view gets the primary color.
     */
    private void applySkin(){
        LPFontUtils.getInstance().applyTextType(titleView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Title);
        LPFontUtils.getInstance().applyTextType(locationView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextType(storageView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextType(nextButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);

        if(titleView != null){
            titleView.setTextColor(ThemeColors.textColorPrimary);
        }

        if(locationView != null){
            locationView.setTextColor(ThemeColors.textColorPrimary);
        }

        if(storageView != null){
            storageView.setTextColor(ThemeColors.textColorPrimary);
        }

        if(locationIconView != null){
            Drawable locaitonIcon = SkinResources.tintDrawable("setup_icon_location_s", ThemeColors.accentColor);
            if (locaitonIcon != null){
                locationIconView.setImageDrawable(locaitonIcon);
            }
        }

        if(storageIconView != null){
            Drawable storageIcon = SkinResources.tintDrawable("setup_icon_storage_s", ThemeColors.accentColor);
            if (storageIcon != null){
                storageIconView.setImageDrawable(storageIcon);
            }
        }

        ColorStateList hookColorList = SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd);

        Drawable btBgDrawable = SkinResources.wrapDrawable(getResources().getDrawable(R.drawable.btn_background));
        if (hookColorList != null) {
            btBgDrawable = SkinResources.tintDrawable(btBgDrawable, hookColorList);
        }
        if (btBgDrawable != null && nextButton != null) {
            btBgDrawable.setBounds(0, 0, btBgDrawable.getMinimumWidth(), btBgDrawable.getMinimumHeight());
//            如果需要把 drawable 当做 background  则 调用 setBackground 方法.
//            如果需要把 drawable 放在左上右底那个 则 调用 setCompoundDrawables 方法.
            nextButton.setBackground(btBgDrawable);
            nextButton.setTextColor(ThemeColors.buttonTextColor);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission, null);
        titleView = view.findViewById(R.id.tv_hint_title);
        locationView = view.findViewById(R.id.tv_location);
        storageView = view.findViewById(R.id.tv_storage);
        nextButton = view.findViewById(R.id.btn_next);
        locationIconView = view.findViewById(R.id.img_location);
        storageIconView = view.findViewById(R.id.img_storage);
        if(titleView != null){
            titleView.setText(SkinResources.getString("newadddevice_Allow_this_app_to_access"));
        }
        if(locationView != null){
            locationView.setText(SkinResources.getString("newadddevice_Location__This_is_for_setup_only__We_won_t_collect_your_actual_location_using_GPS_"));
        }
        if(storageView != null){
            storageView.setText(SkinResources.getString("newadddevice_Storage__This_is_to_playback_music_files_stored_in_your_smartphone__"));
        }
        if(nextButton != null){
            nextButton.setText(SkinResources.getString("adddevice_Next"));
        }
        applySkin();
        applyBackground(view);
        // The listener dereferences nextButton directly, so the layout must provide btn_next even
        // though the text setup above tolerates its absence.
        nextButton.setOnClickListener(v -> {
            requestMissingPermissions();
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(getActivity() == null){
            return;
        }
        // Android delivers empty arrays when a request is interrupted; returning here keeps the
        // screen up for another tap on Next.
        if(permissions == null || permissions.length <= 0){
            return;
        }
        // Walks permissions and grantResults in parallel. A denial of either permission closes the
        // activity at once, with no settings fallback. For example, location granted but storage
        // denied logs authorized for the location entry, then finishes on the storage entry.
        for(int i = 0; i < permissions.length; ++i) {
            String permission = permissions[i];
            int result = grantResults[i];
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission) && result != PackageManager.PERMISSION_GRANTED) { //用户已拒绝
                    AppLogger.log("Location", "PermissionFragment:onRequestPermissionsResult: denied");
                    getActivity().finish();
                    return;
            }
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && result != PackageManager.PERMISSION_GRANTED) { //用户已拒绝
                getActivity().finish();
                return;
            }
            AppLogger.log("Location", "PermissionFragment:onRequestPermissionsResult: authorized");

        }
        // Reached only when no entry was denied, so each requested permission was granted and the
        // flow ends.
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();

    }


}
