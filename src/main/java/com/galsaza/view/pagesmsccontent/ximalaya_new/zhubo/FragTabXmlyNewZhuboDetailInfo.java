/*
 * setAnnouncerInfo must run first, because initViews uses the nickname and onActivityCreated uses
 * the id. Views are set up in initViews. After the activity is created, one request asks for page
 * 1 with up to 50 albums, and no pull listener is bound here. A tapped album is given to
 * FragTabXmlyNewAlbumListDetails, which is pushed into R.id.vfrag.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.zhubo;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.action.ximalaya.XimalayaAlbumCallback;
import com.galsaza.action.ximalaya.XimalayaRadioApi;
import com.galsaza.adapter.ximalaya.XmlyAlbumAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboAnnouncersItemInfo;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewBase;
import com.galsaza.view.pagesmsccontent.ximalaya_new.fenlei.FragTabXmlyNewAlbumListDetails;
import com.zalsabex.SkinResources;

import java.util.List;

/** An announcer's albums; tapping one opens its tracks. */
public class FragTabXmlyNewZhuboDetailInfo extends FragTabXmlyNewBase {
    private XmlyNewZhuboAnnouncersItemInfo announcer;
    private XmlyAlbumAdapter adapter;

    public void setAnnouncerInfo(XmlyNewZhuboAnnouncersItemInfo info) {
        announcer = info;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_xmly_new_fenlei_detail;
    }

    @Override
    public void initViews() {
        ((TextView) rootView.findViewById(R.id.vtitle)).setText(announcer.nickname);
        ((TextView) rootView.findViewById(R.id.id_emptylable)).setText(SkinResources.getString("ximalaya_No_Results"));
        // The label stays hidden until the request answers.
        showEmptyView(rootView, false);
        rootView.findViewById(R.id.vmore).setVisibility(View.GONE);
        initContentView(rootView);
        adapter = new XmlyAlbumAdapter(getActivity());
        // idx indexes the list the adapter hands back, and the item is cast to the album type that
        // the details page's setItem takes.
        adapter.setOnItemClickListener((idx, list) -> {
            FragTabXmlyNewAlbumListDetails details = new FragTabXmlyNewAlbumListDetails();
            details.setItem((XmlyNewAlbumListHotItem) list.get(idx));
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, details, true);
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        bindBackButton((Button) rootView.findViewById(R.id.vback));
    }

    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("ximalaya_Loading____"));
        XimalayaRadioApi.getAnnouncerAlbums(announcer.id, 1, 50, new XimalayaAlbumCallback() {
            @Override
            public void onSuccess(XmlyNewAlbumListItem info, List<XmlyNewBaseItem> items) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                // The answer replaces the adapter's items rather than adding to them.
                adapter.setItems(items);
                showEmptyView(rootView, items.isEmpty());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                // On error the label is shown and the list is not cleared.
                showEmptyView(rootView, true);
            }
        });
    }
}
