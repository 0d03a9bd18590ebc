/*
 * First step of a help flow for a device that did not respond to a spoken request. It asks whether
 * the request turned the device on and routes the answer. The wording, and whether the animation
 * shows, depend on the device model held by the shared link helper. Yes swaps in step 2, No swaps
 * in step 3, and Skip closes the hosting activity. initStyle calls applyTheme, which reads the
 * view fields that initViews fills.
 */
package com.galsaza.view.pagesmsccontent.help;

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
import com.galsaza.model.DeviceProperty;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.FragBLELink3Base;

import config.ThemeColors;

public class FragCannotControlstep1 extends FragTabBackBase {
    private TextView instructionText;
    private Button yesButton;
    private TextView noText;
    private GifView gifView;
    private TextView skipText;

    /**
     * Sets labels from skin strings and colors from ThemeColors. The button background is the same
     * base drawable, wrapped and then tinted with a color state list built from the two gradient
     * colors.
     */
    public void applyTheme() {
        skipText.setTextColor(ThemeColors.textColorPrimary);
        skipText.setText(SkinResources.getString("alexa_Skip"));
        noText.setText(SkinResources.getString("No"));
        noText.setTextColor(ThemeColors.textColorPrimary);
        yesButton.setText(SkinResources.getString("Yes"));
        instructionText.setTextColor(ThemeColors.titleColor);
        Drawable drawable = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.alexa_button1));
        drawable = SkinResources.tintDrawable(drawable, SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
        yesButton.setBackground(drawable);
        yesButton.setTextColor(ThemeColors.buttonTextColor);
    }
    @Override
    public void initViews() {
        // These fields are read by applyTheme and the listeners, so initViews must run before
        // bindListeners and initStyle.
        instructionText = (TextView) rootView.findViewById(R.id.vtv1);
        noText = (TextView) rootView.findViewById(R.id.vtv2);
        skipText = (TextView) rootView.findViewById(R.id.btn_skip);
        yesButton = (Button) rootView.findViewById(R.id.vbtn1);
        gifView = (GifView) rootView.findViewById(R.id.gif);
        // getIdentifier finds the drawable by name at run time and gives 0 when the package has no
        // such resource; the check further down relies on that 0.
        int type = WAApplication.appInstance.getResources().getIdentifier("amazon_alexa_001", "drawable", WAApplication.appInstance.getPackageName());
        String message;
        // A light-only model gets the light wording and hides the animation view. Every other
        // model, including any that isLightOnly does not match, gets the fan wording.
        if(DeviceProperty.ProjectType.isLightOnly(FragBLELink3Base.linkHelper.deviceModel)) {
            message = String.format("Please say “Alexa, turn on DEVICE %s”, can %s be turned on?", "light", "light");
            gifView.setVisibility(View.GONE);
        } else {
            message = String.format("Please say “Alexa, turn on DEVICE %s”, can %s be turned on?", "fan", "fan");
        }
        if(instructionText != null) {
            instructionText.setText(message);
        }
        // With a nonzero id the animation plays from that resource. With 0, a skin drawable is set
        // as a static background instead, and the view stays blank if the skin has none. This runs
        // even when the view was hidden above.
        if(type != 0) {
            gifView.setMovieResource(type);
        } else {
            Drawable drawable = SkinResources.getDrawable("sourcemanage_alexa_success_01");
            if(drawable != null) {
                gifView.setBackground(drawable);
            }
        }

    }

    @Override
    public void bindListeners() {
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Both answers swap the page in the shared container through replaceFragment instead of
        // stacking it on top.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragCannotControlstep2 frag = new FragCannotControlstep2();
                FragmentNavigator.replaceFragment(getActivity(), R.id.activity_container, frag, false);
            }
        });

        noText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragCannotControlstep3 frag = new FragCannotControlstep3();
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
        // While rootView is non-null, later calls return the same tree, so fields and listeners
        // are not rebuilt. Inflating with a null parent means the layout root's layout parameters
        // are not resolved against the container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_can_not_control_step1, null);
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
