/*
 * Shows the result of a successful skill link: the skill name, an optional device-naming line and
 * the skill's example phrases, each quoted on its own line. setSkillInfo must be called before the
 * view is first created, because bindViews dereferences skillInfo to build the title. When
 * device-type text is enabled it also reads dataInfo.deviceItem, so setDataInfo is needed too. The
 * button opens FragLinkAlexaSkillCongratulations with the same DataInfo. The title bar's Skip
 * action finishes the activity, and back pops this fragment.
 */
package com.galsaza.view.iotaccountcontrol.autoenable;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.model.DeviceProperty;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;

import config.AppConfig;
import config.ThemeColors;

public class FragLinkAlexaSkillSuccess extends FragIOTAccountLoginBase
{
    private LPIoTSkillInfo skillInfo;
    private View rootView = null;
    DataInfo dataInfo = null;

    private ImageView iconView;
    private TextView titleLabel;
    private TextView messageLabel;
    private Button linkButton;
    private LinearLayout hintLayout;

    /**
     * Colours the two labels and gives the link button a gradient-tinted "btn_background". Views
     * are null-checked, and the button keeps its layout background if the drawable is missing.
     */
    private void applyTheme(){
        if(titleLabel!=null) titleLabel.setTextColor(ThemeColors.textColorPrimary);
        if(messageLabel!=null) messageLabel.setTextColor(ThemeColors.textColorPrimary);

        int startColor = ThemeColors.buttonGradientStart;
        int endColor = ThemeColors.buttonGradientEnd;
        Drawable shapedr1 = SkinResources.getDrawable("btn_background");
        Drawable drawable1 = SkinResources.tintDrawable(shapedr1,
                SkinResources.createColorStateList(startColor, endColor));
        if (linkButton != null && drawable1 != null) {
            linkButton.setTextColor(ThemeColors.buttonTextColor);
            linkButton.setBackground(drawable1);
        }
    }

    /**
     * Applies the base theme to the root view, then this screen's colours, then tints the success
     * icon with ThemeColors.iconColor when that drawable exists.
     */
    private void applyStyles() {
        applyTheme(rootView);
        applyTheme();
        if(iconView!=null){
            Drawable dr = SkinResources.tintDrawable("deviceaddflow_alternateaddsucess_001_2", ThemeColors.iconColor);
            if(dr!=null) iconView.setImageDrawable(dr);
        }
    }

    private void setHintVisible(boolean v1){
        if(hintLayout == null) return;
        if(v1)  hintLayout.setVisibility(View.GONE);
        else  hintLayout.setVisibility(View.VISIBLE);
    }

    /**
     * bindViews relabels the title bar's "more" slot as "Skip", so this click ends the whole
     * activity after the base handling.
     */
    @Override
    public void onMoreClick() {
        super.onMoreClick();
        if(getActivity()!=null) getActivity().finish();
    }

    /**
     * Back removes only this fragment from the activity's back stack instead of closing the
     * activity.
     */
    @Override
    public void onBackClick() {
        super.onBackClick();
        if(getActivity()!=null) getActivity().getSupportFragmentManager().popBackStack();
    }

    public void bindListeners() {
        // Each click builds a new congratulations fragment and passes on the same DataInfo
        // reference. The host must be an AccountLoginActivity.
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FragLinkAlexaSkillCongratulations frag = new FragLinkAlexaSkillCongratulations();
                frag.setDataInfo(dataInfo);
                ((AccountLoginActivity) getActivity()).showFragment(frag, true);
            }
        });
    }

    public void initSkin() {
        applyStyles();
    }

    public void bindViews() {
        iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
        titleLabel = (TextView) rootView.findViewById(R.id.tv_label1);
        messageLabel = (TextView) rootView.findViewById(R.id.tv_label2);
        linkButton = (Button) rootView.findViewById(R.id.btn_link);
        hintLayout = (LinearLayout) rootView.findViewById(R.id.tv_layout2);

        setBackVisible(rootView,false);
        setMoreVisible(rootView, true);
        setTitle(rootView, SkinResources.getString("Link alexa skill"));
        setMoreText(rootView, SkinResources.getString("Skip"));
        setMoreTextColor(rootView, SkinResources.createColorStateList(ThemeColors.textColorPrimary,ThemeColors.moreTextColorPressed));
        setMoreBackground(rootView,(Drawable) null);

        // The skill name is wrapped in literal double quotes and placed on its own line above the
        // localized "linked successfully" text.
        titleLabel.setText("\""+skillInfo.skillName+"\"\n"+SkinResources.getString("linked successfully"));

        // Example: with example phrases "turn on;turn off" and device-type text off, the message
        // starts with two newlines. It then holds "turn on" and "turn off", each in quotes and
        // each followed by a newline.
        StringBuffer sbf = new StringBuffer();
        if(AppConfig.showDeviceTypeText) {
            sbf.append(String.format("If your device named as %s, You can say:", DeviceProperty.DeviceCapability.isMirror(dataInfo.deviceItem.project) ? "MIRROR" : "BATHROOM"));
        }
        sbf.append("\n\n");
        // Only the first entry of skillAlexaTalks is used, and its phrases are split on ";". A
        // null or empty list adds nothing after the two blank lines.
        if(skillInfo!=null && skillInfo.skillAlexaTalks!=null && skillInfo.skillAlexaTalks.size()>0){
            String examplePhrases = skillInfo.skillAlexaTalks.get(0).examplePhrases;
            String[] tstrs = examplePhrases.split(";");
            for(int i=0;i<tstrs.length;i++){
                sbf.append("\""+tstrs[i]+"\"");
                sbf.append("\n");
            }
        }
        messageLabel.setText(sbf.toString());
        linkButton.setText(SkinResources.getString("Done"));
    }

    public void setDataInfo(DataInfo dataInfo){
        this.dataInfo = dataInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is reused, so views, listeners and skin are set up once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_alexa_skill_success, null);
            bindViews();
            bindListeners();
            initSkin();
            bindClickListeners(rootView);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the hint layout's visibility is reset each time the screen
        // comes back to the foreground.
        setHintVisible(false);
    }

    public void setSkillInfo(LPIoTSkillInfo skillInfo) {
        this.skillInfo = skillInfo;
    }
}
