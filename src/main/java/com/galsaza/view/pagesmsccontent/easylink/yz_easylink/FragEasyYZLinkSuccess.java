/*
 * Fragment extending FragEasyYZLinkBackBase that builds no user interface of its own.
 */
package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragEasyYZLinkSuccess extends FragEasyYZLinkBackBase {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null leaves the fragment without a view, so it shows nothing on screen.
        return null;
    }
}
