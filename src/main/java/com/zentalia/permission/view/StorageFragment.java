/*
 * Screen asking for write storage only, built like the location screen. OK calls
 * requestStoragePermission, which closes the host activity if storage is already held and
 * otherwise shows the system dialog with request code 2. In the result a grant closes the
 * activity. A denial with further prompts blocked swaps in StorageSettingFragment, while a plain
 * denial leaves this screen up for another try.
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

import config.ThemeColors;

public class StorageFragment extends BasePermissionFragment {

    private TextView titleView;
    private TextView detailView;
    private Button nextButton;
    private TextView cancelView;
    private ImageView iconView;

    /**
     * Sets fonts, primary-colored text, the accent-tinted storage icon and the gradient-tinted OK
     * background; the cancel color is applied last.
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
            detailView.setTextColor(ThemeColors.textColorPrimary);
        }

        if(titleView != null){
            titleView.setTextColor(ThemeColors.textColorPrimary);
        }

        if(iconView != null){
            Drawable storageIcon = SkinResources.tintDrawable("setup_icon_storage", ThemeColors.accentColor);
            if (storageIcon != null){
                iconView.setImageDrawable(storageIcon);
            }
        }

        // A null color state list leaves the wrapped background untinted; a null drawable skips
        // both the background and the button text color.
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

        if(cancelView != null){
            cancelView.setTextColor(ThemeColors.accentColor);
        }

    }

    /**
     * Does nothing while detached. The early finish covers storage that was granted between
     * showing this screen and tapping OK.
     */
    public void requestStoragePermission(){
        if(getActivity() == null){
            return;
        }
        if(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){ //已授权
            getActivity().finish();
            return;
        }
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storage, null);
        iconView = view.findViewById(R.id.img_storage);
        titleView = view.findViewById(R.id.tv_storage);
        detailView = view.findViewById(R.id.tv_storage_detail);
        nextButton = view.findViewById(R.id.btn_next);
        cancelView = view.findViewById(R.id.tv_cancel);
        // Cancel is hidden, so OK is the only on-screen control. The cancel listener below is
        // still set without a null check, so the layout must contain tv_cancel.
        cancelView.setVisibility(View.GONE);
        if(titleView != null){
            titleView.setText(SkinResources.getString("newAdddevice_Allow_storage_access"));
        }
        if(detailView != null){
            detailView.setText(SkinResources.getString("newadddevice_Storage__This_is_to_playback_music_files_stored_in_your_smartphone__"));
        }
        if(nextButton != null){
            nextButton.setText(SkinResources.getString("devicelist_OK"));
        }
        if(cancelView != null){
            cancelView.setText(SkinResources.getString("adddevice_Cancel_setup"));
        }
        applySkin();
        applyBackground(view);
        nextButton.setOnClickListener(v -> {
            requestStoragePermission();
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(getActivity() == null){
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int result = grantResults[i];
            // Only the storage entry is handled; any other entries in the arrays are ignored.
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                if(result == PackageManager.PERMISSION_GRANTED){ //用户已授权
                    getActivity().finish();
                }else{//用户拒绝
                    // After a denial this returns false when the user chose not to be asked again,
                    // so a new request would show no dialog. The settings screen then replaces
                    // this one, with the back stack flag false.
                    boolean denied = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if(!denied){ //勾选了不再提醒
                        showFragment(new StorageSettingFragment(), false);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Unlike the settings screens, no recheck happens on resume, so a grant made elsewhere is
        // only noticed when OK is tapped.
        super.onResume();

    }

}
