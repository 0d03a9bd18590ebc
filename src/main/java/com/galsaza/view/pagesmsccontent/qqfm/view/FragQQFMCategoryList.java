/*
 * Lists the categories under categoryId and opens the album list of a tapped category.
 * onCreateView inflates the layout and then runs initViews, bindListeners and loadCategories in
 * that order, because the listeners and the request callback use the views and adapter that
 * initViews creates. The tapped category's id and name are passed to the album list, which uses
 * them as its request key and its title.
 */
package com.galsaza.view.pagesmsccontent.qqfm.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qqfmlib.adapter.QQFMCategoryListAdapter;
import com.galsaza.view.pagesmsccontent.qqfmlib.api.QQFMCallback;
import com.galsaza.view.pagesmsccontent.qqfmlib.api.QQFMRequest;
import com.galsaza.view.pagesmsccontent.qqfm.model.CategoryListResult;
import com.galsaza.view.pagesmsccontent.qqfm.model.QQFMBaseItem;

import java.util.List;

public class FragQQFMCategoryList extends FragQQFMBase {
    View rootView;
    Button backButton, moreButton;
    ListView listView;
    QQFMCategoryListAdapter adapter;

    TextView titleView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent; the fragment manager attaches the returned
        // view.
        rootView = inflater.inflate(R.layout.fragment_frag_qqfm, null);
        initViews();
        bindListeners();
        loadCategories();
        return rootView;
    }

    private void loadCategories() {
        // categoryId is "0" unless setCategoryId was called; on failure the list keeps whatever
        // items it already had.
        QQFMRequest.getCategoryList(categoryId, new QQFMCallback() {
            @Override
            public void onSuccess(List<? extends QQFMBaseItem> categories) {
                adapter.setItems(categories);
                adapter.notifyDataSetChanged();
                // Both paths end by hiding the app's loading dialog.
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }

            @Override
            public void onFailure(Throwable throwable) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        });
    }

    @Override
    public void initViews() {
        backButton = rootView.findViewById(R.id.vback);
        moreButton = rootView.findViewById(R.id.vmore);
        titleView = rootView.findViewById(R.id.vtitle);
        listView = rootView.findViewById(R.id.vlist);
        moreButton.setVisibility(View.INVISIBLE);
        initPageView(rootView);
        // Shows the name set by the caller, or "" by default.
        titleView.setText(categoryName);

        Context context = getActivity();
        adapter = new QQFMCategoryListAdapter(context);
        listView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        backButton.setOnClickListener(v -> onBack());

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The cast relies on this adapter holding CategoryListBean items; a null item ignores
            // the tap.
            CategoryListResult.CategoryListBean categoryListBean = (CategoryListResult.CategoryListBean) parent.getAdapter().getItem(position);
            if (categoryListBean == null) {
                return;
            }

            // The id and name are set before the fragment is added, because its onCreateView uses
            // them right away for the request and the title.
            FragQQFMBase frag = new FragQQFMAlbumList();
            frag.setCategoryId(categoryListBean.getCategory_id());
            frag.setCategoryName(categoryListBean.getCategory_name());
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        });
    }
}
