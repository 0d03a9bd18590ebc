/*
 * Shows the bind-failed page with two choices. Skip ends the flow through
 * AccountLoginActivity.finishFlow. Retry pops this page off the back stack and returns to the
 * screen below it. Views are bound before listeners, because the listeners use the buttons found
 * there.
 */
package com.galsaza.view.iotaccountcontrol.edge;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

public class FragIOTBindFailedEDGE extends FragDirectLinkBase {
    private View rootView = null;
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private Button retryButton;
    private Button skipButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void refreshSkin() {
        applyCommonStyle(rootView);
    }

    public void bindListeners() {
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AccountLoginActivity) getActivity()).finishFlow();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restarts nothing by itself. Popping returns to the previous entry, and a
                // binding screen there runs its registration again when its view is created again.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    public void initContent() {
        refreshSkin();
    }

    public void bindViews() {
        // Hides the shared previous and next controls, so the page is driven by its own Retry and
        // Skip buttons.
        setTitle(rootView, SkinResources.getString("ALMOST DONE"));
        setPrevVisible(rootView, false);
        setNextVisible(rootView, false);
        retryButton = (Button) rootView.findViewById(R.id.btn_retry);
        skipButton = (Button) rootView.findViewById(R.id.btn_skip);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindListeners dereferences both buttons, so it must follow bindViews.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_iot_add_failed, null);
            bindViews();
            bindListeners();
            initContent();
        }

        return rootView;
    }

}
