/*
 * Shows a timeout screen when the phone is not on the Wi-Fi network picked for the speaker, naming
 * that network in red and offering a button to the system Wi-Fi settings. The caller must set the
 * target network with setTargetAp, and the speaker credentials, before the view is built, since
 * initViews, the button and onResume all read targetAp. On each resume, including the return from
 * Wi-Fi settings, it reads the current SSID. Once that SSID matches the target, it moves on to
 * FragBLELink3Researching with the speaker credentials.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import com.galsaza.utils.WiFiUtils;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lp.ble.manager.ApItem;
import com.zalsabex.SkinResources;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.ColorUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeColors;

public class FragBLELink3ConnectErrorNetwork extends FragBLELink3Base {

    private View contentView = null;

    private Button nextButton;
    private TextView titleText;
    private TextView messageText;
    private ImageView failedImage;

    /**
     * Set through setTargetAp before onCreateView; its display SSID feeds both the message text
     * and the match check in onResume.
     */
    private ApItem targetAp;
    private String apPassword;
    /**
     * Handed unchanged to FragBLELink3Researching when the phone joins the target network.
     */
    private String speakerSsid;
    private String speakerPassword;


    public FragBLELink3ConnectErrorNetwork() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 1:
                        if (nextButton != null) {
                            nextButton.setEnabled(true);
                        }
                        break;
                    case 2:
                        if (nextButton != null) {
                            nextButton.setEnabled(false);
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void initViews() {

        setNextVisibleFlag(contentView, false);
        setPrevVisibleFlag(contentView, false);
        setTitleVisible(contentView, true);

        setTitle(contentView, SkinResources.getString("adddevice_Wi_Fi_Setup_Timeout").toUpperCase());

        failedImage = contentView.findViewById(R.id.img_failed);
        titleText = contentView.findViewById(R.id.tv_failed);
        messageText = contentView.findViewById(R.id.tv_message);
        nextButton = contentView.findViewById(R.id.btn_next);
        nextButton.setText(SkinResources.getString("adddevice_Next"));

        titleText.setText(SkinResources.getString("adddevice_connection_failed"));
        // The SSID is HTML-escaped before being wrapped in a red, enlarged font tag, so a name
        // such as A&B<5G shows literally instead of being read as markup by Html.fromHtml.
        String ssid = targetAp.getDisplaySSID();
        String htmlText = String.format(SkinResources.getString("adddevice_Change_the_Wi_Fi_of_your_mobile_device_to__________that_is_the_same_network_as_the_speaker_")
                ,"<font color='"+ ColorUtils.toHexColor(0xffff0000)+"'><big>"+ Html.escapeHtml(ssid) +"</big></font>");
        Spanned spanned = Html.fromHtml(htmlText);
        messageText.setText(spanned);
    }

    @Override
    public void bindListeners() {
        // Only opens Wi-Fi settings; no result is awaited, and the network change is picked up in
        // onResume when the user returns.
        nextButton.setOnClickListener(v -> {
            AppLogger.log("BLE-SETUP", "change target wifi:" + targetAp.getDisplaySSID());
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        });

    }


    @Override
    public void refreshView() {
        applyCommonStyle(contentView);
        applyThemeColors();
    }

    @Override
    public void applyFonts() {
        LPFontUtils.getInstance().applyTextType(titleText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Title);
        LPFontUtils.getInstance().applyTextType(messageText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextType(nextButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);
    }

    /**
     * Each view is null-checked, so colors are skipped for any view not yet found.
     */
    private void applyThemeColors() {
        if(failedImage != null){
            Drawable drawable = SkinResources.tintDrawable("deviceaddflow_alternateaddfail_002", ThemeColors.accentColor);
            if(drawable != null){
                failedImage.setImageDrawable(drawable);
            }
        }
        if(titleText != null){
            titleText.setTextColor(ThemeColors.titleColor);
        }
        if(messageText != null){
            messageText.setTextColor(ThemeColors.titleColor);
        }


        // The button background is the btn_background drawable tinted with the theme gradient
        // colors; if no color list comes back, the drawable stays untinted.
        ColorStateList colorStateList = SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd);
        Drawable mDrawable = SkinResources.wrapDrawable(this.getResources().getDrawable(R.drawable.btn_background));
        if (colorStateList != null) {
            mDrawable = SkinResources.tintDrawable(mDrawable, colorStateList);
        }

        if (mDrawable != null && nextButton != null) {
            // Bounds are set to the drawable's minimum size before it becomes the background.
            mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
            nextButton.setBackground(mDrawable);
            nextButton.setTextColor(ThemeColors.buttonTextColor);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The tag is replaced before the superclass onCreate runs, so it holds this step's name
        // from then on.
        tag= "FragBLELink3ConnectErrorNetwork";
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews must run before bindListeners and refreshView, because both use the views it
        // looks up.
        contentView = inflater.inflate(R.layout.frag_blelink3_connect_error_network, null);

        initViews();
        bindListeners();
        refreshView();

        setupStepListeners(contentView);
        applyFonts();

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();


        // The match is a substring test on the normalized current SSID: for a target named Home, a
        // current network named Home-5G also matches and moves on.
        String ssid = WiFiUtils.getCurrentSsid();
        String currentSsid = WAApplication.normalizeSsid(ssid);
        AppLogger.log("BLE-SETUP"," Current Network: " + currentSsid);


        if(currentSsid.contains(targetAp.getDisplaySSID())){
            FragBLELink3Researching researching = new FragBLELink3Researching();
            researching.setTarget(speakerSsid, speakerPassword);
            ((LinkDeviceAddActivity)getActivity()).showFragment(researching, true);
        }
    }


    /**
     * Stores the credentials passed on to the researching step; they must be set before the page
     * resumes.
     */
    public void setSpeakerCredentials(String speakerSsid,String speakerPassword){
        this.speakerSsid = speakerSsid;
        this.speakerPassword = speakerPassword;
    }

    /**
     * Must be called before onCreateView; the password is stored alongside the network.
     */
    public void setTargetAp(ApItem apItem, String password){
        this.targetAp = apItem;
        this.apPassword = password;
    }
}
