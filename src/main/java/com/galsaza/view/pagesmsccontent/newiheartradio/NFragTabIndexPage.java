/*
 * Shows the iHeartRadio start page with a Sign Up button and a log-in button; the settings page
 * opens it after a successful logout. Sign Up shows a loading indicator with a 15-second limit
 * while it fetches the location config, then opens the sign-up page whether that request succeeds
 * or fails. The log-in button opens the login request page at once. Both add the new page to the
 * same container using this fragment's itemInfo. On the first view creation the fragment also
 * sends one sign-in request, but only while a counter stored in shared preferences is 0.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.iheartradio.IHeartRadioActionManager;
import com.galsaza.action.iheartradio.api.IHeartRadioApi;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.IHeartRadioSignInResult;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioBase;

public class NFragTabIndexPage extends IHeartRadioBase {

    private Button backButton;
    private TextView titleView;
    private Button moreButton;

    private Button signUpButton;
    private Button logInButton = null;
    /**
     * Set in onCreate; setupRefreshModes reads preferences through it, so onCreate must run before
     * onCreateView.
     */
    private Context appContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in rootView. If any setup step throws, the partly built view is
        // returned, and because it is already non-null, setup is never retried.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.frag_niheartradio_index_page, null);
                initViews();
                bindListeners();
                applyBackground2();
                initPageView(rootView);

                setupRefreshModes();
            } catch (Exception e) {
                e.printStackTrace();
                return rootView;
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Reads the counter under the key "index" from the preferences file of the same name, treating
     * a missing value as 0. Only when it is 0 does it store 1 and start a sign-in request. The
     * counter is written before the request is sent, so every later call returns early whatever
     * the request's outcome. Both callback methods are empty, so the result is not used here.
     */
    private void setupRefreshModes() {
        SharedPreferences sp = appContext.getSharedPreferences("index", Context.MODE_PRIVATE);
        int index = sp.getInt("index", 0);
        if (index != 0) {
            return;
        }

        //只在第一次进入页面时调用
        SharedPreferences.Editor editor = sp.edit();
        index += 1;
        editor.putInt("index", index);
        // commit writes synchronously, so the counter is saved before the request goes out.
        editor.commit();

        IHeartRadioApi.requestSignIn(new IHeartRadioApi.SignInCallback() {

            @Override
            public void onSuccess(IHeartRadioSignInResult iHeartRadioSignInResult) {

            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the host activity's footer once the activity exists.
        FragMenuContentCT.setFooterHidden(getActivity(), true);
    }


    /**
     * setBackground needs API 16; the annotation only tells lint that this method targets that
     * level.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void initViews() {
        View headerView = rootView.findViewById(R.id.vheader);
        // Clears the header's background and leaves the title empty, so only the two buttons carry
        // text.
        headerView.setBackground(null);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        titleView.setText("");
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);

        signUpButton = (Button) rootView.findViewById(R.id.btn_sign_in);
        logInButton = (Button) rootView.findViewById(R.id.btn_log_in);

        signUpButton.setText(SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Sign_Up"));
        logInButton.setText(SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Have_an_account__Log_in"));
    }

    @Override
    public void bindListeners() {

        bindBackButton(backButton);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The indicator has a 15000 ms limit and is also hidden by both callbacks,
                // whichever comes first.
                WAApplication.appInstance.showLoading(getActivity(), 15 * 1000L, null);
                IHeartRadioApi.getLocationConfig(new IHeartRadioActionManager.IHeartRadioUserInfoCallback() {
                    @Override
                    public void onSuccess(NIHeartRadioGetUserInfoItem iHeartRadioGetUserInfoItem) {
                        WAApplication.appInstance.showLoading(
                                getActivity(), false, null);
                        IHeartRadioBase frag = new NFragTabSignUp();
                        frag.setItemInfo(itemInfo);
                        FragmentNavigator.addFragment(itemInfo.getFragmentActivity(),
                                itemInfo.getFragId(), frag, false);

                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // A failed location lookup is only logged; the user still reaches the
                        // sign-up page, just as on success.
                        AppLogger.log("MUZO-UI", "getLocationConfig Signup onFailure: " + throwable.getMessage());
                        WAApplication.appInstance.showLoading(
                                getActivity(), false, null);
                        IHeartRadioBase frag = new NFragTabSignUp();
                        frag.setItemInfo(itemInfo);
                        FragmentNavigator.addFragment(itemInfo.getFragmentActivity(),
                                itemInfo.getFragId(), frag, false);
                    }
                });


            }
        });
        logInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging in needs no request first, so the login page is added immediately.
                IHeartRadioBase frag = new NFragTabLoginRequestPage();
                frag.setItemInfo(itemInfo);
                FragmentNavigator.addFragment(itemInfo.getFragmentActivity(),
                        itemInfo.getFragId(), frag, false);
            }
        });
    }

    @Override
    public void applyBackground2() {
        // Only defers to the base implementation.
        super.applyBackground2();
    }

    @Override
    protected boolean shouldUseBlurBackground() {
        return false;
    }


    /**
     * Overridden with an empty body, so the base applyBackground step does nothing for this page.
     */
    @Override
    protected void applyBackground() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the application context here because setupRefreshModes, which runs from
        // onCreateView, needs it.
        appContext = getActivity().getApplicationContext();
    }
}
