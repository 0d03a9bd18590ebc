/*
 * Lists the tags of one category, fetching them each time the fragment resumes and opening an
 * album list for a tapped tag. onCreateView inflates the layout, then initViews finds the views
 * and attaches the adapter, and bindListeners wires the back, more and row taps. onResume calls
 * loadTagList, which shows a loading dialog and requests the tags. The callback hides the dialog,
 * and updateTagList posts the result through the handler to refill the adapter. Callers must use
 * setCategory and setTitle before the view is created: the title is read once in initViews, and a
 * null category means nothing loads.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.fenlei;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.ximalaya.XimalayaRadioApi;
import com.galsaza.action.ximalaya.XmlyItemListCallback;
import com.galsaza.adapter.ximalaya.XmlyNewTagListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewCategoriesListItem;
import com.galsaza.model.ximalaya_new.XmlyNewTagListItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewBase;
import com.galsaza.view.pagesmsccontent.ximalaya_new.search.FragTabXmlyNewSearchMain;

import java.util.List;

public class FragTabXmlyNewTagList extends FragTabXmlyNewBase {
    /**
     * Cast to XmlyNewCategoriesListItem in loadTagList and in the row click handler, so it must
     * hold that subtype.
     */
    private XmlyNewBaseItem category = null;
    private TextView emptyLabel = null;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private XmlyNewTagListAdapter tagAdapter = null;
    /**
     * Built with the fragment, so it posts to the looper of the thread that constructed it.
     */
    private Handler handler = new Handler();
    private String title = "";

    /**
     * Both paths hide the loading dialog; failure only reveals the empty label and leaves any
     * earlier rows in the adapter.
     */
    XmlyItemListCallback
            tagListCallback = new XmlyItemListCallback() {

        @Override
        public void onSuccess(List<XmlyNewBaseItem> results) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            updateTagList(results);
        }

        @Override
        public void onFailure(Throwable e) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            emptyLabel.setVisibility(View.VISIBLE);
        }
    };

    private void loadTagList() {
        // Without a category the method returns before the loading dialog appears, so no dialog is
        // left showing.
        if (category == null)
            return;

        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("ximalaya_Loading____"));
        XimalayaRadioApi.getTagList(((XmlyNewCategoriesListItem) category).id, tagListCallback);
    }

    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();
        emptyLabel = rootView.findViewById(R.id.id_emptylable);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        titleView.setText(title);
        moreButton.setVisibility(View.VISIBLE);
        // Base class set-up runs before listView is configured; pulling is then disabled both
        // ways, so resuming is what reloads the list.
        initPageView(rootView);
        initContentView(rootView);

        ((PullableListViewWithControl) listView).setCanPullDown(false);
        ((PullableListViewWithControl) listView).setCanPullUp(false);
        emptyLabel.setText(SkinResources.getString("ximalaya_No_Results"));
        // Hidden until a load ends with no items or fails.
        emptyLabel.setVisibility(View.GONE);
        tagAdapter = new XmlyNewTagListAdapter(getActivity());
        listView.setAdapter(tagAdapter);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });
        // Opens the search screen on top of this one.
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragTabXmlyNewSearchMain main = new FragTabXmlyNewSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, main, true);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (tagAdapter == null)
                    return;
                // The tapped position indexes straight into the adapter's data. Its tag name and
                // the category id together select the albums to show.
                XmlyNewTagListItem item = (XmlyNewTagListItem) tagAdapter.getData().get(position);
                FragTabXmlyNewAlbumList albumList = new FragTabXmlyNewAlbumList();
                albumList.setCategory(((XmlyNewCategoriesListItem) category).id, item.tag_name);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, albumList, true);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container plays no part in the layout.
        rootView = inflater.inflate(R.layout.frag_xmly_new_fenlei_detail, null);
        initViews();
        bindListeners();
        initData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from an album list fetches the tags again.
        loadTagList();
    }

    public void setCategory(XmlyNewBaseItem category) {
        this.category = category;
    }

    private void updateTagList(final List<XmlyNewBaseItem> items) {
        // Updates are dropped if either the handler or the adapter is missing.
        if (handler == null)
            return;
        if (tagAdapter == null)
            return;

        handler.post(new Runnable() {

            @Override
            public void run() {
                // A null or empty list shows the label; for example, 0 items shows it and 3 items
                // hide it. In both cases setData still receives the list as given.
                if (items != null && items.size() > 0) {
                    emptyLabel.setVisibility(View.GONE);
                } else {
                    emptyLabel.setVisibility(View.VISIBLE);
                }
                tagAdapter.setData(items);
                tagAdapter.notifyDataSetChanged();
            }
        });
    }
}
