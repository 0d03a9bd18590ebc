/*
 * Set-up mode step: it tells the user to hold the switch's microphone button until set-up mode
 * starts, then asks whether that worked. It inflates its own layout, which shows an indicator
 * image instead of a GIF. Unlike the earlier steps, both answers pass the next fragment to
 * LinkDeviceAddActivity.showFragment rather than FragmentNavigator, so the host activity must be
 * that class. Yes opens the Bluetooth search screen and No opens the feedback screen.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeColors;

public class Fraghomewerkstep4 extends FragBLELink3Base
{
    /**
     * Shows the device indicator picture taken from the skin.
     */
    private ImageView indicatorImage;
    private TextView questionText, noButton, skipButton;
    private Button yesButton;

    public Fraghomewerkstep4() {
    }


    /**
     * Sets the indicator picture only when the skin reports that the resource exists, so a skin
     * without it leaves the layout's image in place. It is called from initViews, before the
     * listeners and theming.
     */
    private void checkBluetoothAndStart() {
        if (SkinResources.hasResource("setup_icon_device_indicator")) {
            Drawable drawable = SkinResources.getDrawable("setup_icon_device_indicator");
            indicatorImage.setImageDrawable(drawable);
        }
    }

    /**
     * Applies skin labels and theme colors; refreshView calls this method, not the indicator
     * method.
     */
    private void requestBluetoothEnable() {
        skipButton.setTextColor(ThemeColors.textColorPrimary);
        skipButton.setText(SkinResources.getString("alexa_Skip"));

        noButton.setText(SkinResources.getString("No"));
        noButton.setTextColor(ThemeColors.textColorPrimary);

        yesButton.setText(SkinResources.getString("Yes"));

        questionText.setTextColor(ThemeColors.titleColor);

        // Tint the button background with the theme's button colors
        Drawable drawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.alexa_button1);
        drawable = SkinResources.wrapDrawable(drawable);
        drawable = SkinResources.tintDrawable(drawable, SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
        yesButton.setBackground(drawable);
        yesButton.setTextColor(ThemeColors.buttonTextColor);
    }

    @Override
    public void bindListeners() {
        skipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                getActivity().finish();
            }
        });

        // Yes confirms that the device is in set-up mode, which is where the Bluetooth search
        // begins.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast below only succeeds when this fragment is hosted by
                // LinkDeviceAddActivity; any other host causes a ClassCastException on click. The
                // true flag is passed to showFragment unchanged.
                FragBLELink3SearchBLE frag = new FragBLELink3SearchBLE();
                ((LinkDeviceAddActivity)getActivity()).showFragment(frag, true);
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No opens the feedback screen through the same activity method, with the same
                // host-activity requirement.
                FraghomewerksFeedback frag = new FraghomewerksFeedback();
                ((LinkDeviceAddActivity)getActivity()).showFragment(frag, true);
            }
        });

    }


    @Override
    public void refreshView()
    {
        // Runs the base refresh first, then applies the theme.
        super.refreshView();
        requestBluetoothEnable();
    }

    @Override
    public void initViews() {
        questionText = (TextView) rootView.findViewById(R.id.vtv1);
        noButton = (TextView) rootView.findViewById(R.id.vtv2);
        skipButton = (TextView) rootView.findViewById(R.id.btn_skip);
        yesButton = (Button) rootView.findViewById(R.id.vbtn1);
        indicatorImage = (ImageView) rootView.findViewById(R.id.vimg1);

        if (questionText != null)
            questionText.setText("Long press the microphone button on the wall switch for 5 seconds until hearing “Now in set-up mode” and orange light is blinking.");

        // The indicator image is set during view lookup, so it is in place before the first
        // refresh and is not set again by later refreshes.
        checkBluetoothAndStart();
    }

    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
    }

    public android.view.View onCreateView(android.view.LayoutInflater layoutinflater, android.view.ViewGroup viewgroup, android.os.Bundle bundle)
    {
        // Inflates this step's own layout once; later calls return the cached view.
        if (rootView == null)
        {
            rootView = layoutinflater.inflate(R.layout.frag_home_werks_step4, null);
            initViews();
            bindListeners();
            refreshView();
        }
        return rootView;
    }


    public void onDestroy()
    {
        super.onDestroy();
    }
}
