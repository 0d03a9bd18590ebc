/*
 * Base fragment with helpers for the themed background, the header title and colour, and
 * navigation through the host activity's support FragmentManager.
 */
package com.zentalia.base;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalsabex.SkinResources;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;

import config.AppConfig;
import config.ThemeColors;

public class LPFragment extends Fragment {


    public void applyBackground(View view) {
        if (null == view) return;
        Drawable mDrawable;
        // The AppConfig flag picks a solid theme colour or a fixed image from the application's
        // resources.
        if (AppConfig.useSolidBackground) {
            mDrawable = new ColorDrawable(ThemeColors.contentBgColor);
        } else {
            mDrawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.launchflow_launchimage_001_an);
        }
        if (null != mDrawable) {
            view.setBackground(mDrawable);
        }
    }

    protected void replaceFragmentWithBackStack(Fragment f, int resId, boolean addToBackStack, String tag) {
        if (f == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm == null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (ft == null) {
            return;
        }
        // The slide animations are always set here, even for the first fragment, which LPActivity
        // does not animate.
        ft.setCustomAnimations(R.anim.frag_anim_left_in, R.anim.frag_anim_left_out, R.anim.frag_anim_right_in, R.anim.frag_anim_right_out);
        ft.replace(resId, f);
        if (addToBackStack) {
            ft.addToBackStack(tag);
        }
        // commitAllowingStateLoss does not throw after the activity saves its state, but the
        // change can be lost if that state is later restored.
        ft.commitAllowingStateLoss();
    }

    protected void popToPreviousFragment() {
        FragmentActivity activity = getActivity();
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm == null) {
            return;
        }
        // Only the top back-stack entry is popped.
        fm.popBackStack();
    }

    protected void popBackStackTo(String fragmentTag) {
        FragmentActivity activity = getActivity();
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm == null) {
            return;
        }
        // With flags set to 0, entries above the one tagged fragmentTag are popped and that entry
        // stays; with a tag not on the stack nothing is popped.
        fm.popBackStack(fragmentTag, 0);
    }

    protected void setHeaderTitle(View view, String title) {
        if (view == null) {
            return;
        }
        TextView ht = view.findViewById(R.id.tv_title);
        if (ht != null) {
            // The title goes through SkinResources.getString before it is shown, rather than being
            // set as given.
            ht.setText(SkinResources.getString(title));
        }
        // The font style is applied to the title view whether or not setText ran.
        LPFontUtils.getInstance().applyTextType(ht, LPFontUtils.LP_Enum_Text_Type.Text_Title);
    }

    protected void setHeaderBackground(View view) {
        if (view == null) {
            return;
        }
        View vbg = view.findViewById(R.id.vheader);
        if (vbg != null) {
            // Only the view with id vheader is coloured, using the theme's header colour.
            vbg.setBackgroundColor(ThemeColors.headerBgColor);
        }
    }

}
