/*
 * Launches the app as on a first run and checks that Splash2Activity is the screen shown, that a
 * MusicContentPagersActivity was also started, and that the shown window holds some text.
 */
package com.galsaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galsaza.app.Splash2Activity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstRunShowsTheGuideOverTheMainScreen() {
        AppLauncher launcher = new AppLauncher();
        Activity shown = launcher.launch();
        assertEquals(Splash2Activity.class, shown.getClass());
        assertTrue(launcher.started.stream().anyMatch(a -> a instanceof MusicContentPagersActivity));
        assertTrue(AppLauncher.texts(shown.getWindow().getDecorView()).size() > 0);
    }
}
