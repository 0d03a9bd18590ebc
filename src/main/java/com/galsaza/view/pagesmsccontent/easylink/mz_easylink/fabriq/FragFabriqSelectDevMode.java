/*
 * A step in the device-add flow where the user picks a speaker model: the pick is stored in the
 * static selectedModel and LinkDeviceAddActivity is moved to the next step. onCreateView inflates
 * the layout once, then runs bindViews, bindClickListeners and refreshTheme in that order, because
 * the listener and theme code use the views that bindViews looks up. A broadcast receiver for two
 * Wi-Fi actions sends the activity back to the search step when the disconnect action arrives. A
 * flag makes registering and unregistering that receiver idempotent.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.zalsabex.SkinDrawables;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import android.graphics.BitmapFactory;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import config.ThemeColors;

public class FragFabriqSelectDevMode extends FragEasyLinkBackBase
{

    private View rootView;
    private ImageView backgroundImage;
    private Button chorusButton;
    private Button riffButton;
    private Resources resources;
    /**
     * True only between a successful registerReceiver call and the matching unregisterReceiver
     * call, so the two register calls made during creation register the receiver only once.
     */
    private boolean receiverRegistered;
    BroadcastReceiver wifiReceiver;
    private TextView welcomeText;
    private TextView setupText;
    private TextView modelText;
    /**
     * 0 means no choice yet, 2 is set by chorusButton and 1 by riffButton. It is static, so the
     * value outlives this fragment instance and can be read after the flow moves on.
     */
    static int selectedModel;

    /**
     * The branch follows the static LinkDeviceAddActivity.hasAddedDevices. The cast means this
     * fragment must be hosted by LinkDeviceAddActivity, or a ClassCastException is thrown.
     */
    private void goToNextStep()
    {
        if(LinkDeviceAddActivity.hasAddedDevices)
            ((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_ADDED, true);
        else
            ((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_ADD_STEP1, true);
    }

    private void registerWifiReceiver()
    {
        if(receiverRegistered)
            return;
        // These action strings must match the ones compared in onReceive character for character,
        // spacing included, or the receiver will not react to them.
        android.content.IntentFilter intentfilter = new android.content.IntentFilter();
        intentfilter.addAction("wifi  connected");
        intentfilter.addAction("wifi disconnected");
        getActivity().registerReceiver(wifiReceiver, intentfilter);
        receiverRegistered = true;
    }

    private void unregisterWifiReceiver()
    {
        if(receiverRegistered)
        {
            getActivity().unregisterReceiver(wifiReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * The background bitmap is decoded once and then kept in the application-wide cache under its
     * name, so showing this page again reuses the decoded image.
     */
    private void applyTheme()
    {
        Bitmap bitmap = WAApplication.appInstance.getBitmap("deviceaddflow_selectdevice_001");
        if(bitmap == null)
        {
            // On a cache miss the bitmap is decoded from the skin's drawable id and handed to
            // putBitmap. This happens even when decoding returned null, and in that case the image
            // view gets a transparent background instead.
            bitmap = BitmapFactory.decodeResource(WAApplication.appInstance.getResources(), SkinResources.getDrawableId("deviceaddflow_selectdevice_001"));
            WAApplication.appInstance.putBitmap("deviceaddflow_selectdevice_001", bitmap);
        }
        if(bitmap != null)
            backgroundImage.setImageBitmap(bitmap);
        else
            backgroundImage.setBackgroundColor(resources.getColor(R.color.transparent));
        // Each button gets its own StateListDrawable built from the same default and highlighted
        // pair, because a drawable holds pressed state and is not meant to be shared between two
        // views.
        StateListDrawable statelistdrawable = SkinDrawables.getInstance(getActivity()).createStateList(getResources(), SkinResources.getSkinName(), "global_launchflow_fabriq_002_default", "global_launchflow_fabriq_002_highlighted");
        chorusButton.setBackgroundDrawable(statelistdrawable);
        statelistdrawable = SkinDrawables.getInstance(getActivity()).createStateList(getResources(), SkinResources.getSkinName(), "global_launchflow_fabriq_002_default", "global_launchflow_fabriq_002_highlighted");
        riffButton.setBackgroundDrawable(statelistdrawable);
        welcomeText.setTextColor(ThemeColors.titleColor);
    }

    public FragFabriqSelectDevMode()
    {
        rootView = null;
        backgroundImage = null;
        chorusButton = null;
        riffButton = null;
        resources = WAApplication.appInstance.getResources();
        receiverRegistered = false;
        // Goes back to the device search when the Wi-Fi connection drops.
        wifiReceiver = new BroadcastReceiver() {

            // The connected action is ignored. Only the disconnected action moves the flow back to
            // LINK_DEVICES_SEARCH.
            public void onReceive(Context context, Intent intent)
            {
                String s = intent.getAction();
                if(s.equals("wifi  connected"))
                    return;
                if(s.equals("wifi disconnected"))
                    ((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, true);
            }
        };
    }

    /**
     * Must run after bindViews, since both buttons are read from the fields that bindViews fills.
     */
    public void bindClickListeners()
    {
        chorusButton.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                selectedModel = 2;
                goToNextStep();
            }
        });
        riffButton.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                selectedModel = 1;
                goToNextStep();
            }
        });
    }

    public void refreshTheme()
    {
        applyTheme();
    }

    /**
     * Looks up the six views and fills them with skin strings. The setup line is formatted with an
     * empty string argument, and the model line is formatted with the app_title string.
     */
    public void bindViews()
    {
        welcomeText = (TextView)rootView.findViewById(R.id.vtxt1);
        setupText = (TextView)rootView.findViewById(R.id.vtxt2);
        modelText = (TextView)rootView.findViewById(R.id.vtxt3);
        backgroundImage = (ImageView)rootView.findViewById(R.id.vimg1);
        chorusButton = (Button)rootView.findViewById(R.id.vbtn1);
        riffButton = (Button)rootView.findViewById(R.id.vbtn2);
        welcomeText.setText(SkinResources.getString("WELCOME!"));
        chorusButton.setText(SkinResources.getString("CHORUS"));
        riffButton.setText(SkinResources.getString("RIFF"));
        setupText.setText(String.format(SkinResources.getString("Let's setup your %s speaker."), new Object[] {
            ""
        }));
        modelText.setText(String.format(SkinResources.getString("Please choose the model of %s speaker you would like to setup."), new Object[] {
            SkinResources.getString("app_title")
        }));
        // Resetting to 0 each time the view is built means a choice from an earlier visit does not
        // carry into this one.
        selectedModel = 0;
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        registerWifiReceiver();
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // rootView is inflated only once and kept. If the view is built again, the same tree is
        // rebound and rethemed. No parent is passed, so layout params come from the fragment
        // container when the view is attached.
        if(rootView == null)
            rootView = layoutinflater.inflate(R.layout.frag_fabriq_link_select_devmode, null);
        bindViews();
        bindClickListeners();
        refreshTheme();
        // This does nothing if onCreate already registered the receiver. After onDestroyView has
        // unregistered it, this call registers it again when the view is recreated.
        registerWifiReceiver();
        return rootView;
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        // The receiver is registered in onCreate and onCreateView and unregistered here.
        unregisterWifiReceiver();
    }

    public void onPause()
    {
        super.onPause();
    }
}
