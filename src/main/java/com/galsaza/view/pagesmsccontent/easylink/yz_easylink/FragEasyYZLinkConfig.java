/*
 * Fragment that builds no view of its own, because onCreateView returns null, and listens as an
 * Observer whose synchronized update does nothing. Its lifecycle callbacks hand off to
 * FragEasyYZLinkBackBase, and onDestroy detaches it from the object returned by h.a().
 */
package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.teleal.cling.android.h;

public class FragEasyYZLinkConfig extends FragEasyYZLinkBackBase implements Observer
{
    public FragEasyYZLinkConfig()
    {
        // Handler() binds to the Looper of the constructing thread, so the fragment must be
        // created on a thread that has one, such as the main thread.
        new Handler();
        new AtomicBoolean(false);
    }

    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle)
    {
        return null;
    }

    public void onDestroy()
    {
        super.onDestroy();
        // Removing this observer stops the notifier from calling update on a fragment that has
        // been destroyed.
        h.a().deleteObserver(this);
    }

    public void onResume()
    {
        super.onResume();
    }

    public synchronized void update(Observable observable, Object data)
    {
    }
}
