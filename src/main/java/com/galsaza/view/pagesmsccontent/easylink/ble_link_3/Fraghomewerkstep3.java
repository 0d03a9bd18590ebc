/*
 * Third question in the flow: whether the wall switch can control the fan and the light. It uses
 * the same build sequence and layout as the first two steps, with the static skin background on
 * the GIF view. Yes goes to the set-up mode instruction in Fraghomewerkstep4, No goes to the
 * pairing instruction in Fraghomewerkstep5, and Skip finishes the host activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

public class Fraghomewerkstep3 extends FragBLELink3Base
{
    private GifView gifView;
    private TextView questionText, noButton, skipButton;
    private Button yesButton;

    public Fraghomewerkstep3() {
    }

    /**
     * Styles the labels and the Yes button from the current theme. It reads only the fields set in
     * initViews and leaves navigation untouched.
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

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes means the switch already controls the devices, so the flow moves straight on
                // to the set-up mode instruction.
                Fraghomewerkstep4 frag = new Fraghomewerkstep4();
                FragmentNavigator.addFragment(getActivity(), R.id.vlink_add_frame, frag, false);
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No leads to the pairing instruction, whose own Yes leads back to
                // Fraghomewerkstep4. If pairing works, both answers reach the same step.
                Fraghomewerkstep5 frag = new Fraghomewerkstep5();
                FragmentNavigator.addFragment(getActivity(), R.id.vlink_add_frame, frag, false);
            }
        });

    }


    @Override
    public void refreshView()
    {
        // Theming after the base refresh lets these colors override anything the base refresh
        // sets.
        super.refreshView();
        checkBluetoothAndStart();
    }

    @Override
    public void initViews() {
        questionText = (TextView) rootView.findViewById(R.id.vtv1);
        noButton = (TextView) rootView.findViewById(R.id.vtv2);
        skipButton = (TextView) rootView.findViewById(R.id.btn_skip);
        yesButton = (Button) rootView.findViewById(R.id.vbtn1);
        gifView = (GifView) rootView.findViewById(R.id.gif);

        // The prompt is a fixed English string, while the button labels come from skin strings, so
        // only the buttons follow the skin's text.
        if (questionText != null)
            questionText.setText("Can your wall switch can control the fan and light?");

        // Keeps the layout's own background when the skin does not provide this drawable.
        Drawable drawable = SkinResources.getDrawable("deviceaddflow_wpstips_001");
        if (drawable != null)
            gifView.setBackground(drawable);
    }

    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
    }

    public android.view.View onCreateView(android.view.LayoutInflater layoutinflater, android.view.ViewGroup viewgroup, android.os.Bundle bundle)
    {
        // Builds and wires the view only when no root exists yet; a second call returns the same
        // root untouched.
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
