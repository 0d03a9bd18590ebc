/*
 * Base fragment for the Bluetooth transmitter screens: it holds the inflated root view and the
 * shared resources, and it observes an Observable but ignores its updates.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.widget;

import android.content.res.Resources;
import android.view.View;

import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

import java.util.Observable;
import java.util.Observer;

public class FragBTTransmitterBase extends FragTabBackBase implements Observer {

    public View rootView = null;
    public Resources resources = WAApplication.resourcesHolder;

    @Override
    public void update(Observable o, Object arg) {

    }
}
