/*
 * Page reached from the stereo-option page's skip button: it shows a completion message with only
 * the next button visible. Next opens the alias settings screen for the host activity's device
 * item and then closes the host activity. The inflated root view is kept across onCreateView
 * calls, but its views are looked up and filled again on each call.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class FragEasyConnComplete extends FragEasyLinkBackBase
{
    View rootView;

    @Override
    public void onNextClicked()
    {
        super.onNextClicked();
        // The fragment may already be detached when the click arrives, and everything below needs
        // the host activity.
        if (getActivity() == null)
            return;

        // The cast assumes the host is LinkDeviceAddActivity; with no device item the click does
        // nothing and the page stays open.
        DeviceItem item = ((LinkDeviceAddActivity) getActivity()).getDeviceItem();
        if (item != null)
        {
            // The item reaches the alias screen through this static field rather than through the
            // intent, so it must be set before startActivity.
            AliasSettingActivity.pendingItem = new DeviceWFUPItem("upnp", item);
            Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
            intent.putExtra("fromWPS", "fromWPS");
            startActivity(intent);
            // Finishing the host removes the whole setup flow, so back from the alias screen does
            // not land on this page again.
            getActivity().finish();
        }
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

    TextView labelTitle;
    TextView labelDesc;

    public void initViews()
    {
        labelTitle = (TextView) rootView.findViewById(R.id.tv_label1);
        labelDesc = (TextView) rootView.findViewById(R.id.tv_label2);

        if (labelTitle != null)
            labelTitle.setText(SkinResources.getString("CONNECTION COMPLETE"));

        if (labelDesc != null)
            labelDesc.setText(SkinResources.getString("Stereo connection complete Your two speakers will now play stereo sound"));


        setPrevText(rootView, SkinResources.getString("adddevice_BACK").toUpperCase());

        setNextText(rootView, SkinResources.getString("adddevice_Next").toUpperCase());

        // INVISIBLE rather than GONE keeps the hidden back button's space, so the next button
        // stays where the layout puts it.
        setPrevVisibleFlag(rootView, false);
        setTitleVisible(rootView, false);
        setNextVisibleFlag(rootView, true);
    }


    private void initExtras()
    {
    }

    public void initListeners()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reusing the view means that when the fragment returns from the back stack it shows the
        // same widgets; they are still re-filled below.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_link_conn_complete, null);
        }
        initViews();
        initListeners();
        initData();
        // This must run after rootView exists, because it binds the bar's prev and next buttons to
        // onPrevClicked and onNextClicked.
        setupStepListeners(rootView);

        return rootView;
    }

}
