/*
 * Runs the device-binding step. While a spinner rotates, it registers the host activity's device
 * with the IoT account and races that against a 20-second timer. On success a dialog asks the user
 * to have the device discovered, and its OK button moves to the success page. On failure, or if
 * the timer fires first, it moves to the failed page. The registration callbacks and the timer
 * filter share the bindSucceeded flag. timeoutDisposables holds the timers so a failure can cancel
 * them and onDestroy can dispose them.
 */
package com.galsaza.view.iotaccountcontrol.edge;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.dialog.DialogManager;
import com.galsaza.view.dlg.msgdlg.MessageDlgItem;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.IOTRegistDeviceParam;
import com.galsaza.view.iotaccountcontrol.register.IOTDeviceRegister;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import config.ThemeColors;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class FragIOTBindDeviceEDGE extends FragDirectLinkBase {
    private View rootView = null;
    private Handler uiHandler = new Handler();
    private ImageView loadingIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds a one-button message dialog. OK dismisses it through DialogManager and only then
     * switches to the success page, so the page change waits for the user. The host must be an
     * AccountLoginActivity for the casts.
     */
    private void showDiscoverDialog(){
        MessageDlgItem item = new MessageDlgItem();
        item.activity = (AccountLoginActivity)getActivity();
        item.title = SkinResources.getString("");
        item.message = SkinResources.getString("Now_please_tell_Alexa_to_discover_this_device");
        item.btnConfimText = SkinResources.getString("OK");
        item.btnConfimColor = ThemeColors.buttonGradientStart;

        DialogManager.showMessageDialog(item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.dismissDialog();
                ((AccountLoginActivity)getActivity()).showPage("added device successfully",true);
            }
        });
    }

    /**
     * Starts false, so a timer that fires before any callback counts the bind as failed.
     */
    private boolean bindSucceeded = false;
    /**
     * clear() in onFailure cancels the pending timers and leaves the container usable for the next
     * one. dispose() in onDestroy cancels them and makes any later addition be disposed
     * immediately.
     */
    CompositeDisposable timeoutDisposables = new CompositeDisposable();
    /**
     * Returns without registering when the host is not an AccountLoginActivity or has no device.
     * The timer started with it then still leads to the failed page.
     */
    private void registerDevice() {
        if (getActivity() == null) return;
        if(!(getActivity() instanceof AccountLoginActivity)) return;
        AccountLoginActivity activity = (AccountLoginActivity)getActivity();
        DeviceItem deviceItem = activity.getDeviceItem();
        if (deviceItem == null) return;

        IOTRegistDeviceParam param = new IOTRegistDeviceParam();
        param.deviceItem = deviceItem;
        param.bShowDlg = false;
        param.cxt = activity;
        param.oldDeviceName = deviceItem.Name;

        IOTDeviceRegister.register(param, new IOTDeviceRegister.RegisterCallback() {
            @Override
            public void onSuccess() {
                // The flag is set before the dialog opens, so a timer firing while the dialog is
                // up is filtered out and does not jump to the failed page.
                bindSucceeded = true;
                showDiscoverDialog();
            }

            @Override
            public void onFailure() {
                // Clearing the pending timers keeps the timeout from opening the failed page a
                // second time.
                bindSucceeded = false;
                timeoutDisposables.clear();
                activity.showPage("added device failed",true);
            }
        });
    }

    private void startLoadingAnimation() {
        // Turns the icon one full revolution about its own centre (pivot 0.5 of width and height)
        // every 2500 ms. The linear interpolator keeps the speed constant, and the animation
        // repeats without end.
        RotateAnimation rote = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rote.setRepeatMode(Animation.INFINITE);
        rote.setRepeatCount(Animation.INFINITE);
        rote.setDuration(2500);
        rote.setInterpolator(new LinearInterpolator());
        loadingIcon.startAnimation(rote);
    }

    private void refreshSkin() {
        applyCommonStyle(rootView);
    }

    public void initContent() {
        refreshSkin();
    }

    public void bindViews() {
        setTitle(rootView, SkinResources.getString("ALMOST DONE"));
        setPrevVisible(rootView, false);
        setNextVisible(rootView, false);
        loadingIcon = (ImageView) rootView.findViewById(R.id.iv_loading);
    }

    public void bindListeners() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and binding happen once per fragment instance, and a re-created view reuses
        // rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_iot_add_device, null);
            bindViews();
            bindListeners();
            initContent();
        }
        // Each view creation (the first show, or Retry popping back here) starts one registration
        // and one timer; resuming the app starts none.
        registerDevice();

        // Treat the binding as failed if it has not succeeded within 20 seconds.
        timeoutDisposables.add(Flowable.timer(20, TimeUnit.SECONDS, Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .filter(aLong -> !bindSucceeded)
                .subscribe(aLong->{
                    ((AccountLoginActivity)getActivity()).showPage("added device failed",true);
                }));
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Disposing cancels any timer still pending, so it cannot call showPage after this
        // fragment is destroyed.
        if(timeoutDisposables!=null) timeoutDisposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarted on every resume, replacing the icon's current animation, so the spinner keeps
        // turning after the app returns to the foreground.
        startLoadingAnimation();
    }

}
