/*
 * Shows one yes/no question in a guided wall-switch setup and sends the answer to the next screen.
 * onCreateView inflates the layout once, then runs initViews to find the widgets and fill in the
 * question, bindListeners to attach the click handlers, and refreshView to apply skin strings and
 * theme colors. That order matters because the later two methods use the fields that initViews
 * sets. Yes opens Fraghomewerkstep2, No opens Fraghomewerkstep9 tagged "step1", and Skip closes
 * the host activity.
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

public class Fraghomewerkstep1 extends FragBLELink3Base
{
    private GifView gifView;
    private TextView questionText, noButton, skipButton;
    private Button yesButton;

    public Fraghomewerkstep1() {
    }

    /**
     * Applies skin strings and theme colors to the labels and gives the Yes button a tinted
     * background. It only restyles views and must run after initViews, since every field it
     * touches is null before then.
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
                // Skip leaves the whole flow by finishing the host activity, not by going back one
                // screen.
                getActivity().finish();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fraghomewerkstep2 frag = new Fraghomewerkstep2();
                FragmentNavigator.addFragment(getActivity(), R.id.vlink_add_frame, frag, false);
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Fraghomewerkstep9 frag = new Fraghomewerkstep9();
                // The step tag tells the shared follow-up screen which question led to it;
                // Fraghomewerkstep6 sends "step6" to the same class.
                frag.setStep("step1");
                FragmentNavigator.addFragment(getActivity(), R.id.vlink_add_frame, frag, false);
            }
        });

    }


    @Override
    public void refreshView()
    {
        // The base refresh runs first, so the theme applied below is the last styling the widgets
        // receive.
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

        // Only the question text is null-checked; the other widgets are used as if the layout
        // always contains them.
        if (questionText != null)
            questionText.setText("Is your product model 7148-01-AX?");

        // The GIF view gets a static skin drawable as its background; when the skin has none, the
        // layout's default stays.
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
        // The view hierarchy is built and wired only on the first call. Later calls, such as when
        // the fragment returns from the back stack, return the cached root without re-binding
        // listeners or re-theming.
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
