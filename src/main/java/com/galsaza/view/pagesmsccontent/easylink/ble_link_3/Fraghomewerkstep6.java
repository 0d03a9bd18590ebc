/*
 * Wall-switch version step in the same flow: it shows three version pictures with radio buttons
 * and a single Next button. The No label is hidden, so the only ways forward are Next, which opens
 * Fraghomewerkstep9 tagged "step6", and Skip, which finishes the host activity. onCreateView
 * inflates this step's own layout once, then runs initViews, bindListeners and refreshView in that
 * order.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

public class Fraghomewerkstep6 extends FragBLELink3Base
{
    /**
     * Pictures of the three switch versions, filled from skin drawables in initViews.
     */
    private ImageView version1Image, version2Image, version3Image;
    /**
     * The No text is still looked up and styled, even though initViews hides it.
     */
    private TextView questionText, noText, skipText;
    private Button nextButton;

    public Fraghomewerkstep6() {
    }

    /**
     * Labels the main button Next instead of Yes; otherwise it applies the same theme and tinted
     * background as the other steps.
     */
    private void checkBluetoothAndStart() {
        skipText.setTextColor(ThemeColors.textColorPrimary);
        skipText.setText(SkinResources.getString("alexa_Skip"));

        noText.setText(SkinResources.getString("No"));
        noText.setTextColor(ThemeColors.textColorPrimary);

        nextButton.setText(SkinResources.getString("Next"));

        questionText.setTextColor(ThemeColors.titleColor);

        // Tint the button background with the theme's button colors
        Drawable drawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.alexa_button1);
        drawable = SkinResources.wrapDrawable(drawable);
        drawable = SkinResources.tintDrawable(drawable, SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
        nextButton.setBackground(drawable);
        nextButton.setTextColor(ThemeColors.buttonTextColor);
    }

    /**
     * Only Skip and Next get click handlers; the hidden No text gets none.
     */
    @Override
    public void bindListeners() {
        skipText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                getActivity().finish();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler does not read the radio buttons; the step tag is the only value
                // passed to the follow-up screen.
                Fraghomewerkstep9 frag = new Fraghomewerkstep9();
                frag.setStep("step6");
                FragmentNavigator.addFragment(getActivity(), R.id.vlink_add_frame, frag, false);
            }
        });

    }


    @Override
    public void refreshView()
    {
        // Runs the base refresh first, then applies the theme.
        super.refreshView();
        checkBluetoothAndStart();
    }

    @Override
    public void initViews() {
        questionText = (TextView) rootView.findViewById(R.id.vtv1);        noText = (TextView) rootView.findViewById(R.id.vtv2);
        skipText = (TextView) rootView.findViewById(R.id.btn_skip);
        nextButton = (Button) rootView.findViewById(R.id.vbtn1);
        GifView gifView = (GifView) rootView.findViewById(R.id.gif);
        RadioButton radio1 = (RadioButton) rootView.findViewById(R.id.rb1);
        RadioButton radio2 = (RadioButton) rootView.findViewById(R.id.rb2);
        RadioButton radio3 = (RadioButton) rootView.findViewById(R.id.rb3);
        version1Image = (ImageView) rootView.findViewById(R.id.iv_version1);
        version2Image = (ImageView) rootView.findViewById(R.id.iv_version2);
        version3Image = (ImageView) rootView.findViewById(R.id.iv_version3);

        // Each picture is fetched from the skin by name, and the result goes straight to its image
        // view.
        version1Image.setImageDrawable(SkinResources.getDrawable("homwerks_control1"));
        version2Image.setImageDrawable(SkinResources.getDrawable("homwerks_control2"));
        version3Image.setImageDrawable(SkinResources.getDrawable("homwerks_control3"));

        if (questionText != null)
            questionText.setText("Please choose which the version of the wall switch.");

        // INVISIBLE keeps the No text's space in the layout, so the other widgets stay where the
        // layout places them while Next remains the only forward choice.
        noText.setVisibility(View.INVISIBLE);
    }

    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
    }

    public android.view.View onCreateView(android.view.LayoutInflater layoutinflater, android.view.ViewGroup viewgroup, android.os.Bundle bundle)
    {
        // Builds and wires the view once; later calls return the cached root.
        if (rootView == null)
        {
            rootView = layoutinflater.inflate(R.layout.frag_home_werks_step6, null);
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
