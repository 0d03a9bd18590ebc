/*
 * Pairing step, reached when the switch cannot control the fan and light. It asks the user to pair
 * the switch and the grill by holding the light button, then to say whether control now works. It
 * shares the first step's layout and build order and plays an animation found by resource name.
 * Yes returns to the set-up mode instruction in Fraghomewerkstep4, No opens the power-on check in
 * FraghomewerksPoweron, and Skip finishes the host activity.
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
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

public class Fraghomewerkstep5 extends FragBLELink3Base
{
    private GifView gifView;
    private TextView questionText, noButton, skipButton;
    private Button yesButton;

    public Fraghomewerkstep5() {
    }

    /**
     * Themes the labels and the Yes button. It must follow initViews because it uses every widget
     * field without a null check.
     */
    private void checkBluetoothAndStart() {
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

        // Once pairing succeeds, the flow rejoins the path that a Yes on Fraghomewerkstep3 would
        // have taken.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fraghomewerkstep4 frag = new Fraghomewerkstep4();
                FragmentNavigator.addFragment(getActivity(), R.id.vlink_add_frame, frag, false);
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If control still fails after pairing, the user moves on to the power-on check.
                FraghomewerksPoweron frag = new FraghomewerksPoweron();
                FragmentNavigator.addFragment(getActivity(), R.id.vlink_add_frame, frag, false);
            }
        });

    }


    @Override
    public void refreshView()
    {
        // Uses the same order as the other steps: base refresh first, then theme.
        super.refreshView();
        checkBluetoothAndStart();
    }

    @Override
    public void initViews() {
        questionText = (TextView) rootView.findViewById(R.id.vtv1);
        ImageView imageView1 = (ImageView) rootView.findViewById(R.id.vimg1);        noButton = (TextView) rootView.findViewById(R.id.vtv2);
        skipButton = (TextView) rootView.findViewById(R.id.btn_skip);
        yesButton = (Button) rootView.findViewById(R.id.vbtn1);
        gifView = (GifView) rootView.findViewById(R.id.gif);

        // Looks up the pairing animation by name; a result of 0 means this package has no such
        // drawable.
        int rid = WAApplication.appInstance.getResources().getIdentifier("steup_device_repair", "drawable", WAApplication.appInstance.getPackageName());

        if (questionText != null)
            questionText.setText("Please long press the light button for 8 seconds to pair the switch and grill first, then check again if fan and light can be controlled.");

        // Only a found id is passed to the GIF view, so a missing animation leaves the view blank
        // instead of failing.
        if (rid != 0)
            gifView.setMovieResource(rid);
    }

    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
    }

    public android.view.View onCreateView(android.view.LayoutInflater layoutinflater, android.view.ViewGroup viewgroup, android.os.Bundle bundle)
    {
        // Inflates and wires the view once; the cached root is returned afterward.
        if (rootView == null)
        {
            rootView = layoutinflater.inflate(R.layout.frag_can_not_control_step1, null);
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
