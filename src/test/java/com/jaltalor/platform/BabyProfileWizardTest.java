/*
 * Drives the baby-profile wizard activity under Robolectric from an empty-name refusal through to
 * its result intent. current asks the pager's adapter for the fragment at the shown index and
 * takes its view. button and find walk that view tree to reach the controls. After each click the
 * main looper is idled so the posted toast or page change lands before the next lookup.
 */
package com.jaltalor.platform;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jaltalor.platform.common.cache.BabyProfileCache;
import com.jaltalor.platform.ui.activity.BabyGuideProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The platform's baby-profile wizard, started by a host as a library page: an empty name is
 * refused, then name, birthday and done hand the profile back.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyProfileWizardTest {

    @Test
    public void wizardHandsBackTheProfile() {
        // The platform is initialised before the wizard activity is built and taken through
        // setup() to its resumed state.
        JaltalorPlatform.init(RuntimeEnvironment.getApplication(), "app-key", "app-secret", "sn-1");
        BabyGuideProfileActivity wizard = Robolectric.buildActivity(BabyGuideProfileActivity.class).setup().get();
        ViewGroup pager = wizard.findViewById(com.galsaza.R.id.viewPager);

        // The nickname field is still empty here, so the next click is refused and only a toast is
        // shown.
        button(current(pager), "下一步").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请输入宝贝昵称", ShadowToast.getTextOfLatestToast());

        // find returns the first EditText met in depth-first order on the current step, taken here
        // as the nickname field.
        find(current(pager), EditText.class).setText("Mimi");
        button(current(pager), "下一步").performClick();
        ShadowLooper.idleMainLooper();
        button(current(pager), "下一步").performClick();   // the birthday step
        ShadowLooper.idleMainLooper();
        // No birthday or gender was chosen, yet the result must still carry a non-null birthday
        // and the gender "boy".
        button(current(pager), "完成").performClick();

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(wizard).getResultCode());
        Intent result = Shadows.shadowOf(wizard).getResultIntent();
        BabyProfileCache profile = (BabyProfileCache) result.getSerializableExtra("babyProfile");
        assertEquals("Mimi", profile.nickname);
        assertEquals("boy", profile.gender);
        org.junit.Assert.assertNotNull(profile.birthday);
    }

    /** The page the pager shows: the view of its current step. */
    private static View current(ViewGroup pager) {
        androidx.viewpager.widget.ViewPager vp = (androidx.viewpager.widget.ViewPager) pager;
        // The cast needs the pager to be a ViewPager with a FragmentPagerAdapter, or a
        // ClassCastException is thrown.
        return ((androidx.fragment.app.FragmentPagerAdapter) vp.getAdapter()).getItem(vp.getCurrentItem()).getView();
    }

    /** The button with the text under v. */
    private static Button button(View v, String text) {
        // Pre-order depth-first search: the view is checked before its children, so the first
        // button in tree order whose text equals text exactly is returned, or null when none
        // matches.
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) return (Button) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                Button b = button(g.getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    /**
     * The same walk as button, matched by runtime type, so a subclass of type also counts; returns
     * null when nothing matches.
     */
    @SuppressWarnings("unchecked")
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }
}
