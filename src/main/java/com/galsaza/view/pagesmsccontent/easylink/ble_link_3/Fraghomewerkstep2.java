/*
 * Second question in the same setup flow: whether the wall switch's back-lit light behaves as
 * described. It reuses the first step's layout and the same build order in onCreateView:
 * initViews, then bindListeners, then refreshView. Yes advances to Fraghomewerkstep3, No sends the
 * user to FraghomewerksCheckWiring, and Skip finishes the host activity. Unlike the first step,
 * the picture is an animation looked up by resource name rather than a skin background.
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

public class Fraghomewerkstep2 extends FragBLELink3Base
{


    private GifView gifView;
    private TextView questionText, noButton, skipButton;
    private Button yesButton;

    public Fraghomewerkstep2() {
    }


    /**
     * Sets skin labels and theme colors. It then builds the Yes button background by wrapping the
     * button drawable and tinting it with a color state list made from the two theme gradient
     * colors.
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

    /**
     * The handlers keep no state of their own. Each click builds a new target fragment and hands
     * it to FragmentNavigator together with the host screen's container frame.
     */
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
                Fraghomewerkstep3 frag = new Fraghomewerkstep3();
                FragmentNavigator.addFragment(getActivity(), R.id.vlink_add_frame, frag, false);
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A No answer leaves the numbered sequence for the wiring check screen instead of
                // moving to a later step.
                FraghomewerksCheckWiring frag = new FraghomewerksCheckWiring();
                FragmentNavigator.addFragment(getActivity(), R.id.vlink_add_frame, frag, false);
            }
        });

    }


    @Override
    public void refreshView()
    {
        // Runs the base refresh before theming, in the same order as the other steps.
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

        // getIdentifier resolves the animation by name at run time and returns 0 when the package
        // has no drawable of that name. A missing asset therefore disables the animation rather
        // than breaking the build.
        int rid = WAApplication.appInstance.getResources().getIdentifier("steup_device_back_lit", "drawable", WAApplication.appInstance.getPackageName());

        if (questionText != null)
            questionText.setText("Is the back-lit light on the wall switch is on? When pressing light button, is the back-lit light off?");

        // A zero id means the drawable was not found; the GIF view is then skipped and keeps no
        // movie.
        if (rid != 0)
            gifView.setMovieResource(rid);
    }

    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
    }

    public android.view.View onCreateView(LayoutInflater layoutinflater, android.view.ViewGroup viewgroup, android.os.Bundle bundle)
    {
        // Inflation and wiring happen once per fragment instance, and the cached rootView is
        // returned on every later call.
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
