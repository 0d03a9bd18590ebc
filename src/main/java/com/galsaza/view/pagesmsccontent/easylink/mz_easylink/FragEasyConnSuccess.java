/*
 * Success page of the setup flow: it shows the connected speaker's image and name, then on next
 * picks where the user goes. A device that still lacks a custom name goes to alias settings, a
 * device that supports Alexa gets an Alexa login check, and otherwise the host activity closes.
 * The alias screen's result comes back through onActivityResult, which can also start the Alexa
 * check. checkAlexaLogin shows a loading indicator and passes an AlexaLoginCallback, which posts
 * to this fragment's handler, and the posted runnables call showAlexaReadyPage.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.alexa.AlexaAccountService;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class FragEasyConnSuccess extends FragEasyLinkBackBase
{
	/**
	 * Created with the fragment, so it is bound to the looper of the thread that built the
	 * fragment; AlexaLoginCallback posts through it to get back to this page.
	 */
	Handler handler = new Handler();
	View rootView;
	private ImageView speakerIcon;
	private TextView successText;
    private TextView labelTitle;

	@Override
	public void onNextClicked() {
		super.onNextClicked();

		DeviceItem item = ((LinkDeviceAddActivity)getActivity()).getDeviceItem();
		if (item == null)
		    return;

		// A name that is blank after trimming, or still equal to the Wi-Fi SSID name, counts as
		// not yet set. For example, Name " " trims to "", so the alias screen opens.
		if (item.Name.trim().length() == 0 || item.Name.equals(item.ssidName))
		{
		    AliasSettingActivity.pendingItem = new DeviceWFUPItem("upnp", item);
            Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
			intent.putExtra("fromWPS", "fromWPS");
			// Request code 1 is the one onActivityResult checks for.
			startActivityForResult(intent, 1);
		}
		else
        {
            // This branch checks the application's current device, not the activity's device item,
            // for Alexa support.
            DeviceItem device = WAApplication.appInstance.currentDevice;
            if (device == null)
                return;
            AppLogger.log("AMAZON-ALEXA", "deviceItem.Name: " + device.Name + "   " + device.devStatus.alexa_ver);
            if (WAApplication.appInstance.currentDevice.devStatus.isSupportAmazonAlexa())
                checkAlexaLogin(device);
            else
                getActivity().finish();
        }
	}

	@Override
	public void onPrevClicked() {
		if (getActivity() != null)
			getActivity().getSupportFragmentManager().popBackStack();
	}


	public void initData() {
		initExtras();

	}

	public void initViews() {
		successText = (TextView) rootView.findViewById(R.id.tv_suc_txt);
		labelTitle = (TextView) rootView.findViewById(R.id.tv_label1);
		speakerIcon = (ImageView) rootView.findViewById(R.id.iv_speaker_icon);

		if (labelTitle != null)
			labelTitle.setText(SkinResources.getString("Select the room where this speaker is located in the next screen"));

		int [] speakerImages;
		// Without the image array the method returns here, so the success text and the bar's
		// button texts and visibility are left as the layout sets them.
		int resId = SkinResources.getArrayId("varo_speaker_img_array");
		if (resId <= 0) return;
		TypedArray typedArray = WAApplication.appInstance.getResources().obtainTypedArray(resId);
		speakerImages = new int[typedArray.length()];
		for (int i =0; i < speakerImages.length; i++)
		{
			// Missing entries become 0, an id that setBackgroundResource treats as no background.
			speakerImages[i] = typedArray.getResourceId(i, 0);
		}
		// A TypedArray must be recycled once its values have been copied out.
		typedArray.recycle();

		String deviceName = "";
		DeviceItem item = ((LinkDeviceAddActivity)getActivity()).getDeviceItem();
		if (item != null)
        {
            deviceName = item.Name;
            if (item.project != null)
            {
                // Only these three project strings set the index; any other project keeps the
                // static index from earlier, so the index must stay within the array's length.
                if (item.project.equals("JunLan02013"))
                    LinkDeviceAddActivity.speakerImageIndex =  0;
                else if (item.project.equals("JunLan07015"))
                    LinkDeviceAddActivity.speakerImageIndex = 1;
                else if (item.project.equals("JunLan03012"))
                    LinkDeviceAddActivity.speakerImageIndex = 2;
            }
		}

		speakerIcon.setBackgroundResource(speakerImages[LinkDeviceAddActivity.speakerImageIndex]);
		// The skin string carries %s, which is replaced by the device name; with no device item
		// the name is "".
		successText.setText(String.format(SkinResources.getString("%s SPEAKER HAS BEEN SUCCESSFULLY CONNECTED!"), deviceName));

		setPrevText(rootView, SkinResources.getString("adddevice_BACK").toUpperCase());

		setNextText(rootView, SkinResources.getString("adddevice_Next").toUpperCase());

		setPrevVisibleFlag(rootView, false);
		setTitleVisible(rootView, false);
		setNextVisibleFlag(rootView, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 with result code 2 can lead to the Alexa check, and only if the result
		// carries the "Alexa" extra; every other combination closes the host activity.
		if (requestCode == 1 && resultCode == 2)
		{
		    if (data.hasExtra("Alexa"))
            {
                DeviceItem item = ((LinkDeviceAddActivity)getActivity()).getDeviceItem();
                if (item == null)
                    return;
                checkAlexaLogin(item);
            }
            else
                getActivity().finish();
		}
		else
        {
            getActivity().finish();
        }
	}

	private void initExtras() {
	}

	public void initListeners() {

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_link_conn_success, null);
		}
		initViews();
		initListeners();
		initData();
		setupStepListeners(rootView);

		return rootView;
	}

    private void checkAlexaLogin(DeviceItem item)
    {
        // The indicator shown here is dismissed by AlexaLoginCallback on success, or by
        // LoginFailedRunnable on failure.
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("adddevice_Please_wait"));
        AlexaAccountService.checkLoginStatus(item, "ALEXA", new AlexaLoginCallback(this, item));
    }

    /**
     * Called from the runnables posted by AlexaLoginCallback. It points the ready page at the
     * activity's vlink_add_frame container and marks it as part of the setup flow, with the login
     * state passed in.
     */
    void showAlexaReadyPage(DeviceItem item, boolean login)
    {
        FragAmazonAlexaReadyInfo ready = new FragAmazonAlexaReadyInfo();
        DataInfo data = new DataInfo();
        data.deviceItem = item;
        data.frameId = R.id.vlink_add_frame;
        ready.setDataInfo(data);
        ready.setLoggedIn(login);
        ready.setFromSetupFlow(true);
        ((LinkDeviceAddActivity)getActivity()).showFragment(ready, false);
    }
}
