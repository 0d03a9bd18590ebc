package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.GroupVolumeUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** The main screen's device list: pick a speaker, join another one to its group and take it out again, set a member's volume. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListGroupTest {

    private List<StandInSpeaker> speakers = new ArrayList<>();
    private ListView list;

    /** Each test its own two speakers on free ports; the speakers of earlier tests (stopped) and their group volume dialog are forgotten, as in a new process. */
    private void startSpeakers(String master, String slave) throws Exception {
        // The device map is static, so speakers from earlier tests would stay listed unless it is
        // cleared.
        DeviceManager.deviceMap.clear();
        GroupVolumeUtils.handleEmptyGroup();
        // The master is started first, so speakers.get(0) is always the master and speakers.get(1)
        // the slave.
        speakers = StandInSpeakers.start(master + ":rt-" + master + ":0", slave + ":rt-" + slave + ":0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
    }

    @After
    public void stopSpeakers() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void joinsASpeakerToTheCurrentOnesGroupAndLeaves() throws Exception {
        startSpeakers("Study", "Hall");
        join("Hall", "Study");
        // After a join, the slave row's group button carries the leave label.
        TextView leave = row("Hall").findViewById(R.id.device_group);
        assertEquals("devicelist_Leave_group", leave.getText().toString());
        // The DeviceItem is taken from the group manager before leaving, so afterwards the check
        // can confirm that this same item is back among DeviceManager's devices.
        DeviceItem hall = DeviceGroupManager.getInstance().getDeviceByUuid("rt-Hall");

        leave.performClick();
        waitFor(() -> speakers.get(0).slaves().isEmpty());
        // the app has listed the speaker that left as one of its own: once
        waitFor(() -> DeviceManager.getInstance().getDevices().contains(hall) && !AppLauncher.texts(list).contains("    Hall"));
        // Collections.frequency counts only exact entries, so an indented "    Hall" member row
        // would not count. This asserts a single standalone Hall row.
        assertEquals(1, Collections.frequency(AppLauncher.texts(list), "Hall"));
    }

    @Test
    public void setsAGroupMembersVolumeFromTheGroupVolumeDialog() throws Exception {
        startSpeakers("Den", "Loft");
        join("Loft", "Den");
        // The volume button on the master's row opens the group volume dialog, whose latest
        // instance is read through ShadowDialog.
        row("Den").findViewById(R.id.device_volume).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup rows = dialog.findViewById(R.id.vlinearlayout1);
        // The dialog lists the master's row, then the member's, then the group row last; child
        // indexes 1 and 2 below rely on this order.
        assertEquals(Arrays.asList("Den", "Loft", "NewDeviceList_Group_volume"), AppLauncher.texts(rows));

        SeekBar loft = rows.getChildAt(1).findViewById(R.id.vseek_vol);
        // The drag is played by hand through the bar's listener. setProgress alone does not report
        // a change from the user, so onProgressChanged is called with fromUser set to true.
        SeekBar.OnSeekBarChangeListener drag = Shadows.shadowOf(loft).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(loft);
        loft.setProgress(55);
        drag.onProgressChanged(loft, 55, true);
        drag.onStopTrackingTouch(loft);

        waitFor(() -> "55".equals(speakers.get(1).player("vol")));
        // Only the dragged member's volume changes; the master still reports its earlier level.
        assertEquals("30", speakers.get(0).player("vol"));
    }

    @Test
    public void appliesTheGroupVolumesLastChangeWhenTheDragEndsRightAfterAnother() throws Exception {
        startSpeakers("Attic", "Porch");
        join("Porch", "Attic");
        row("Attic").findViewById(R.id.device_volume).performClick();
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.vlinearlayout1);
        // Child 2 is the group row, the last one in the dialog.
        SeekBar group = rows.getChildAt(2).findViewById(R.id.vseek_vol);
        SeekBar.OnSeekBarChangeListener drag = Shadows.shadowOf(group).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(group);
        group.setProgress(40);
        drag.onProgressChanged(group, 40, true);
        // released at 50 within 50 ms of the change to 40
        group.setProgress(50);
        drag.onStopTrackingTouch(group);

        waitFor(() -> "50".equals(speakers.get(0).player("vol")) && "50".equals(speakers.get(1).player("vol")));
    }

    /** Picks master on the device list, then joins slave to its group. */
    private void join(String slave, String master) throws Exception {
        // join launches the app itself, so each test launches once, through join.
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        // the device list page's own list (the play view page beside it has one too)
        list = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragMenuContentRT).findFirst().get().getView().findViewById(R.id.vlist);
        // the search the app makes at its start ran before the stand-ins were named
        WAApplication.appInstance.upnpService.c().search();
        waitFor(() -> AppLauncher.texts(list).containsAll(Arrays.asList(master, slave)));

        // The row and the position both come from the master's name; the click sets the current
        // device before returning, as the assertion checks.
        list.performItemClick(row(master), position(master), 0);
        assertEquals(master, WAApplication.appInstance.currentDevice.Name);
        // Runs the work posted by the pick before the slave row's button is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        TextView join = row(slave).findViewById(R.id.device_group);
        assertEquals("devicelist_Join_group", join.getText().toString());
        join.performClick();

        waitFor(() -> speakers.get(0).slaves().containsKey("rt-" + slave));
        // A slave is shown under its master with its name indented by four spaces.
        waitFor(() -> AppLauncher.texts(list).contains("    " + slave));
    }

    /**
     * Compares trimmed names, so indented member rows match as well. Only laid-out children are
     * scanned, and a name that is not found fails with the list's texts.
     */
    private int position(String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.device_name)).getText().toString().trim().equals(name)) return i;
        }
        throw new AssertionError(name + " is not listed: " + AppLauncher.texts(list));
    }

    private View row(String name) {
        return list.getChildAt(position(name));
    }

    /**
     * Runs every task already due on the main looper before each check, without moving its clock.
     * It gives up after 15 seconds of wall time.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }
}
