package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The page stack: push, replace, hide under a new page, go back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FragmentNavigatorTest {

    public static class Host extends FragmentActivity {
        static final int CONTAINER = 0x7f0b1001;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            frame.setId(CONTAINER);
            setContentView(frame);
        }
    }

    @Test
    public void pushReplaceAndGoBack() {
        Host activity = Robolectric.buildActivity(Host.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment root = new Fragment();
        Fragment list = new Fragment();
        Fragment detail = new Fragment();

        FragmentNavigator.addFragment(activity, Host.CONTAINER, root, false);
        FragmentNavigator.replaceFragment(activity, Host.CONTAINER, list, true);
        settle();
        assertFalse(root.isAdded());
        assertSame(list, fm.findFragmentById(Host.CONTAINER));

        FragmentNavigator.addFragment(activity, Host.CONTAINER, detail, true);
        FragmentNavigator.hideFragment(activity, list);
        settle();
        assertSame(detail, fm.findFragmentById(Host.CONTAINER));
        assertTrue(list.isHidden());

        FragmentNavigator.goBack(activity);
        settle();
        assertFalse(detail.isAdded());
        assertFalse(list.isHidden());
        assertSame(list, fm.findFragmentById(Host.CONTAINER));

        FragmentNavigator.goBack(activity);
        settle();
        assertSame(root, fm.findFragmentById(Host.CONTAINER));
        assertFalse(list.isAdded());
    }

    private static void settle() {
        ShadowLooper.idleMainLooper();
    }
}
