package com.galsaza.view.pagesmsccontent.easylink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.galsaza.AppLauncher;
import com.galsaza.R;

/** Test helper: the first-run guide paged to its end and its start button pressed, which opens the setup wizard. */
final class Guide {
    private Guide() {
    }

    static LinkDeviceAddActivity start(AppLauncher launcher, Activity guide) {
        ViewPager pager = guide.findViewById(R.id.viewpager_img);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (View v : guide.getWindow().getDecorView().getTouchables()) {
            if (v.getId() == R.id.btn_start && v.getVisibility() == View.VISIBLE) v.performClick();
        }
        return (LinkDeviceAddActivity) launcher.follow();
    }
}
