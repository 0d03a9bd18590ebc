/*
 * Runs a repeating reboot test on one device and times how long it takes to come back. Start sends
 * the first reboot. Whether the command succeeds or fails, sendReboot zeroes the timer, starts the
 * 0.1 s tick loop on the handler and removes the device from the UPnP registry and DeviceManager.
 * When an EventRebootMessage with status 4 arrives for the same uuid, notifyDeviceOnline stops the
 * timer, logs the elapsed time and updates the max, min and average labels. It also schedules the
 * next reboot to the reported address five seconds later, so the cycle repeats until the fragment
 * is destroyed. Events are received only between onResume and onPause.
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
import com.galsaza.action.DeviceActions;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.pagesdevcenter.equalizersettings.FragSpeakerBase;

import config.ThemeColors;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.teleal.cling.model.types.UDN;

/**
 * Test fragment that reboots the device and records timing.
 */
public class FragDevRebootUnitTest extends FragSpeakerBase {
    private View rootView = null;

    RecyclerView recyclerView;
    RebootLogAdapter adapter = null;

    TextView maxLabel, minLabel, averageLabel;
    TextView countLabel;
    Button startButton;
    TextView currentLabel;

    /**
     * Holds every recorded come-back time, in seconds. Its size drives both the run counter and
     * the average.
     */
    private List<Float> samples = new ArrayList<>();

    TextView titleView;
    Button backButton;
    /**
     * Static, so one value is shared by all instances. This class only ever sets it to true.
     */
    public static boolean rebootPending = true;

    /**
     * Message 6 drives the timer; every other message is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 6:
                    tick();
                    break;
                default:
                    break;
            }
        }
    };
    private String deviceUuid = "";
    private DeviceItem device;

    /**
     * Seconds since the last reboot command returned, counted in 0.1 steps by tick. The running
     * flag gates the loop.
     */
    float elapsedSeconds = 0f;
    boolean running = false;

    private void tick() {
        if (!running)
            return;
        // Each pass adds 0.1 and re-posts itself 100 ms later, so ten passes make about one
        // second. The count follows handler timing, not the clock. Setting running to false ends
        // the loop on the next pass.
        elapsedSeconds += 0.1;
        currentLabel.setText("" + String.format("%.1f", elapsedSeconds));
        handler.sendEmptyMessageDelayed(6, 100);
    }

    private void updateCount() {
        if (countLabel == null) {
            return;
        }
        // Shows the number of the run about to start: with two recorded samples it shows 3, and
        // with none it shows 1.
        if (samples != null && samples.size() > 0) {
            int c = samples.size();
            ++c;
            countLabel.setText("" + c);
        } else {
            countLabel.setText("" + 1);
        }

    }

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    Date date = new Date();

