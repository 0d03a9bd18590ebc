/*
 * Builds an about screen: it inflates a cached layout, fills fixed contact text and the app
 * version, applies theme colors and wires the back button. onCreateView runs initViews,
 * bindListeners and applySkin in that order, and applySkin reaches applyTheme through
 * refreshTheme. AppConfig flags decide whether the version note and upgrade button are visible.
 * Back navigation finishes a ContainerActivity host and goes back through FragmentNavigator
 * otherwise.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.page.PageViewInitializer;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.AppConfig;
import config.ThemeColors;

public class LogoFragment extends FragTabBackBase {

    private Button backButton;
    private Button moreButton;
    private View headerView;
    private View rootView;
    private TextView titleView;
    private TextView descriptionView;
    private TextView appVersionView;
    private TextView appVersionNoteView;

    private Button upgradeButton;
    
    /**
     * rootView is reused across calls and removed from any previous parent, since a view can have
     * only one parent; every init step reruns, so texts and colors are set again each time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_logo, null);
        else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        initViews();
        bindListeners();
        applySkin();
        return rootView;
    }

    /**
     * Skinned themes take either a solid content color or the launch image as background, and
     * unskinned ones take the plain content color; header and title are null checked.
     */
    public void applyTheme() {
        if (AppConfig.skinnedTheme) {
            Drawable drawable;
            if (AppConfig.useSolidBackground) {
                drawable = new ColorDrawable(ThemeColors.contentBgColor);
            } else {
                drawable = WAApplication.resourcesHolder.getDrawable(R.drawable.launchflow_launchimage_001_an);
            }
            if (drawable != null) {
                rootView.setBackground(drawable);
            }
        } else {
            rootView.setBackgroundColor(ThemeColors.contentBgColor);
        }
        if (headerView != null) {
            if (AppConfig.skinnedTheme) {
                headerView.setBackgroundColor(ThemeColors.headerBgColor);
            } else {
                headerView.setBackgroundColor(ThemeColors.headerBgColor);
            }
        }
        if (titleView != null) {
            if (AppConfig.skinnedTheme) {
                titleView.setTextColor(ThemeColors.titleColor);
            } else {
                titleView.setTextColor(ThemeColors.titleColor);
            }
        }

        // appVersionView is used without a null check, so initViews must run before this.
        // onCreateView calls applySkin after initViews for that reason.
        if (AppConfig.skinnedTheme) {
            appVersionView.setTextColor(ThemeColors.titleColor);
        } else {
            appVersionView.setTextColor(ThemeColors.secondaryTextColor);
        }

        // Unlike the title, the back icon is tinted with the icon color pair for its normal and
        // pressed states.
        Drawable drawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        Drawable normalDrawable = SkinResources.wrapDrawable(drawable);
        ColorStateList csl = SkinResources.createColorStateList(ThemeColors.iconColor, ThemeColors.iconPressedColor);

        if (csl != null && normalDrawable != null) {
            Drawable tranDrawable = SkinResources.tintDrawable(normalDrawable, csl);
            backButton.setTextColor(csl);
            backButton.setBackground(tranDrawable);
        }

    }


    private void refreshTheme() {
        applyTheme();
    }

    /**
     * Filled with fixed text in initViews; each one is null checked there, so a layout without one
     * of these ids still works.
     */
    TextView companyNameText;
    TextView addressText;
    TextView cityText;
    TextView countryText;
    TextView phoneText;
    TextView faxText;
    TextView emailText;
    TextView websiteText;
    TextView dunsText;

    /**
     * Unlike the contact fields, moreButton, upgradeButton, titleView, appVersionView and
     * appVersionNoteView are used without null checks, so the layout must contain their ids.
     */
    @Override
    public void initViews() {

        WAApplication.appInstance.getResources();

        companyNameText = (TextView) rootView.findViewById(R.id.vtxt1);
        addressText = (TextView) rootView.findViewById(R.id.vtxt2);
        cityText = (TextView) rootView.findViewById(R.id.vtxt3);
        countryText = (TextView) rootView.findViewById(R.id.vtxt4);
        phoneText = (TextView) rootView.findViewById(R.id.vtxt5);
        faxText = (TextView) rootView.findViewById(R.id.vtxt6);
        emailText = (TextView) rootView.findViewById(R.id.vtxt7);
        websiteText = (TextView) rootView.findViewById(R.id.vtxt8);
        dunsText = (TextView) rootView.findViewById(R.id.vtxt9);
        if (companyNameText != null)
            companyNameText.setText(SkinResources.getString("ic audio GmbH"));
        if (addressText != null)
            addressText.setText(SkinResources.getString("Boehringerstra\u00dfe 14a"));
        if (cityText != null)
            cityText.setText(SkinResources.getString("D-68307 Mannheim"));
        if (countryText != null)
            countryText.setText(SkinResources.getString("Germany"));
        if (phoneText != null)
            phoneText.setText(SkinResources.getString("+49 (0)621 / 770 96-0"));
        if (faxText != null)
            faxText.setText(SkinResources.getString("+49 (0)621 / 770 96-26"));
        if (emailText != null)
            emailText.setText(SkinResources.getString("info@ic-audio.com"));
        if (websiteText != null)
            websiteText.setText(SkinResources.getString("www.ic-audio.com"));
        if (dunsText != null)
            dunsText.setText(SkinResources.getString("D-U-N-S® number 328874599"));


        headerView = rootView.findViewById(R.id.vheader);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        descriptionView = (TextView) rootView.findViewById(R.id.vdescrip);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        // The more button keeps its space while hidden, whereas the description is taken out of
        // the layout entirely.
        moreButton.setVisibility(View.INVISIBLE);
        if (descriptionView != null)
            descriptionView.setVisibility(View.GONE);

        TextView txtAuthor = (TextView) rootView.findViewById(R.id.txt_author);
        TextView txtWebsite = (TextView) rootView.findViewById(R.id.txt_website);
        appVersionView = (TextView) rootView.findViewById(R.id.app_version);
        appVersionNoteView = (TextView) rootView.findViewById(R.id.app_version_note);
        upgradeButton = (Button) rootView.findViewById(R.id.btn_upgrade);

        upgradeButton.setText(SkinResources.getString("devicelist_Upgrade"));

        // Debug builds append a suffix; for example, version 1.2.3 shows as the setting_Ver
        // string, a colon, then 1.2.3_Debug.
        String appVersion = WAApplication.appInstance.getAppVersion();
        if (AppConfig.debugBuild) {
            appVersion += "_Debug";
        }
        appVersionView.setText(SkinResources.getString("setting_Ver") + ":" + appVersion);
        appVersionView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setText(SkinResources.getString("setting_About"));

        PageViewInitializer initializer = new PageViewInitializer();
        initializer.initPageView(rootView);

        upgradeButton.setText(SkinResources.getString("devicelist_Upgrade"));
        // With showVersionNote off, both the note and the upgrade button are hidden; with it on,
        // the note shows and showUpgradeButton alone decides the button. INVISIBLE keeps their
        // space in the layout.
        if (!AppConfig.showVersionNote) {
            appVersionNoteView.setVisibility(View.INVISIBLE);
            upgradeButton.setVisibility(View.INVISIBLE);
        } else {
            appVersionNoteView.setVisibility(View.VISIBLE);


            if (AppConfig.showUpgradeButton) {
                upgradeButton.setVisibility(View.VISIBLE);
            } else {
                upgradeButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void bindListeners() {
        // Returning true consumes touches that reach the root itself, so they do not fall through
        // to whatever lies beneath this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        upgradeButton.setOnClickListener(v -> getActivity());

        BaseAdapter adapterMenuSetting = new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textInfo = null;
                // A new row stores its TextView as the tag, so a recycled row gets it back without
                // another findViewById.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_logo_menu_setting, null);
                    textInfo = (TextView) convertView.findViewById(R.id.vitem);
                    convertView.setTag(textInfo);

                } else {
                    textInfo = (TextView) convertView.getTag();


                }

                // Every row shows the same disclaimer and privacy string whatever its position.
                textInfo.setText(SkinResources.getString("setting_Disclaimer_and_privacy_information"));

                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            // A fixed count of one row.
            @Override
            public int getCount() {
                return 1;
            }
        };


    }

    /**
     * Called last in onCreateView; it only delegates to refreshTheme.
     */
    public void applySkin() {
        refreshTheme();
    }

    @Override
    public void onBack() {
        // A ContainerActivity host is finished; any other host goes back through
        // FragmentNavigator.
        if (getActivity() instanceof ContainerActivity) {
            getActivity().finish();
        } else
            FragmentNavigator.goBack(getActivity());
    }


}
