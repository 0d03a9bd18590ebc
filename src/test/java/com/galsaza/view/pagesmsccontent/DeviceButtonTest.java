package com.galsaza.view.pagesmsccontent;

import android.widget.TextView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMyMusicBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** The header's device button: a speaker chosen in the device list it turns to, and back on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceButtonTest {

    private List<StandInSpeaker> speakers = new ArrayList<>();
    private MusicContentPagersActivity main;

    @After
    public void stopSpeakers() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    /** Starts the app with the speakers ("name:uuid:port"). */
    private void launch(String... named) throws Exception {
        speakers = StandInSpeakers.start(named);
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        // The search is not awaited; choosing a speaker through SourceMenuRow comes after it.
        WAApplication.appInstance.upnpService.c().search();
        main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
    }

    private void chooseThroughDeviceButton(String speaker) throws Exception {
        main.findViewById(R.id.iv_devicehome).performClick();
        SourceMenuRow.choose(main, speaker);
    }

    @Test
    public void theMenuRowsAnswerAfterAChoice() throws Exception {
        launch("Porch:db-porch:0");
        chooseThroughDeviceButton("Porch");
        main.findViewById(R.id.iv_sourcehome).performClick();
        SourceMenuRow.tap(main, "My Music");
        // top is called twice so the null case is ruled out before isVisible is read.
        SourceMenu.waitFor(() -> SourceMenuRow.top(main, FragTabMyMusicBar.class) != null && SourceMenuRow.top(main, FragTabMyMusicBar.class).isVisible());
    }

    @Test
    public void theHeaderNamesTheChosenSpeaker() throws Exception {
        launch("Porch:db-porch:0", "Cellar:db-cellar:0");
        chooseThroughDeviceButton("Porch");
        // A second choice checks that the header follows the latest speaker, not only the first
        // one chosen.
        chooseThroughDeviceButton("Cellar");
        TextView name = main.findViewById(R.id.tv_dev_name);
        // The header may update after the choice returns, so the name is polled rather than
        // asserted at once.
        SourceMenu.waitFor(() -> "Cellar".equals(name.getText().toString()));
    }
}
