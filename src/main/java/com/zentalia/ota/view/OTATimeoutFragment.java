/*
 * Shows a fixed unknown-error screen, which OTAFragment opens for failure states it does not route
 * to OTAFailedFragment. It has one Next button that calls proceedToNext. onCreateView binds the
 * views, fills in localised texts and then applies button styling and the background; applyStyle
 * relies on the fields set before it is called.
 */
package com.zentalia.ota.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.font.LPFontUtils;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;

import config.ThemeColors;

/**
 * 升级异常页面
 */
public class OTATimeoutFragment extends BaseOTAFragment {

    private View headerView;
    private TextView errorText;
    private TextView errorHintText;
    private Button nextButton;

    /**
     * 应用界面皮肤，设置颜色，背景等
     */
    private void applyStyle() {
        LPFontUtils.getInstance().applyTextType(errorText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Title);
        LPFontUtils.getInstance().applyTextType(errorHintText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextType(nextButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);

        headerView.setBackgroundColor(ThemeColors.headerBgColor);
        // The button background is wrapped and tinted with a colour state list built from the two
        // gradient colours; if no list is built, the untinted drawable is used.
        ColorStateList btnTextColorStateList = SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd);
        Drawable normalBackgroudDrawable = SkinResources.wrapDrawable(WAApplication.resourcesHolder.getDrawable(R.drawable.btn_background));
        if (btnTextColorStateList != null) normalBackgroudDrawable = SkinResources.tintDrawable(normalBackgroudDrawable, btnTextColorStateList);
        if (normalBackgroudDrawable != null) {
            // Bounds are set to the drawable's minimum size before it becomes the button
            // background.
            normalBackgroudDrawable.setBounds(0, 0, normalBackgroudDrawable.getMinimumWidth(), normalBackgroudDrawable.getMinimumHeight());
            nextButton.setBackground(normalBackgroudDrawable);
            nextButton.setTextColor(ThemeColors.buttonTextColor);
        }
    }

    /**
     * 点击Next按钮进入下一步
     */
    private void onNextClick() {
        proceedToNext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ota_timeout, null);

        //header view
        setHeaderTitle(view, SkinResources.getString("devicelist_Device_update"));
        headerView = view.findViewById(R.id.vheader);

        ImageView errorImage = (ImageView) view.findViewById(R.id.img_error);
        errorText = (TextView) view.findViewById(R.id.tv_error);
        errorHintText = (TextView) view.findViewById(R.id.tv_error_hint);

        nextButton = (Button) view.findViewById(R.id.btn_next);
        // The click goes through onNextClick to proceedToNext, the same step a successful upgrade
        // takes after its delay.
        nextButton.setOnClickListener((v)->{
            onNextClick();
        });

        // These texts are null-checked, but applyStyle and the listener above use the same views
        // directly, so the layout must contain them.
        if (errorText != null) errorText.setText(SkinResources.getString("newadddevice_Unknown_error"));
        // The hint is a format string whose placeholder is filled with the title_dev_add string,
        // the same name used in the success message.
        if (errorHintText != null)
            errorHintText.setText(String.format(SkinResources.getString("newadddevice_An_unknown_error_has_occurred__Restart_the____and_try_again_")
            , SkinResources.getString("title_dev_add")));
        if (nextButton != null) nextButton.setText(SkinResources.getString("adddevice_Next"));

        applyStyle();
        applyBackground(view);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming only logs; onPause adds nothing to the base behaviour.
        AppLogger.info("FIRMWARE-UPDATE", "ota timeout onResume.");
    }
}
