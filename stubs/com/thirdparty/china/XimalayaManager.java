/*
 * Stand-in for the Ximalaya sign-in SDK, which no registry serves: signing in succeeds at once
 * (no account), and its UI is the app's own Ximalaya page, placed in the main screen's R.id.vfrag.
 */
package com.thirdparty.china;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.R;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewMain;

public class XimalayaManager {

    private static final XimalayaManager instance = new XimalayaManager();

    public static XimalayaManager getInstance() {
        return instance;
    }

    public void login(Activity activity, ResultCallback callback) {
        callback.onSuccess(null);
    }

    public void open(Activity activity) {
        if (activity instanceof FragmentActivity && activity.findViewById(R.id.vfrag) != null) {
            FragmentNavigator.replaceFragment((FragmentActivity) activity, R.id.vfrag, new FragTabXmlyNewMain(), false);
        }
    }
}
