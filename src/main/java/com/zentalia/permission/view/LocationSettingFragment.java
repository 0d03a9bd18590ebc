/*
 * Fallback screen shown after location was denied with further prompts blocked. It explains how to
 * turn location on, and its button opens this app's system details page. When the user comes back,
 * onResume rechecks. If location is now granted, it closes the host activity when storage is also
 * held, or moves on to StorageFragment when it is not.
 */
package com.zentalia.permission.view;

import android.Manifest;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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

import config.ThemeColors;

public class LocationSettingFragment extends BasePermissionFragment {

    private TextView titleView;
    private TextView detailView;
    private Button settingsButton;
    private TextView settingsHintView;
    private TextView cancelView;
    private ImageView iconView;

    /**
     * Uses the same styling as the other permission screens. Here the detail and hint text also
     * take the primary color, and the cancel color is set last.
     */
    private void applySkin(){
        LPFontUtils.getInstance().applyTextType(titleView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Title);
        LPFontUtils.getInstance().applyTextType(detailView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextType(settingsHintView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextType(settingsButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);
        LPFontUtils.getInstance().applyTextType(cancelView, LPFontUtils.LP_Enum_Text_Type.Text_Button);

        if(titleView != null){
            titleView.setTextColor(ThemeColors.textColorPrimary);
        }

        if(detailView != null){
            detailView.setTextColor(ThemeColors.textColorPrimary);
        }

        if(settingsHintView != null){
            settingsHintView.setTextColor(ThemeColors.textColorPrimary);
        }

        if(iconView != null){
            Drawable locaitonIcon = SkinResources.tintDrawable("setup_icon_location", ThemeColors.accentColor);
            if (locaitonIcon != null){
                iconView.setImageDrawable(locaitonIcon);
            }
        }

        ColorStateList hookColorList = SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd);

        Drawable btBgDrawable = SkinResources.wrapDrawable(getResources().getDrawable(R.drawable.btn_background));
        if (hookColorList != null) {
            btBgDrawable = SkinResources.tintDrawable(btBgDrawable, hookColorList);
        }
        if (btBgDrawable != null && settingsButton != null) {
            btBgDrawable.setBounds(0, 0, btBgDrawable.getMinimumWidth(), btBgDrawable.getMinimumHeight());
//            如果需要把 drawable 当做 background  则 调用 setBackground 方法.
//            如果需要把 drawable 放在左上右底那个 则 调用 setCompoundDrawables 方法.
            settingsButton.setBackground(btBgDrawable);
            settingsButton.setTextColor(ThemeColors.buttonTextColor);
        }

        if(cancelView != null){
            cancelView.setTextColor(ThemeColors.accentColor);
        }

    }

    /**
     * Opens the details page only while location is still missing; if it was granted meanwhile,
     * the activity closes instead. FLAG_ACTIVITY_NEW_TASK starts the settings screen as a separate
     * task.
     */
    public void openAppSettings() {
        if(getActivity() == null){
            return;
        }
        if(!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // The package scheme with this app's package name points the intent at this app's own
            // settings entry.
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }else{
                getActivity().finish();
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_settings, null);
        titleView = view.findViewById(R.id.tv_location);
        detailView = view.findViewById(R.id.tv_location_detail);
        settingsHintView = view.findViewById(R.id.tv_location_settings);
        settingsButton = view.findViewById(R.id.btn_setting);
        iconView = view.findViewById(R.id.img_location);
        cancelView = view.findViewById(R.id.tv_cancel);
        cancelView.setVisibility(View.GONE);
        // Unlike the keys used for the other views, the hint passes literal English text to
        // SkinResources.getString. The CRLF breaks split it into three numbered steps.
        // settingsHintView is used without a null check, so the layout must contain
        // tv_location_settings.
        String hintString = "1.Tap “Device settings” and choose “Permissions”\r\n" +
                "2.Turn on “Location”\r\n" +
                "3.Return to the This app";
        settingsHintView.setText(SkinResources.getString(hintString));
        if(titleView != null){
            titleView.setText(SkinResources.getString("newadddevice_Allow_location_access"));
        }
        if(detailView != null){
            String detailString = SkinResources.getString("newadddevice_Location_access_is_needed_to_setup_your_____We_won_t_collect_your_actual_location_using_GPS_");
            // String.format fills a placeholder in the fetched text with the word speaker; text
            // without a placeholder comes back unchanged, because extra arguments are ignored.
            detailView.setText(String.format(detailString, "speaker"));
        }
        if(settingsButton != null){
            settingsButton.setText(SkinResources.getString("newadddevice_Device_setup"));
        }
        if(cancelView != null){
            cancelView.setText(SkinResources.getString("adddevice_Cancel_setup"));
        }
        applySkin();
        applyBackground(view);
        settingsButton.setOnClickListener(v -> {
            openAppSettings();
        });
        cancelView.setOnClickListener(v -> {
            finishActivity();
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs each time the user returns from system settings, which is how a grant made there is
     * noticed, since no permission callback fires on that path. hasPermission returns false when
     * detached, so the finish branch is only reached while an activity is attached.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)){ //已授权
            if(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                 getActivity().finish();
            }else{
                // The storage screen replaces this one with the back stack flag false.
                showFragment(new StorageFragment(),false);
            }
        }
    }

}
