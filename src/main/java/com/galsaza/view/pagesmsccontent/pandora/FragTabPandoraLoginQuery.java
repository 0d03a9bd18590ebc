/*
 * Shows a prompt page for users without a Pandora session: a label asking them to log in and a
 * top-right button labelled Login that replaces this page with FragTabPandoraLogin. Back is
 * handled by the base class's bindBackButton, and the page colors come from ThemeColors.
 */
package com.galsaza.view.pagesmsccontent.pandora;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.pandora.PandoraLoginService;
import com.galsaza.action.skin.SkinChangeMessage;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import java.util.Observable;

public class FragTabPandoraLoginQuery extends FragTabPandoraBase {

    TextView labelView = null;

    PTRScrollView scrollView;
    TextView titleView;
    Button backButton;
    Button moreButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new PandoraLoginService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // A kept rootView is detached from its previous parent before reuse, since a View can
        // belong to only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_pandora_login_query, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        findViews();
        bindListeners();
        applyTheme();

        return rootView;
    }

    @Override
    public void findViews() {
        WAApplication.appInstance.getResources();
        scrollView = (PTRScrollView)rootView.findViewById(R.id.vscroller);
        labelView = ((TextView) rootView.findViewById(R.id.vpandora_label));
        titleView = ((TextView) rootView.findViewById(R.id.vtitle));
        backButton = ((Button) rootView.findViewById(R.id.vback));
        moreButton = ((Button) rootView.findViewById(R.id.vmore));
        moreButton.setText(SkinResources.getString("pandora_Login"));
        // The Login button is drawn in white text, and its background is removed further down.
        moreButton.setTextColor(getResources().getColor(R.color.white));
        moreButton.setPadding(10, 10, 10, 10);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);
        // Cleared after initPageView, so this is the button's final background whatever the base
        // setup applied.
        moreButton.setBackgroundDrawable(null);

        labelView.setText(SkinResources.getString("pandora_Please_login_to_access_Pandora"));
        titleView.setText(SkinResources.getString("Pandora"));

        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        scrollView.setJustScrolling(true);
        // fillViewport stretches the scroll content to at least the visible height.
        scrollView.getRefreshableView().setFillViewport(true);
    }

    @Override
    public void bindListeners() {
        bindBackButton(backButton);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FragTabPandoraLogin fragment = new FragTabPandoraLogin();
                // Skipped when the fragment is no longer attached to an activity.
                if (FragTabPandoraLoginQuery.this.getActivity() == null) return;
                FragmentNavigator.replaceFragment(FragTabPandoraLoginQuery.this.getActivity(), R.id.vfrag, fragment, false);

            }
        });
    }

    @Override
    public void applyTheme() {
        applyTextColors();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof SkinChangeMessage) {
            onSkinChanged();
        }
    }

    @Override
    public void onSkinChanged() {

    }

    private void applyTextColors() {
        labelView.setTextColor(ThemeColors.textColorPrimary);
        // The scroller takes the theme's content background color, the same one the station list
        // page uses for its content area.
        scrollView.setBackgroundColor(ThemeColors.contentBgColor);
    }
}
