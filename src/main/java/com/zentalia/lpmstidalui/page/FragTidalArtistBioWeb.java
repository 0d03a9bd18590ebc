/*
 * Shows an artist biography in a WebView and turns its link markup into tappable italic tags that
 * open album or artist pages. setContent stores the raw text and title. initViews enables
 * JavaScript and exposes JsBridge as window.Android, and refreshData loads the page built by
 * buildHtml. A jQuery click handler in the page reads the artistId or albumId attribute of the
 * tapped tag and calls the matching bridge method, which pushes a FragTidalCommon page.
 */
package com.zentalia.lpmstidalui.page;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.baseui.BaseFragment;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.zentalia.lpmstidal.bean.TidalHeader;
import com.zentalia.lpmstidal.bean.TidalPlayItem;
import com.musicsdk.common.util.MessageUtil;
import com.galsaza.R;

public class FragTidalArtistBioWeb extends BaseFragment {

    private ImageView backButton;
    private ImageView refreshButton;
    private WebView webView;
    private String bodyText;
    private String title;

    /**
     * Returns an empty page when there is no text. The replacements turn, for example, [wimpLink
     * artistId="42"]Name[/wimpLink] into <i artistId="42">Name</i>. They rewrite bodyText in
     * place, so a second call finds nothing left to replace.
     */
    private String buildHtml() {
        if (TextUtils.isEmpty(bodyText)) return "";

        // turn the [wimpLink ...]...[/wimpLink] markup into clickable <i> tags
        bodyText = bodyText.replace("[wimpLink", "<i");
        bodyText = bodyText.replace("[/wimpLink]", "</i>");
        bodyText = bodyText.replace("\"]", "\">");

        MessageUtil.log("FragTidalArtistBioWeb", "body data = " + bodyText);

        // Inline CSS colours the <i> links. The script needs jQuery loaded in the head. It calls
        // onArtistClick when a tapped tag has artistId and onAlbumClick when it has albumId, so a
        // tag with both fires both and one with neither does nothing.
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" " +
                "content=\"width=device-width, initial-scale=1.0\"><style>  i { color: #00b28e;font-style:normal; }" +
                " </style><script src=\"https://libs.baidu.com/jquery/2.0.0/jquery.min.js\"></script></head><body " +
                "style= \"color:white; font-size:17px; font-family: sans-serif; line-height:30px; background:#17171a;\"><p>" + bodyText + "</p>" +
                "<script>$('i').click(function(){let name = $(this).text();let artistId = $(this).attr('artistId');let " +
                "albumId = $(this).attr('albumId');if(artistId){window.Android.onArtistClick(name, artistId)}if(albumId){window.Android.onAlbumClick(name, albumId)}})</script>" +
                "</body></html>";
    }

    @Override protected int getLayoutId() {
        return R.layout.frag_new_tidal_login;
    }

    @Override protected void refreshData() {
        webView.loadDataWithBaseURL(null, buildHtml(), "text/html", "utf-8", null);
    }

    @Override protected void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                FragmentNavigator.goBack(hostFragment);
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // nothing
            }
        });
    }

    @Override protected void initViews() {
        backButton = rootView.findViewById(R.id.back);
        refreshButton = rootView.findViewById(R.id.refresh);
        TextView titleView = rootView.findViewById(R.id.tidal_web_header_title);
        // The title must be set through setContent before the views are created, since it is read
        // only here.
        titleView.setText(title);

        webView = rootView.findViewById(R.id.id_webView);
        // JavaScript must be on for the click script, and the bridge name "Android" must match
        // window.Android in buildHtml.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus();
        webView.addJavascriptInterface(new JsBridge(), "Android");
    }

    /**
     * Call before the fragment is shown: buildHtml reads bodyText on each refresh and initViews
     * reads title.
     */
    public void setContent(String content, String title) {
        bodyText = content;
        this.title = title;
    }

    private class JsBridge {
        /**
         * Opens the album as an intact-layout FragTidalCommon page with item type 2, the tag text
         * as title and track name, and id as the album id.
         */
        @JavascriptInterface public void onAlbumClick(String name, String id) {
            Log.e("webview", "album name = " + name + " id = " + id);

            FragTidalCommon fragTidalCommon = new FragTidalCommon();
            TidalHeader tidalHeader = new TidalHeader();
            tidalHeader.setHeadTitle(name);
            tidalHeader.setLayoutType("intact");
            tidalHeader.setItemType(2);

            TidalPlayItem tidalPlayItem = new TidalPlayItem();
            tidalPlayItem.setTrackName(name);
            tidalPlayItem.setAlbumId(id);

            fragTidalCommon.setHeader(tidalHeader, false, false);
            fragTidalCommon.setPlayItem(tidalPlayItem);
            FragmentNavigator.addFragment(hostFragment, fragTidalCommon, true);
        }

        /**
         * Same as onAlbumClick, but with item type 3 and the id stored as the artist id.
         */
        @JavascriptInterface public void onArtistClick(String name, String id) {
            Log.e("webview", "artist name = " + name + " id = " + id);

            FragTidalCommon fragTidalCommon = new FragTidalCommon();
            TidalHeader tidalHeader = new TidalHeader();
            tidalHeader.setHeadTitle(name);
            tidalHeader.setLayoutType("intact");
            tidalHeader.setItemType(3);
            TidalPlayItem tidalPlayItem = new TidalPlayItem();
            tidalPlayItem.setTrackName(name);
            tidalPlayItem.setArtistId(id);
            fragTidalCommon.setHeader(tidalHeader, false, false);
            fragTidalCommon.setPlayItem(tidalPlayItem);
            FragmentNavigator.addFragment(hostFragment, fragTidalCommon, true);
        }
    }
}
