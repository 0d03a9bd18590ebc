/*
 * Checks FragmentNavigator's static helpers against the activity's FragmentManager and the
 * R.id.vfrag container. The steps run in order: root is added, list replaces it, detail is added
 * on top while list is hidden, and then goBack is called twice. After each step the main looper is
 * idled so the committed transactions run before the assertions read fragment state.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galsaza.AppLauncher;
import com.galsaza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The page stack in the app's main screen, started from the launcher: pages pushed into R.id.vfrag,
 * one replaced, one hidden under a newer page, then back twice.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentNavigatorTest {

    @Test
    public void pushReplaceAndGoBack() {
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        MusicContentPagersActivity activity = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment root = new Fragment();
        Fragment list = new Fragment();
        Fragment detail = new Fragment();

        // root is the only call passing false; the two goBack calls undo the later true calls and
        // leave root in place.
        FragmentNavigator.addFragment(activity, R.id.vfrag, root, false);
        FragmentNavigator.replaceFragment(activity, R.id.vfrag, list, true);
        ShadowLooper.idleMainLooper();
        assertFalse(root.isAdded());
        assertSame(list, fm.findFragmentById(R.id.vfrag));

        FragmentNavigator.addFragment(activity, R.id.vfrag, detail, true);
        FragmentNavigator.hideFragment(activity, list);
        ShadowLooper.idleMainLooper();
        assertSame(detail, fm.findFragmentById(R.id.vfrag));
        assertTrue(list.isHidden());

        // The first goBack removes detail and also undoes the hide, so list is visible and on top
        // again.
        FragmentNavigator.goBack(activity);
        ShadowLooper.idleMainLooper();
        assertFalse(detail.isAdded());
        assertFalse(list.isHidden());
        assertSame(list, fm.findFragmentById(R.id.vfrag));

        // The second goBack undoes the replace, which removes list and brings root back.
        FragmentNavigator.goBack(activity);
        ShadowLooper.idleMainLooper();
        assertFalse(list.isAdded());
        assertSame(root, fm.findFragmentById(R.id.vfrag));
    }
}
