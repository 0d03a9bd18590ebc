/*
 * Shows the DuerOS extension page: a themed header with a back button and a row that leads to the
 * skills store. onCreateView inflates the layout and then runs initViews, bindListeners and
 * applyTheme. Back returns through FragmentNavigator.goBack. The skills row adds
 * FragDuerosSkillWebView to the frame from dataInfo and passes on only dataInfo. initPageView is
 * not called here, so the header background comes from applyStyles.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

public class FragDuerosExtension extends FragDuerosBase{
    View headerView;
    TextView titleText;
    Button backButton;
    TextView skillsStoreText;

    public FragDuerosExtension() {
       new Handler();
    }

    /**
     * Requires initViews to have run first, because headerView is dereferenced without a null
     * check.
     */
    private void applyStyles() {
        headerView.setBackgroundColor(ThemeColors.headerBgColor);
        if(titleText != null){
            titleText.setTextColor(ThemeColors.titleColor);
            // The title's colour and its skinned text are set only when the layout has a vtitle
            // view.
            titleText.setText(SkinResources.getString("dueros_extension_page"));
        }

        if(skillsStoreText != null){
            skillsStoreText.setText(SkinResources.getString("dueros_skills_store"));
        }

        FrameLayout itemCon = rootView.findViewById(R.id.fl_content_container);
        if(itemCon != null){
            itemCon.setBackgroundColor(ThemeColors.contentBgColor);
        }

        // The same colour is used for normal and pressed states, so the arrow does not change when
        // pressed.
        int color = ThemeColors.iconColor;
        Drawable drawable = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.global_next_highlighted));
        ColorStateList csl2 = SkinResources.createColorStateList(color, color);
        drawable = SkinResources.tintDrawable(drawable, csl2);
        ImageView moreView = rootView.findViewById(R.id.vmore_dueros);
        // The arrow is left as the layout drew it if the view is missing or tinting yields no
        // drawable.
        if(moreView != null && drawable != null){
            moreView.setImageDrawable(drawable);
        }

    }

    @Override
    public void initViews() {
        headerView = rootView.findViewById(R.id.vheader);
        titleText = rootView.findViewById(R.id.vtitle);
        backButton = rootView.findViewById(R.id.vback);
        skillsStoreText = rootView.findViewById(R.id.vtitle_dueros);
    }

    @Override
    public void bindListeners() {
        // The activity is fetched at tap time because the fragment may have been detached since
        // binding.
        backButton.setOnClickListener(view -> {
            FragmentActivity activity = getActivity();
            if(activity == null){
                return;
            }
            FragmentNavigator.goBack(activity);
        });

        View skillsStoreLayout = rootView.findViewById(R.id.vcontainer_dueros);
        // The whole vcontainer_dueros row is the tap target; it is expected to exist in the
        // layout.
        skillsStoreLayout.setOnClickListener(view -> {
            FragmentActivity activity = getActivity();
            if(activity == null){
                return;
            }

            // Without dataInfo there is no frame id to place the web page in, so the tap is
            // ignored.
            if(dataInfo == null){
                return;
            }

            FragDuerosSkillWebView newFrag = new FragDuerosSkillWebView();
            newFrag.setDataInfo(dataInfo);
            FragmentNavigator.addFragment(activity, dataInfo.frameId, newFrag, true);
        });
    }

    /**
     * Delegates to applyStyles, so it inherits that method's need for initViews to have run.
     */
    @Override
    public void applyTheme() {
        applyStyles();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated against container without attaching it, so the container's layout
        // params apply and the fragment manager does the attaching.
        rootView = inflater.inflate(R.layout.frag_dueros_extension, container, false);
        // Order matters: listeners and styles use the fields that initViews sets.
        initViews();
        bindListeners();
        applyTheme();
        return rootView;
    }
}
