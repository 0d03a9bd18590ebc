/*
 * Shows the bind-success page briefly, then moves on. initContent shows a loading indicator and
 * schedules openNextScreen after 2000 ms. In the setup flow the next screen is the instruction
 * helper page; otherwise the activity finishes. onDestroy cancels the pending delay and
 * onDestroyView hides the loading indicator.
 */
package com.galsaza.view.iotaccountcontrol.edge;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class FragIOTBindSuccessEDGE extends FragDirectLinkBase {
    private View rootView = null;
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private Disposable delayDisposable = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The setup-flow check decides between continuing to the instruction helper page and closing
     * the activity. The host must be an AccountLoginActivity.
     */
    private void openNextScreen() {
        if(((AccountLoginActivity)getActivity()).isSetupFlow()) {
            ((AccountLoginActivity)getActivity()).showPage("iot instruction helper",true);
        }else {
            getActivity().finish();
        }
    }

    private void refreshSkin() {
        applyCommonStyle(rootView);
    }

    public void initContent() {
        refreshSkin();
        WAApplication.appInstance.showLoading(getActivity(), 5000L, null);
        // Scheduled only while attached. The 2000 ms delay is timed on the io scheduler and
        // delivered on the main thread, because openNextScreen changes pages and finishes the
        // activity. Keeping the Disposable lets onDestroy cancel it.
        if(getActivity()!=null)delayDisposable = Flowable.just(true).delay(2000,TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe((o)->openNextScreen());
    }

    public void bindListeners() {

    }

    public void bindViews() {
        setTitle(rootView, SkinResources.getString("ALMOST DONE"));
        setPrevVisible(rootView, false);
        setNextVisible(rootView, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initContent runs only on first inflation, so the delay and loading indicator start once
        // per fragment instance even if the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_iot_add_success, null);
            bindViews();
            bindListeners();
            initContent();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Hides the loading indicator when the view goes away, so it does not stay on screen after
        // the page is left.
        WAApplication.appInstance.showLoading(getActivity(), false, null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cancels the delay if it has not fired yet, so openNextScreen never runs after the
        // fragment is destroyed.
        if (delayDisposable != null && !delayDisposable.isDisposed()) {
            delayDisposable.dispose();
        }
        super.onDestroy();
    }
}
