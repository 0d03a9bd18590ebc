/*
 * Screen that asks for fine location. onCreateView sets the text, hides the cancel link, wires OK
 * to requestLocationPermission and applies the theme. If location is already held, OK just closes
 * the host activity; otherwise the system dialog is shown. In onRequestPermissionsResult a grant
 * closes the activity. A denial with further prompts blocked swaps in LocationSettingFragment,
 * while a plain denial leaves this screen up for another try.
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

public class LocationFragment extends BasePermissionFragment {


    private TextView titleView;
    private TextView detailView;
    private Button nextButton;
    private TextView cancelView;
    private ImageView iconView;

    /**
     * Needs an attached activity both for the check and for finish. If location was granted
     * elsewhere meanwhile, the flow is already done, so the activity closes instead of showing a
     * dialog.
     */
    private void requestLocationPermission(){
        if(getActivity() == null){
            return;
        }
        if(hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)){ //已授权
            getActivity().finish();
            return;
        }
        // Request code 1 is passed, but the result handler below matches on the permission name
        // and never reads the code.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    /**
     * Sets fonts, theme colors, the accent-tinted location icon, and an OK background tinted from
     * the gradient start and end colors. Each color step null-checks its view, so a layout missing
     * an id leaves that view unstyled.
     */
    private void applySkin(){
        LPFontUtils.getInstance().applyTextType(titleView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Title);
        LPFontUtils.getInstance().applyTextType(detailView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextType(nextButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);
        LPFontUtils.getInstance().applyTextType(cancelView, LPFontUtils.LP_Enum_Text_Type.Text_Button);

        if(titleView != null){
            titleView.setTextColor(ThemeColors.textColorPrimary);
        }

        if(detailView != null){
            detailView.setTextColor(ThemeColors.secondaryTextColor);
        }

        if(cancelView != null){
            cancelView.setTextColor(ThemeColors.accentColor);
        }

        if(iconView != null){
            Drawable locaitonIcon = SkinResources.tintDrawable("setup_icon_location", ThemeColors.accentColor);
            if (locaitonIcon != null){
                iconView.setImageDrawable(locaitonIcon);
            }
        }

        // When no color state list comes back, the wrapped background is used untinted; a null
        // drawable skips both the background and the button text color.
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
        View view = inflater.inflate(R.layout.fragment_location, null);
        titleView = view.findViewById(R.id.tv_location);
        detailView = view.findViewById(R.id.tv_location_detail);
        nextButton = view.findViewById(R.id.btn_next);
        iconView = view.findViewById(R.id.img_location);
        cancelView = view.findViewById(R.id.tv_cancel);
        // Cancel is hidden here, so the OK button is the only on-screen control on this screen.
        cancelView.setVisibility(View.GONE);
        if(titleView != null){
            titleView.setText(SkinResources.getString("newadddevice_Allow_location_access"));
        }
        if(detailView != null){
            detailView.setText(SkinResources.getString("newadddevice_Location__This_is_for_setup_only__We_won_t_collect_your_actual_location_using_GPS_"));
        }
        if(nextButton != null){
            nextButton.setText(SkinResources.getString("devicelist_OK"));
        }
        if(cancelView != null){
            cancelView.setText(SkinResources.getString("adddevice_Cancel_setup"));
        }
        // These listeners dereference the views directly, unlike the null-checked text steps
        // above, so the layout must contain btn_next and tv_cancel.
        nextButton.setOnClickListener(v -> {
            requestLocationPermission();
        });
        cancelView.setOnClickListener(v -> {
            finishActivity();
        });
        applySkin();
        applyBackground(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Walks permissions and grantResults in parallel; only the fine-location entry is acted on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(getActivity() == null){
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int result = grantResults[i];
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                if (result == PackageManager.PERMISSION_GRANTED) { //用户已授权
                    AppLogger.log("Location", "LocationFragment:onRequestPermissionsResult: authorized");
                    // Whether or not storage is also held, a grant closes the host activity.
                    if(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        getActivity().finish();
                    }else{
                        getActivity().finish();
                    }

                } else {//用户拒绝
                    AppLogger.log("Location", "LocationFragment:onRequestPermissionsResult: denied");
                    // After a denial this returns false when the user chose not to be asked again,
                    // so a new request would show no dialog. The settings screen then replaces
                    // this one, with the back stack flag false.
                    boolean denied = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
                    if (!denied) { //勾选了不再提醒
                        showFragment(new LocationSettingFragment(), false);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() == null){
            return;
        }
        // Logs the undetermined state on every resume, and logs authorized as well when the
        // permission is now held; it never closes the activity.
        AppLogger.log("Location", "LocationFragment:onResume: notDetermined");
        if(hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)){
            AppLogger.log("Location", "LocationFragment:onResume: authorized");
        }
    }



}
