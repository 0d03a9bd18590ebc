/*
 * Fifth step is a second offer of the app's own account sign-in, with three text views whose
 * wording comes from the layout. Yes starts AccountLoginActivity with the same extras step 4 sends
 * and then ends the help flow. No moves to step 6, the last step, and Skip closes the hosting
 * activity. Setup happens once, on the first inflate, in the order initViews, bindListeners,
 * initStyle.
 */
package com.galsaza.view.pagesmsccontent.help;

import android.content.Intent;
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
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

public class FragCannotControlstep5 extends FragTabBackBase {
    private TextView firstText;
    private TextView secondText;
    private TextView thirdText;
    private Button yesButton;
    private TextView noText;
    private TextView skipText;

    /**
     * Gives all three text views the title color and tints the Yes button from the gradient
     * colors. Labels come from skin strings, so they follow the active skin.
     */
    public void applyTheme() {
        skipText.setTextColor(ThemeColors.textColorPrimary);
        skipText.setText(SkinResources.getString("alexa_Skip"));
        noText.setText(SkinResources.getString("No"));
        noText.setTextColor(ThemeColors.textColorPrimary);
        yesButton.setText(SkinResources.getString("Yes"));
        firstText.setTextColor(ThemeColors.titleColor);
        secondText.setTextColor(ThemeColors.titleColor);
        thirdText.setTextColor(ThemeColors.titleColor);
        Drawable drawable = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.alexa_button1));
        drawable = SkinResources.tintDrawable(drawable, SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
        yesButton.setBackground(drawable);
        yesButton.setTextColor(ThemeColors.buttonTextColor);
    }
    @Override
    public void initViews() {
        skipText = (TextView) rootView.findViewById(R.id.btn_skip);
        firstText = (TextView) rootView.findViewById(R.id.vtv1);
        secondText = (TextView) rootView.findViewById(R.id.vtv2);
        thirdText = (TextView) rootView.findViewById(R.id.vtv3);
        thirdText = (TextView) rootView.findViewById(R.id.vtv3);
        yesButton = (Button) rootView.findViewById(R.id.vbtn1);
        noText = (TextView) rootView.findViewById(R.id.vbtn2);
    }

    @Override
    public void bindListeners() {
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key strings must match what the receiving activity reads. The device is
                // whatever the application object holds as current at click time, not one captured
                // when this page opened.
                Intent intent = new Intent(getActivity(), AccountLoginActivity.class);
                intent.putExtra("IOT_FROM_LOCAL_SETTING", true);
                intent.putExtra("IOT_CURRENT_DEVICE", WAApplication.appInstance.currentDevice);
                intent.putExtra("FRAGMENT_TAG", "CONNECT TO ALEXA");
                startActivity(intent);

                // The help activity ends as soon as sign-in starts, so the flow does not stay
                // underneath it.
                getActivity().finish();
            }
        });

        noText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No leads to the contact page, which has no further step of its own.
                FragCannotControlstep6 frag = new FragCannotControlstep6();
                FragmentNavigator.replaceFragment(getActivity(), R.id.activity_container, frag, false);
            }
        });
    }

    @Override
    public void initStyle() {
        super.initStyle();
        applyTheme();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The rootView check makes setup run once; a repeated onCreateView returns the existing
        // tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_can_not_control_step5, null);
            initViews();
            bindListeners();
            initStyle();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
