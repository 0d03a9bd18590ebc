/*
 * Shows the Alexa link page for one skill and decides whether its button reads Link or Relink. The
 * page needs setSkillInfo and setDataInfo to be called before its view is created. On first view
 * creation it finds the views, wires the button and applies theme and skin. When dataInfo.type is
 * 0 it then looks up the member uid with the stored access token and asks for that member's state
 * for skillInfo.skillId; any other type goes straight to the unlinked layout. Each UI change from
 * these callbacks is posted to a shared Handler, and the button opens FragIOTAmazonLogin with the
 * same two objects.
 */
package com.galsaza.view.iotaccountcontrol.autoenable;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.iotaccountcontrol.IOTAccountManager;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;
import com.galsaza.view.iotaccountcontrol.util.JsonUtil;
import com.galsaza.view.iotaccountcontrol.model.callback.IoTSkillState;
import com.galsaza.view.iotaccountcontrol.model.callback.LookupMemberUidBean;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;

import config.AppConfig;
import config.ThemeColors;

public class FragIOTLinkSkill extends FragIOTAccountLoginBase {
    private View rootView = null;
    private TextView labelTitle;
    private TextView labelSubtitle;
    private TextView labelDetail;
    private Button linkButton;
    /**
     * Created when the fragment is constructed, so it posts to the looper of the constructing
     * thread. All loading and label updates from the network callbacks go through it.
     */
    private Handler handler = new Handler();
    /**
     * Set through setSkillInfo, which stores an empty LPIoTSkillInfo in place of null;
     * updateLinkState and checkSkillState read it without a null check.
     */
    LPIoTSkillInfo skillInfo = null;
    /**
     * Must be set before onCreateView, because initViews reads its type field and the linked
     * layout reads its deviceItem.
     */
    DataInfo dataInfo = null;

