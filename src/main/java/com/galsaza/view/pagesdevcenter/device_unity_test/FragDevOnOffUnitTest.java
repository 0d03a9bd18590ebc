/*
 * Logs the moments one chosen device goes online or offline, for testing. setDevice records the
 * device's uuid. While the fragment is resumed it is registered on the default EventBus. Each
 * EventDevOnlineMessage has its address reduced to a host, then is routed by status to
 * notifyDeviceOnline or notifyDeviceOffline. Those two compare the event's uuid with the stored
 * one through DeviceManager and UuidMatcher and, on a match, add a timestamped line to the
 * OnOffLogAdapter. The screen stays on from onResume until the back button finishes the activity.
 */
package com.galsaza.view.pagesdevcenter.device_unity_test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.uuid.UuidMatcher;
import com.galsaza.view.pagesdevcenter.equalizersettings.FragSpeakerBase;

import config.ThemeColors;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Test fragment that logs online and offline events.
 */
public class FragDevOnOffUnitTest extends FragSpeakerBase {
    private View rootView = null;

    RecyclerView recyclerView;
    OnOffLogAdapter adapter = null;
    /**
     * One formatter and one Date are reused for every log line. Both are touched only from
     * main-thread event handling.
     */
    SimpleDateFormat dateFormat = null;
    Date date = null;

    TextView titleView;
    Button backButton;
    /**
     * Filled by setDevice; until then it stays empty.
     */
    private String deviceUuid = "";
    private DeviceItem device;


    public FragDevOnOffUnitTest() {
        new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
            }

        };
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        date = new Date();
    }

    private void notifyDeviceOnline(String upnp_uuid, String ip) {
        // Both uuids go through resolveUuid before matching, so differing forms of the same id can
        // still compare equal. Events for other devices are dropped here.
        String deviceUuid1 = DeviceManager.getInstance().resolveUuid(deviceUuid);
        String deviceUuid2 = DeviceManager.getInstance().resolveUuid(upnp_uuid);
        if (!UuidMatcher.getInstance().matches(deviceUuid1, deviceUuid2))
            return;

        long l = System.currentTimeMillis();
        date.setTime(l);
        // Each line holds the reported address and the current time, formatted as yyyy-MM-dd
        // HH:mm:ss in the English locale.
        String msg = "设备上线-> " + ip + "#当前时间：" + dateFormat.format(date);
        adapter.addLog(msg);
        // Jumps the list back to its first row after each new entry.
        recyclerView.scrollToPosition(0);
    }

    private void notifyDeviceOffline(String upnp_uuid, String ip) {
        String deviceUuid1 = DeviceManager.getInstance().resolveUuid(deviceUuid);
        String deviceUuid2 = DeviceManager.getInstance().resolveUuid(upnp_uuid);
        if (!UuidMatcher.getInstance().matches(deviceUuid1, deviceUuid2))
            return;

        long l = System.currentTimeMillis();
        date.setTime(l);
        String msg = "设备掉线-> " + ip + "#当前时间：" + dateFormat.format(date);
        adapter.addLog(msg);
        recyclerView.scrollToPosition(0);
    }

    public void bindBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Clears the keep-screen-on flag set in onResume before closing the activity.
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    getActivity().finish();
                }
            }
        });
    }

    public void applyBackground() {
        rootView.setBackgroundColor(ThemeColors.contentBgColor);
    }

    public void initViews() {
        recyclerView = rootView.findViewById(R.id.recycle_view);
        backButton = rootView.findViewById(R.id.vback);
        titleView = rootView.findViewById(R.id.vtitle);
        titleView.setText("设备上线下线统计");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new OnOffLogAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    public void setDevice(DeviceItem device) {
        this.device = device;
        deviceUuid = device.uuid;
        String ip = device.IP;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so views, adapter and the back
        // listener are set up only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_dev_on_off_line_test, null);
            initViews();
            bindBackButton();
            applyBackground();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Paired with register in onResume, so events arrive only while the fragment is resumed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(EventDevOnlineMessage mEventMessage) {
        if (mEventMessage == null)
            return;

        String ip = null;
        try
        {
            ip = mEventMessage.getDevIP();
            // Pulls the host out of an address that carries a description URL. The text after
            // "Descriptor" and one separator character is parsed as a URL, and its host is kept.
            // If the address is null or parsing throws, ip keeps its raw value or null, and the
            // event is still routed by status.
            if (ip.contains("Descriptor")) {

                String tempString = ip.substring(ip.indexOf("Descriptor") + "Descriptor".length() + 1);
                URL url = new URL(tempString);
                String theIP = url.getHost();
                ip = theIP;

            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        // status 4: device came online, status 5: device went offline
        if (mEventMessage.getStatus() == 4) {
            notifyDeviceOnline(mEventMessage.getUuid(), ip);
        } else if (mEventMessage.getStatus() == 5) {
            notifyDeviceOffline(mEventMessage.getUuid(), ip);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // Keeps the screen on for as long as the test runs in the foreground.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


    }
}
