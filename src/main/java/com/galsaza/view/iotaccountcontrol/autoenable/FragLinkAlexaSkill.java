/*
 * Shows a fixed link page for an Alexa skill, with no network calls. On first view creation it
 * sets the title from skillType, the hint text and the login account in the detail label, then
 * applies theme and skin. skillType starts at 0 and nothing in this class changes it, so case 0
 * picks the title. The Skip and link buttons do nothing beyond the base class, while back pops the
 * fragment.
 */
package com.galsaza.view.iotaccountcontrol.autoenable;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;

import config.ThemeColors;

public class FragLinkAlexaSkill extends FragIOTAccountLoginBase {
    private View rootView = null;
    private TextView labelTitle;
    private TextView labelHint;
    private TextView labelDetail;
    private Button linkButton;
    private int skillType = 0;

    /**
     * Text colours are applied only to labels that were found. The button is restyled only when
     * the tinted "btn_background" drawable resolves.
     */
    private void applySkin() {
        if (labelTitle != null)
            labelTitle.setTextColor(ThemeColors.textColorPrimary);
        if (labelHint != null)
            labelHint.setTextColor(ThemeColors.textColorPrimary);
        if (labelDetail != null)
            labelDetail.setTextColor(ThemeColors.textColorPrimary);

        int cs = ThemeColors.buttonGradientStart;
        int ce = ThemeColors.buttonGradientEnd;
        Drawable d = SkinResources.tintDrawable(SkinResources.getDrawable("btn_background"), SkinResources.createColorStateList(cs, ce));
        if (linkButton != null && d != null) {
            linkButton.setTextColor(ThemeColors.buttonTextColor);
            linkButton.setBackground(d);
        }
    }

    /**
     * The base theme is applied first, so the skin colours set afterwards take precedence.
     */
    private void initData() {
        applyTheme(rootView);
        applySkin();
    }

    /**
     * Only the base behaviour runs; this page neither finishes the activity nor pops itself.
     */
    @Override
    public void onMoreClick() {
        super.onMoreClick();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        if(getActivity()!=null){
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Must run after initViews, which finds linkButton.
     */
    public void setListeners() {
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the link button does nothing on this page.
            }
        });
    }

    public void initPage() {
        initData();
    }

    public void initViews() {
        labelTitle = rootView.findViewById(R.id.tv_label1);
        labelHint = rootView.findViewById(R.id.tv_label2);
        labelDetail = rootView.findViewById(R.id.tv_label3);
        linkButton = rootView.findViewById(R.id.btn_link);

        setBackVisible(rootView,true);
        setMoreVisible(rootView,true);
        setTitle(rootView, SkinResources.getString("Link alexa skill"));
        setMoreText(rootView, SkinResources.getString("Skip"));

        // Values 0 and 1 choose a title; any other value leaves the title from the layout.
        switch (skillType) {
            case 0:
                labelTitle.setText(SkinResources.getString("Zentalia Smart Home"));
                break;
            case 1:
                labelTitle.setText(SkinResources.getString("Homewerks Smart Fan"));
                break;
            default:
                break;
        }

        labelHint.setText(SkinResources.getString("Alexa can convert distance, weights, speeds, currencies, and more."));
        // The account name comes from local preferences, is wrapped in a font tag and is rendered
        // through Html.fromHtml.
        String tempStr = String.format("Please ensure your Alexa account is <font size='20px'>%s</font>", IOTLocalPreference.Companion.getLoginAccount());
        labelDetail.setText(Html.fromHtml(tempStr));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * rootView is cached, so labels are filled and listeners bound only on the first call; later
     * calls return the same view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_alexa_skill, null);
            initViews();
            setListeners();

            initPage();

            bindClickListeners(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
