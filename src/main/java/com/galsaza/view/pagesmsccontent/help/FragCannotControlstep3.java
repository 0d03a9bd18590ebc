/*
 * Third step asks whether the user has signed in to the assistant's companion app. It offers a
 * link that opens that app or, if the app is not installed, its store page. Yes swaps in step 4
 * and Skip closes the hosting activity. The prompt text and its color are set in initViews, so
 * applyTheme, called later from initStyle, leaves the prompt alone.
 */
package com.galsaza.view.pagesmsccontent.help;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

public class FragCannotControlstep3 extends FragTabBackBase {
    private TextView messageText;
    private Button yesButton;
    private TextView loginText;
    private TextView skipText;

    /**
     * Asks the package manager for the companion app's launch intent, which is null when the
     * package is not installed or has no launcher entry. It returns whether an intent exists and
     * starts it only when start is true, so passing false makes it a pure check.
     */
    private boolean launchAlexaIfInstalled(boolean start) {
        Intent intent = WAApplication.appInstance.getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.amazon.dee.app");
        if (intent != null) {
            if(start){
                startActivity(intent);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens the store page for the same package with a generic view action. The system picks a
     * store app or a browser to handle the https link.
     */
    private void openPlayStore() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app"));
        startActivity(intent);
    }

    public void applyTheme() {
        skipText.setTextColor(ThemeColors.textColorPrimary);
        skipText.setText(SkinResources.getString("alexa_Skip"));
        loginText.setText(SkinResources.getString("Amazon Alexa Login"));
        loginText.setTextColor(ThemeColors.textColorPrimary);
        yesButton.setText(SkinResources.getString("Yes"));
        Drawable drawable = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.alexa_button1));
        drawable = SkinResources.tintDrawable(drawable, SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
        yesButton.setBackground(drawable);
        yesButton.setTextColor(ThemeColors.buttonTextColor);
    }
    @Override
    public void initViews() {
        skipText = (TextView) rootView.findViewById(R.id.btn_skip);
        messageText = (TextView) rootView.findViewById(R.id.vtv1);
        yesButton = (Button) rootView.findViewById(R.id.vbtn1);
        loginText = (TextView) rootView.findViewById(R.id.vbtn2);

        messageText.setTextColor(ThemeColors.titleColor);
        messageText.setText("Have you login your Amzon account in Amazon Alexa app?If not,Please go to Amazon Alexa app to login  via associate account.");
    }

    @Override
    public void bindListeners() {
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        loginText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first call only checks. The second call fetches the launch intent again and
                // starts it. When the check fails, the store page opens instead.
                if(launchAlexaIfInstalled(false)) {
                    launchAlexaIfInstalled(true);
                } else {
                    openPlayStore();
                }
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragCannotControlstep4 frag = new FragCannotControlstep4();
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
        // Built on the first call only; while rootView is set, later calls return the existing
        // tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_can_not_control_step3, null);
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
