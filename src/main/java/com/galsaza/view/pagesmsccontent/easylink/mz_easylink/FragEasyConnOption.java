/*
 * Offers a stereo-connection choice after a speaker is set up, through a connect button and a skip
 * button. The step bar's prev button, next button and title are all hidden, so these two buttons
 * are the only way forward. Skip replaces this page with FragEasyConnComplete through the host
 * LinkDeviceAddActivity. Views are found and filled on each onCreateView call, while the root view
 * is kept.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class FragEasyConnOption extends FragEasyLinkBackBase
{
    TextView titleView;
    TextView descView;
    private Button skipButton;
    private Button connectButton;

    View rootView;

    @Override
    public void onNextClicked()
    {
        super.onNextClicked();

    }

    @Override
    public void onPrevClicked()
    {
        if (getActivity() != null)
            getActivity().getSupportFragmentManager().popBackStack();
    }


    public void initData()
    {
        initExtras();

    }

    public void initViews()
    {
        titleView = (TextView) rootView.findViewById(R.id.vtxt_label);
        // Each label is optional in the layout, so text is set only when the view was found.
        if (titleView != null)
            titleView.setText(SkinResources.getString("STEREO CONNECTION OPTION"));
        // The id is spelled vtxt_labe2 in the layout resources and must match as written.
        descView = (TextView) rootView.findViewById(R.id.vtxt_labe2);
        if (descView != null)
            descView.setText(SkinResources.getString("Would you like to pair your second speaker to your first to enjoy stereo sound?(" +
                    "Note:when speakers are paired in stereo mode, they cannot be controlled individually, they will act as one pair)"));

        // Both buttons are used below without a null check, so the layout must contain
        // btn_conn_mode and btn_skip.
        connectButton = (Button) rootView.findViewById(R.id.btn_conn_mode);

        skipButton = (Button) rootView.findViewById(R.id.btn_skip);

        ImageView speakerIcon = (ImageView) rootView.findViewById(R.id.iv_speaker_icon);

        connectButton.setText(SkinResources.getString("YES, CONNECT ME TO STEREO MODE"));
        skipButton.setText(SkinResources.getString("SKIP"));

        setPrevText(rootView, SkinResources.getString("adddevice_BACK").toUpperCase());

        setPrevVisibleFlag(rootView, false);
        setTitleVisible(rootView, false);
        // With next hidden, the base class's next wiring has no visible target on this page.
        setNextVisibleFlag(rootView, false);
    }


    private void initExtras()
    {
    }

    /**
     * Must run after initViews, because it attaches listeners to the buttons that initViews looked
     * up.
     */
    public void initListeners()
    {
        connectButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new instance is created on each skip tap; the cast again assumes the host is
                // LinkDeviceAddActivity.
                FragEasyConnComplete easyConnComplete = new FragEasyConnComplete();
                ((LinkDeviceAddActivity) getActivity()).showFragment(easyConnComplete, true);
            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView == null)
        {
            // Inflated without a parent, so layout params from a container are not applied to the
            // root view.
            rootView = inflater.inflate(R.layout.frag_link_conn_option, null);
        }
        initViews();
        initListeners();
        initData();
        setupStepListeners(rootView);

        return rootView;
    }

}
