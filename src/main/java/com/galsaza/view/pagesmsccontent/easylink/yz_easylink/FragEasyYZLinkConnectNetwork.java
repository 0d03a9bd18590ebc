/*
 * Fragment whose lifecycle methods only call the FragEasyYZLinkBackBase versions, and whose
 * onCreateView returns null, so it shows no layout of its own. Its constructor builds a Handler,
 * two ContextHelper.DeviceCallback objects with empty connected, failed and rejected handlers, and
 * an empty Runnable. None of these objects is stored in a field.
 */
package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.ContextHelper;

public class FragEasyYZLinkConnectNetwork extends FragEasyYZLinkBackBase
{
    public FragEasyYZLinkConnectNetwork()
    {
        // Handler() needs a Looper on the constructing thread, or Android throws, so construct
        // this fragment on the main thread.
        new Handler();
        new ContextHelper.DeviceCallback()
        {
            public void onConnected(DeviceItem deviceitem)
            {
            }

            public void onConnectFailed(DeviceItem deviceitem)
            {
            }

            public void onConnectRejected(DeviceItem deviceitem)
            {
            }
        };
        new ContextHelper.DeviceCallback()
        {
            public void onConnected(DeviceItem deviceitem)
            {
            }

            public void onConnectFailed(DeviceItem deviceitem)
            {
            }

            public void onConnectRejected(DeviceItem deviceitem)
            {
            }
        };
        new Runnable()
        {
            public void run()
            {
            }
        };
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle)
    {
        return null;
    }

    public void onResume()
    {
        super.onResume();
    }
}
