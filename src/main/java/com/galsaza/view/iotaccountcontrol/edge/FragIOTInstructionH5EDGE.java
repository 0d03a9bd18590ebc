/*
 * Shows a help page in a WebView, loading the URL from the skin string
 * "http_iot_general_helpter_h5" the first time the fragment resumes. The header hides the back
 * button and uses the more button, drawn with close icons, as the close control. A tap on that
 * button finishes the hosting activity after a 500 ms delay.
 */
package com.galsaza.view.iotaccountcontrol.edge;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class FragIOTInstructionH5EDGE extends FragIOTAccountLoginBase{

    private View rootView = null;
    private WebView webView;
    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton;
    /**
     * Guards loadHelpPage so later onResume calls, such as after returning from the background, do
     * not reload the page.
     */
    boolean hasLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_instruction_h5, null);
            initViews();
            bindListeners();
            applyMoreIconStyle();
            bindClickListeners(rootView);
        }
        return rootView;
    }

    public void bindListeners() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hasLoaded) {
            // Set before the load starts, so a page that fails to load is not retried on later
            // resumes.
            hasLoaded = true;
            loadHelpPage();
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
    }

    @Override
    public void onMoreClick() {
        super.onMoreClick();
        if(getActivity() != null) {
            // close the page shortly after the close button is tapped
            Flowable.just(true).delay(500, TimeUnit.MILLISECONDS, Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(aBoolean -> {
                        // The activity may be detached during the 500 ms wait, so it is checked
                        // again on the main thread before finish.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
            });

        }
    }

    public void applyMoreIconStyle() {
        // Builds the button background from two named close icons, one tinted white and the other
        // light gray.
        Drawable drawableMore = SkinResources.getGradientDrawable(WAApplication.appInstance,
                "icon_close_f", getResources().getColor(R.color.white),
                "icon_close_p", getResources().getColor(R.color.color_BBBBBB));
        // The button keeps its layout background when no drawable is produced.
        if(drawableMore != null) {
            moreButton.setBackground(drawableMore);
        }
    }

    private void loadHelpPage() {
        WAApplication.appInstance.showLoading(getActivity(), 10000L, null);
        String url = SkinResources.getString("http_iot_general_helpter_h5");
        // A plain WebViewClient makes links in the page load inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    public void initViews() {
          titleView = rootView.findViewById(R.id.vtitle);
          backButton = rootView.findViewById(R.id.vback);
          moreButton = rootView.findViewById(R.id.vmore);

          webView = rootView.findViewById(R.id.webview_instruction);
          titleView.setText("");
          // The back button is hidden and the more button shown, because onMoreClick closes the
          // page.
          backButton.setVisibility(View.GONE);
          moreButton.setVisibility(View.VISIBLE);
        setTitle(rootView, SkinResources.getString("Help").toUpperCase());
    }
}
