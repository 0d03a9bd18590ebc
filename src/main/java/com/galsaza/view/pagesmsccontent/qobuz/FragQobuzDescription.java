/*
 * Shows a detail page for one Qobuz new-release album: title, artist, a bit-depth and sample-rate
 * line, a hi-res badge, release date with record label, genre, and an optional digital-booklet
 * link. The caller must pass the release item, and optionally the album info, through the two
 * setters before the view is created, because initViews reads releaseItem directly. onCreateView
 * inflates the layout once and then runs initViews, bindListeners and applyTheme in that order.
 * The back button navigates back, and the booklet label opens its URL with an ACTION_VIEW intent.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailAlbumInfoItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.utils.DateFormatUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;
import config.ThemeColors;

import java.util.Observable;

public class FragQobuzDescription extends FragQobuzBase{

    /**
     * App-wide resources, fetched in initViews and used for date formatting and for the label-name
     * span colour.
     */
    private Resources resources;

    private final Handler handler = new Handler();

    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton = null;

    private RelativeLayout labelLayout = null;
    private TextView label1 = null;
    private TextView label2 = null;
    private TextView label3 = null;
    private TextView label4 = null;
    private TextView label5 = null;
    private TextView label6 = null;
    private TextView label7 = null;

    /**
     * Set by setReleaseItem; must be non-null before initViews runs, since its fields are read
     * without a check.
     */
    private QobuzNewReleasesItem releaseItem = null;
    /**
     * Optional; when null the booklet link is hidden and its click handler does nothing.
     */
    private NewReleaseDetailAlbumInfoItem albumInfo = null;

    public FragQobuzDescription() {
    }

    @Override
    public void initViews() {
        resources = WAApplication.appInstance.getResources();
        titleView =  rootView.findViewById(R.id.vtitle);
        backButton =  rootView.findViewById(R.id.vback);
        moreButton =  rootView.findViewById(R.id.vmore);

        label1 = rootView.findViewById(R.id.vlabel1);
        label2 = rootView.findViewById(R.id.vlabel2);
        label3 = rootView.findViewById(R.id.vlabel3);
        label4 = rootView.findViewById(R.id.vlabel4);
        label5 = rootView.findViewById(R.id.vlabel5);
        label6 = rootView.findViewById(R.id.vlabel6);
        label7 = rootView.findViewById(R.id.vlabel7);
        labelLayout = rootView.findViewById(R.id.vlabellayout);

        label3.setText(SkinResources.getString("HI-RES"));
        titleView.setText(releaseItem.title);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        label7.setText(SkinResources.getString("qobuz_See_digital_booklet"));
        // A null albumInfo counts as an empty URL, so label7 stays hidden when there is no booklet
        // to open.
        String url = albumInfo == null ? "" : albumInfo.goodies_original_url;
        if(StringUtils.isEmpty(url))
        {
            label7.setVisibility(View.GONE);
        }
        else
        {
            label7.setVisibility(View.VISIBLE);
        }
        label1.setText(releaseItem.title);
        label2.setText(releaseItem.artist_name);
        // For example, a bit depth of 24 and a rate of 96 give "24 bits / 96 kHz - " followed by
        // the localized stereo text.
        String infoText = releaseItem.maximum_bit_depth  + " bits / " + releaseItem.maximum_sampling_rate + " kHz" + " - " + SkinResources.getString("qobuz_Stereo");
        label4.setText(infoText);
        // The layout holding the hi-res badge is shown only when the release is flagged hi-res.
        if(releaseItem.hires)
            labelLayout.setVisibility(View.VISIBLE);
        else
            labelLayout.setVisibility(View.GONE);

        // Two lines: the localized "released" word and formatted date, then "at" and the label
        // name.
        String label5Text = SkinResources.getString("qobuz_Released") + " " + DateFormatUtils.format(releaseItem.released_at, resources) + "\nat " + releaseItem.label_name;
        label5.setText(label5Text);

        // String.valueOf turns a null label name into "null", which matches what the concatenation
        // above wrote, so the search still finds it; the span then covers from this offset to the
        // end of the text.
        int start = label5.getText().toString().indexOf(String.valueOf(releaseItem.label_name));
        SpannableString spannableString = new SpannableString(label5.getText().toString());
        // The click handler is empty; the span only restyles the label name in dark gray with no
        // underline.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(resources.getColor(R.color.dark_gray));
                ds.setUnderlineText(false);
            }
        },start,spannableString.length()
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        label5.setText(spannableString);
        label6.setText(releaseItem.genre_name);

        // INVISIBLE rather than GONE, so the more button keeps its space in the title bar.
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(rootView);
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity is null once the fragment is detached, so navigation is skipped in
                // that case.
                if(getActivity() != null) {
                    // In the X1 configuration a progress dialog from the base class may be
                    // showing, so it is dismissed before leaving the page.
                    if (AppConfig.X1) {
                        dismissProgress();
                    }
                    FragmentNavigator.goBack(getActivity());
                }
            }
        });

        label7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(albumInfo == null)
                    return ;
                // The stored booklet URL is handed to whatever app handles ACTION_VIEW for it.
                Uri path = Uri.parse(albumInfo.goodies_original_url);
                Intent intent = new Intent(Intent.ACTION_VIEW, path);
                startActivity(intent);
            }
        });
    }


    @Override
    public void applyTheme() {
        label1.setTextColor(ThemeColors.titleColor);
        label2.setTextColor(ThemeColors.secondaryTextColor);
        label3.setTextColor(ThemeColors.titleColor);
        label4.setTextColor(ThemeColors.titleColor);
        label5.setTextColor(ThemeColors.titleColor);
        label6.setTextColor(ThemeColors.titleColor);
        label7.setTextColor(ThemeColors.titleColor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view and its contents are built only on the first call; setter calls made after that
        // do not refresh the labels.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qobuz_description, null);
            initViews();
            bindListeners();
            applyTheme();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
    }

    public void setAlbumInfo(NewReleaseDetailAlbumInfoItem albumInfo) {
        this.albumInfo = albumInfo;
    }

    public void setReleaseItem(QobuzNewReleasesItem releaseItem) {
        this.releaseItem = releaseItem;
    }
}