    /**
     * Both outcomes take the same steps, so timing starts even when the command gets no good
     * reply.
     */
    private void sendReboot(DeviceItem deviceItem){
        DeviceActions.rebootDevice(deviceItem, new ResultCallback() {

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                elapsedSeconds = 0f;
                running = true;
                // Calling tick directly shows 0.1 at once and starts the 100 ms loop.
                tick();
                rebootPending = true;
                UDN udn = new UDN(deviceUuid);
                WAApplication.appInstance.upnpService.getRegistry().removeDevice(udn);
                DeviceManager.getInstance().removeDevice(deviceUuid);
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);

                elapsedSeconds = 0f;
                running = true;
                tick();
                rebootPending = true;
                UDN udn = new UDN(deviceUuid);
                WAApplication.appInstance.upnpService.getRegistry().removeDevice(udn);
                DeviceManager.getInstance().removeDevice(deviceUuid);
            }


        });

    }

    /**
     * 延迟5秒后再次发送重启命令
     */
    private void scheduleReboot(final String ip) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCount();
                // The follow-up reboot targets a new DeviceItem that holds only the IP reported in
                // the online event, not the stored device.
                DeviceItem deviceItem = new DeviceItem();
                deviceItem.IP = ip;
                sendReboot(deviceItem);
            }
        }, 5000);
    }


    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    getActivity().finish();
                }
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a device set, the button does nothing. After the first press, Start
                // stays disabled, because nothing here enables it again.
                if (device == null)
                    return;
                startButton.setEnabled(false);

                updateCount();


                sendReboot(device);

            }
        });
    }

    public void applyBackground() {
        rootView.setBackgroundColor(ThemeColors.contentBgColor);
    }

    public void initViews() {

        maxLabel = rootView.findViewById(R.id.tv_max_lable);
        minLabel = rootView.findViewById(R.id.tv_min_lable);
        averageLabel = rootView.findViewById(R.id.tv_average_lable);
        countLabel = rootView.findViewById(R.id.tv_count_lable);
        startButton = rootView.findViewById(R.id.btn_start);
        currentLabel = rootView.findViewById(R.id.tv_current_lable);
        // The counter starts at 0, and updateCount turns it to 1 when the first run begins.
        countLabel.setText("0");

        recyclerView = rootView.findViewById(R.id.recycle_view);
        backButton = rootView.findViewById(R.id.vback);
        titleView = rootView.findViewById(R.id.vtitle);
        titleView.setText("重启测试用例");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RebootLogAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_dev_reboot_test, null);
            initViews();
            bindListeners();
            applyBackground();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending ticks and scheduled reboots, so the cycle stops along with the fragment.
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(EventRebootMessage mEventMessage) {
        if (mEventMessage == null)
            return;

        String ip = null;
        try
        {
            ip = mEventMessage.getIP();
            // Pulls the host out of an address that carries a description URL, by parsing the text
            // after "Descriptor" and one separator character. If the address is null or parsing
            // throws, ip keeps its raw value or null.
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
        // status 4: device is back online after the reboot
        if (mEventMessage.getStatus() == 4) {
            notifyDeviceOnline(mEventMessage.getUpnp_uuid(), ip);
        } else {
            mEventMessage.getStatus();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


    }

    private void updateMax(float newTime) {
        if (maxLabel == null) {
            return;
        }
        // An empty label is left unchanged, and a stored value of 0 or less counts as unset, so it
        // is replaced. With the label at "12.4", a time of 15.0 gives "15.0" while 9.8 leaves it.
        String s = maxLabel.getText().toString();
        if (StringUtils.isEmpty(s)) {
            return;
        }
        float lastMax = Float.parseFloat(s);
        if (lastMax <= 0 || newTime > lastMax) {
            maxLabel.setText("" + String.format(Locale.US, "%.1f", newTime));
        }
    }

    private void updateMin(float newTime) {
        if (minLabel == null) {
            return;
        }

        String s = minLabel.getText().toString();
        if (StringUtils.isEmpty(s)) {
            return;
        }
        // Mirrors updateMax: with the label at "12.4", a time of 9.8 gives "9.8" while 15.0 leaves
        // it.
        float lastMin = Float.parseFloat(s);

        if (lastMin <= 0 || newTime < lastMin) {
            minLabel.setText("" + String.format(Locale.US, "%.1f", newTime));
        }
    }

    private void updateStats(float newTime) {
        updateMax(newTime);
        updateMin(newTime);
        updateAverage(newTime);
    }

    /**
     * Must run before Start. Incoming events and the registry removal use the uuid stored here.
     */
    public void setDevice(DeviceItem device) {
        this.device = device;
        deviceUuid = device.uuid;
    }

    private void updateAverage(float newTime) {
        if (averageLabel == null) {
            return;
        }

        if (samples != null && samples.size() > 0) {

        } else {
            // With no samples yet, the raw time is shown first and then overwritten below by the
            // formatted mean.
            averageLabel.setText("" + newTime);
        }

        // The new time joins the list before the mean is taken: samples 10.0 and 12.0 plus 14.0
        // give 36.0 / 3, shown as "12.0".
        samples.add(newTime);
        int count = samples.size();
        float total = 0;
        for (int i = 0; i < count; ++i) {
            float time = samples.get(i);
            total += time;
        }

        averageLabel.setText("" + String.format("%.1f", total / count));

    }

    /**
     * Removes every "uuid:" and every hyphen, and returns "" for input that StringUtils.isEmpty
     * rejects. For example, "uuid:AB-12" becomes "AB12".
     */
    private String normalizeUuid(String deviceUuid) {
        if (StringUtils.isEmpty(deviceUuid)) {
            return "";
        }
        if (deviceUuid.contains("uuid:")) {
            deviceUuid = deviceUuid.replaceAll("uuid:", "");
        }

        if (deviceUuid.contains("-")) {
            deviceUuid = deviceUuid.replaceAll("-", "");
        }

        return deviceUuid;

    }

    private void notifyDeviceOnline(String upnp_uuid, String ip) {
        String deviceUuid1 = normalizeUuid(deviceUuid);
        String deviceUuid2 = normalizeUuid(upnp_uuid);
        // Counts as a match when either normalized id contains the other, ignoring case, so "AB12"
        // and "ab12ef" match.
        boolean isSameDevice = deviceUuid1.toLowerCase().contains(deviceUuid2.toLowerCase()) || deviceUuid2.toLowerCase().contains(deviceUuid1.toLowerCase());
        if (!isSameDevice) {
            // An event for another device leaves the timer running.
            rebootPending = true;
            return;
        }

        // Stops the tick loop, freezing elapsedSeconds as this run's time.
        running = false;

        long l = System.currentTimeMillis();
        date.setTime(l);
        String msg = "设备上线: " + ip + "#当前时间：" + dateFormat.format(date) + "#本次上线共用:" + String.format("%.1f", elapsedSeconds) + " s";
        adapter.addLog(msg);
        recyclerView.scrollToPosition(0);

        // The frozen time feeds max, min and average before the next reboot is queued.
        updateStats(elapsedSeconds);

        scheduleReboot(ip);
    }


}
