/*
 * Fourth step offers to go straight to the app's own account sign-in. Yes starts
 * AccountLoginActivity and ends the help flow, No moves to step 5, and Skip closes the hosting
 * activity. Views are found, wired and themed once, when onCreateView first inflates the layout.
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

public class FragCannotControlstep4 extends FragTabBackBase {
    private TextView firstText;
    private TextView secondText;
    private Button yesButton;
    private TextView noText;
    private TextView skipText;

    /**
     * Only colors and labels are set here. Both text views keep the wording from the layout and
     * get the title color.
     */
    public void applyTheme() {
        skipText.setTextColor(ThemeColors.textColorPrimary);
        skipText.setText(SkinResources.getString("alexa_Skip"));
        noText.setText(SkinResources.getString("No"));
        noText.setTextColor(ThemeColors.textColorPrimary);
        yesButton.setText(SkinResources.getString("Yes"));
        firstText.setTextColor(ThemeColors.titleColor);
        secondText.setTextColor(ThemeColors.titleColor);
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
                // The extras mark the launch as coming from local settings, pass the app's current
                // device and name the screen to show. The receiving activity can read them only
                // under these exact key strings.
                Intent intent = new Intent(getActivity(), AccountLoginActivity.class);
                intent.putExtra("IOT_FROM_LOCAL_SETTING", true);
                intent.putExtra("IOT_CURRENT_DEVICE", WAApplication.appInstance.currentDevice);
                intent.putExtra("FRAGMENT_TAG", "CONNECT TO ALEXA");
                startActivity(intent);

                // Finishing right after startActivity removes the help flow from behind the new
                // screen, so Back from sign-in does not return to this step.
                getActivity().finish();
            }
        });

        noText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No replaces this page in the shared container rather than adding on top of it.
                FragCannotControlstep5 frag = new FragCannotControlstep5();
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
        // Setup runs once per instance while rootView is null; later calls hand back the same view
        // with its listeners already set.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_can_not_control_step4, null);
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
