/*
 * Shows a fixed waiting screen while the sign-in runs. It has a progress bar and the skin string
 * for "Logging into Amazon", hides the back button, and shows the header's extra button with the
 * "Cancel" text. The view is inflated and set up once, then reused.
 */
package com.galsaza.view.iotaccountcontrol.autoenable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.utils.CircularProgressBar.developer.SimpleProgressBar;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;

public class FragAmazonLogging  extends FragIOTAccountLoginBase {
    private View rootView=null;
    private TextView titleLabel;

    @Override public void onMoreClick() {
        super.onMoreClick();

    }
    private void showLoading(){
        applyTheme(rootView);
    }

    public void showLoadingState() {
        showLoading();
    }
    public void initViews() {

        SimpleProgressBar progressBar = (SimpleProgressBar) rootView.findViewById(R.id.anim_load);

        titleLabel = (TextView) rootView.findViewById(R.id.tv_label1);
        titleLabel.setText(SkinResources.getString("Logging into Amazon"));
        setBackVisible(rootView, false);
        setMoreVisible(rootView, true);
        setTitle(rootView,SkinResources.getString("Link alexa skill"));
        setMoreText(rootView,SkinResources.getString("Cancel"));

    }


    public void initListeners() {
    }
    /**
     * Builds the view only on the first call and later calls return the cached rootView, so
     * initViews runs before theming and click binding, and each runs just once.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_logging, null);
            initViews();
            initListeners();
            showLoadingState();
            bindClickListeners(rootView);
        }

        return rootView;
    }
}