    /**
     * Posted instead of called directly, so the network callbacks can hide the dialog whatever
     * thread they run on.
     */
    private void hideLoading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        });
    }

    /**
     * duration is passed to showLoading as the dialog timeout; lookupMemberUid passes 30000.
     */
    private void showLoading(final int duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), duration, null);
            }
        });
    }

    /**
     * The three labels get the primary text colour. The button is restyled only when the tinted
     * "btn_background" drawable resolves; otherwise it keeps its layout style.
     */
    private void applySkin() {
        if (labelTitle != null)
            labelTitle.setTextColor(ThemeColors.textColorPrimary);
        if (labelSubtitle != null)
            labelSubtitle.setTextColor(ThemeColors.textColorPrimary);
        if (labelDetail != null)
            labelDetail.setTextColor(ThemeColors.textColorPrimary);

        int cs = ThemeColors.buttonGradientStart;
        int ce = ThemeColors.buttonGradientEnd;
        Drawable background = SkinResources.tintDrawable(SkinResources.getDrawable("btn_background"), SkinResources.createColorStateList(cs, ce));
        if (linkButton != null && background != null) {
            linkButton.setTextColor(ThemeColors.buttonTextColor);
            linkButton.setBackground(background);
        }
    }

    /**
     * The base theme is applied first, so the skin colours set afterwards take precedence.
     */
    private void refreshView() {
        applyTheme(rootView);
        applySkin();
    }

    /**
     * The more button is labelled "Skip" and closes the whole activity instead of only this page.
     */
    @Override
    public void onMoreClick() {
        super.onMoreClick();
        if (getActivity()!=null){
            getActivity().finish();
        }
    }

    /**
     * Returns to the previous page, such as the skill list, by popping this fragment off the back
     * stack.
     */
    @Override
    public void onBackClick() {
        super.onBackClick();
        if(getActivity()!=null){
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Must run after initViews has found linkButton. The login page receives the same DataInfo and
     * skill objects this page was given.
     */
    public void setLinkClickListener() {
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FragIOTAmazonLogin frag = new FragIOTAmazonLogin();
                        frag.setDataInfo(dataInfo);
                        frag.setSkillInfo(skillInfo);
                        ((AccountLoginActivity)getActivity()).showFragment(frag, true);
                    }
                });
            }
        });
    }

    public void initPage() {
        refreshView();
    }

    /**
     * The button stays invisible until updateLinkState shows it, so it cannot be tapped before the
     * page knows which text to show.
     */
    public void initViews() {
        labelTitle = rootView.findViewById(R.id.tv_label1);
        labelSubtitle = rootView.findViewById(R.id.tv_label2);
        labelDetail = rootView.findViewById(R.id.tv_label3);
        linkButton = rootView.findViewById(R.id.btn_link);
        linkButton.setVisibility(View.INVISIBLE);

        setBackVisible(rootView,true);
        setMoreVisible(rootView,true);
        setTitle(rootView, SkinResources.getString("Link alexa skill"));
        setMoreText(rootView, SkinResources.getString("Skip"));
        setMoreTextColor(rootView, SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.moreTextColorPressed));
        setMoreBackground(rootView, null);


        // A dataInfo type of 0 checks the real link state remotely; any other type skips the
        // network and shows the Link layout at once.
        if (dataInfo.type == 0) {
            lookupMemberUid();
        } else {
            updateLinkState(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * rootView is cached, so setup and the state lookup run only on the first call. Later calls,
     * for example after returning from the login page, reuse the same view without querying again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppLogger.debug("IOT_SERVICE", "FragIOTLinkSkill:onCreateView");
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_link_skill, null);
            initViews();
            setLinkClickListener();

            initPage();

            bindClickListeners(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.debug("IOT_SERVICE", "FragIOTLinkSkill:onResume");
    }

    /**
     * Also reveals the button. When linked, the button reads "Relink" and the detail text shows an
     * optional device-name hint, three newlines and the example phrases. When not linked, it shows
     * the hint, the bolded login account and "Link". The subtitle is cleared first, so the linked
     * layout leaves it empty.
     */
    private void updateLinkState(boolean linked) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                labelTitle.setText(skillInfo.skillName);
                labelSubtitle.setText("");
                linkButton.setVisibility(View.VISIBLE);

                if (linked) {
                    linkButton.setText("Relink");
                    StringBuffer sb = new StringBuffer();
                    if (AppConfig.showDeviceNameHint) {
                        // A project with mirror capability is called "MIRROR" in the hint and
                        // every other project "BATHROOM".
                        String deviceName = DeviceProperty.DeviceCapability.isMirror(dataInfo.deviceItem.project) ? "MIRROR" : "BATHROOM";
                        sb.append(String.format("If your device named as %s, You can say:", deviceName));
                    }

                    sb.append("\n\n\n");
                    if (skillInfo != null && skillInfo.skillAlexaTalks != null
                            && skillInfo.skillAlexaTalks.size() > 0) {
                            // Only the first talk entry is used, and its phrases are separated by
                            // semicolons. For example, "turn on;stop" becomes "turn on" and
                            // "stop", each in quotes and followed by a blank line.
                            String talks = skillInfo.skillAlexaTalks.get(0).examplePhrases;
                            String[] talksUnit = talks.split(";");
                            for (int i=0; i<talksUnit.length; i++) {
                                sb.append("\"" + talksUnit[i] + "\"");
                                sb.append("\n\n");
                            }
                    }

                    labelDetail.setText(sb.toString());
                    labelDetail.setVisibility(View.VISIBLE);
                } else {
                    labelSubtitle.setText(SkinResources.getString("Alexa can convert distance, weights, speeds, currencies, and more."));

                    // Html.fromHtml renders the account name from local preferences in bold.
                    labelDetail.setText(Html.fromHtml(String.format("Please ensure your Alexa account is <b>%s</b>", IOTLocalPreference.Companion.getLoginAccount())));
                    linkButton.setText("Link");
                    labelDetail.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The 30000 loading dialog covers both requests. On success it is not hidden here;
     * checkSkillState hides it. It is hidden here only when the lookup fails.
     */
    private void lookupMemberUid() {
        showLoading(30000);
        IOTAccountManager instance = IOTAccountManager.Companion.getInstance();
        instance.lookupMemberUid(IOTLocalPreference.Companion.getAccessToken(), new DataService.DataCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                ResponseData data = (ResponseData) result;
                String retStr = data.body;
                AppLogger.info("IOT_SERVICE", String.format("get Lookup Member Uid Success: %s", retStr));

                // The memberUid from the parsed result is passed straight into the second request.
                LookupMemberUidBean memberUidBean = JsonUtil.fromJson(retStr, LookupMemberUidBean.class);
                checkSkillState(memberUidBean.getResult().getMemberUid());
            }

            @Override
            public void onFailure(Exception exception) {
                // A failure falls back to the Link layout, so the button still appears and the
                // user can start linking.
                updateLinkState(false);
                hideLoading();
                AppLogger.info("IOT_SERVICE", String.format("get Lookup Member Uid Failed: %s", exception.getLocalizedMessage()));
            }
        });
    }

    /**
     * Queries the link state of this member for skillInfo.skillId and hides the loading dialog in
     * both callbacks.
     */
    private void checkSkillState(String memberUid) {
        IOTAccountManager instance = IOTAccountManager.Companion.getInstance();
        instance.getSkillState(memberUid, skillInfo.skillId, new DataService.DataCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                hideLoading();
                ResponseData data = (ResponseData) result;
                String retStr = data.body;
                AppLogger.info("IOT_SERVICE", String.format("get Skill State Success: %s", retStr));

                IoTSkillState skillStateBean = JsonUtil.fromJson(retStr, IoTSkillState.class);
                // The states "disable" and "none" count as not linked; any other value counts as
                // linked and shows Relink.
                if (skillStateBean.getResult().getState().equals("disable") ||
                        skillStateBean.getResult().getState().equals("none")) {
                    updateLinkState(false);
                } else {
                    updateLinkState(true);
                }
            }

            @Override
            public void onFailure(Exception exception) {
                updateLinkState(false);
                hideLoading();
                AppLogger.info("IOT_SERVICE", String.format("get Skill State Failed: %s", exception.getLocalizedMessage()));
            }
        });
    }

    public void setSkillInfo(LPIoTSkillInfo skillInfo) {
        this.skillInfo = skillInfo != null ? skillInfo : new LPIoTSkillInfo();
    }

    /**
     * Stores the reference as given; setDataInfo does not copy it.
     */
    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

}
