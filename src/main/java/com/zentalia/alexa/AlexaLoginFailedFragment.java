/*
 * Shows a sign-in timeout message for the current speaker, with two ways out. Back pops to a named
 * back-stack entry. The second button returns to the Alexa home on the UI thread. The view tree is
 * inflated and styled once in onCreateView and cached in the inherited rootView. The speaker name
 * is filled in separately in onResume, read from the hosting AlexaActivity.
 */
package com.zentalia.alexa;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

import config.ThemeColors;

/**
 * Shown after Amazon sign-in times out. Back returns to the Zentalia Alexa view, and the second
 * button leaves sign-in by going to the Alexa home.
 */
public class AlexaLoginFailedFragment extends BaseAlexaFragment {

    /**
     * Both labels take the theme title colour, and deviceNameView stays empty until onResume finds
     * a device item.
     */
    private TextView failedView, deviceNameView;
    /**
     * retryButton carries the Skip label and leaves sign-in; it does not retry anything.
     */
    private Button backButton, retryButton;


    private void showZentaliaView(){
        // The back-stack name is a plain string, so it must be spelled exactly as wherever that
        // entry is named; a mismatch is not caught at compile time.
        popBackStackTo("ZENTALIA_ALEXA_VIEW");
    }



    private void skipLogin(){
        // getActivity() is null once the fragment is detached, so this may only run while
        // attached; the navigation itself is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                returnToAlexaHome();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and styling happen only on the first call; later calls return the same cached
        // view with its text, colours and listeners intact.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_alexa_login_failed, null);

            backButton = (Button)rootView.findViewById(R.id.btn_back);
            retryButton = (Button)rootView.findViewById(R.id.btn_retry);


            failedView = (TextView)rootView.findViewById(R.id.tv_failed);
            deviceNameView = (TextView)rootView.findViewById(R.id.tv_device_name);

            ImageView imageView = (ImageView) rootView.findViewById(R.id.img_failed);


            failedView.setText(SkinResources.getString("alexa_Amazon_login_timeout"));


            backButton.setText(SkinResources.getString("alexa_Back"));
            retryButton.setText(SkinResources.getString("alexa_Skip"));

            backButton.setOnClickListener(v -> showZentaliaView());
            retryButton.setOnClickListener(v -> skipLogin());

            failedView.setTextColor(ThemeColors.titleColor);
            deviceNameView.setTextColor(ThemeColors.titleColor);
            LPFontUtils.getInstance().applyTextType(failedView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
            LPFontUtils.getInstance().applyTextType(deviceNameView, LPFontUtils.LP_Enum_Text_Type.Text_Title);
            LPFontUtils.getInstance().applyTextType(backButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);
            LPFontUtils.getInstance().applyTextType(retryButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);

            // Back gets the alexa_button1 shape, wrapped and then tinted with a colour state list
            // built from the two button gradient colours; if tinting yields null, the layout's own
            // background stays.
            Drawable drawable1 = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.alexa_button1));
            Drawable drawable = SkinResources.tintDrawable(drawable1, SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
            if(drawable!=null){
                backButton.setBackground(drawable);
            }
            backButton.setTextColor(ThemeColors.buttonTextColor);


            // The second button keeps title-coloured text on a background tinted from the skin
            // drawable named alexa_button2.
            retryButton.setTextColor(ThemeColors.titleColor);
            Drawable drawable2 = SkinResources.tintDrawable("alexa_button2", ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd);
            if(drawable2!=null){
                retryButton.setBackground(drawable2);
            }

            applyBackground(rootView);

        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any missing link (no activity, a host other than AlexaActivity, or no device item)
        // leaves the name as it was, without error.
        if (getActivity() == null) {
            return;
        }

        if (!(getActivity() instanceof AlexaActivity)) {
            return;
        }
        AlexaActivity myActivity = (AlexaActivity) getActivity();
        if(myActivity!=null){
            DeviceItem deviceItem = myActivity.getDeviceItem();
            if(deviceItem==null){
                return;
            }
            // Set on every resume, so a device change made while this screen was not showing
            // appears when it returns.
            deviceNameView.setText(deviceItem.getSpeakerName());

        }
    }
}
