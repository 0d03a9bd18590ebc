/*
 * Shows the entry list of QQ FM categories. onCreateView inflates the layout and wires the views,
 * then requests the category list with id "0". The callback hides the loading indicator, drops the
 * first category named 广播电台 and hands the rest to categoryAdapter. Tapping a row opens
 * FragQQFMCategoryList for that category's id and name inside the vfrag container. The back button
 * asks a MusicContentPagersActivity host to go back, or finishes any other host activity.
 */
package com.galsaza.view.pagesmsccontent.qqfm.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.qqfmlib.adapter.QQFMCategoryListAdapter;
import com.galsaza.view.pagesmsccontent.qqfmlib.api.QQFMCallback;
import com.galsaza.view.pagesmsccontent.qqfmlib.api.QQFMRequest;
import com.galsaza.view.pagesmsccontent.qqfm.model.CategoryListResult.CategoryListBean;
import com.galsaza.view.pagesmsccontent.qqfm.model.QQFMBaseItem;

import java.util.List;

/**
 * qqfm 入口 页面
 */
public class FragQQFMMain extends FragQQFMBase {

    ListView listView;
    Button backButton, moreButton;
    TextView titleView = null;
    View rootView;
    /**
     * Created in initViews and filled only by the category callback, so it stays empty if the
     * request fails or returns nothing.
     */
    QQFMCategoryListAdapter categoryAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frag_qqfm, null);
        // initViews must run before bindListeners and loadCategories, because both use listView and
        // categoryAdapter, which are created there.
        initViews();
        bindListeners();
        loadCategories();
        return rootView;
    }

    private void loadCategories() {
        QQFMRequest.getCategoryList("0", new QQFMCallback() {
            @Override
            public void onSuccess(List<? extends QQFMBaseItem> resultList) {
                // The loading indicator is hidden on both success and failure, before any result
                // check, so a null or empty list still clears it.
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                if (resultList == null || resultList.size() == 0) return;
                // Only the first matching category is removed: the break right after remove stops
                // the loop, so the index shift caused by the removal never reaches another
                // iteration. Items that are not CategoryListBean are always kept.
                for (int i = 0; i < resultList.size(); i++) { // no 广播电台
                    QQFMBaseItem item = resultList.get(i);
                    boolean b = item instanceof CategoryListBean
                            && ((CategoryListBean) item).getCategory_name().equals("广播电台");
                    if (b) {
                        resultList.remove(item);
                        break;
                    }
                }
                // setItems is followed by notifyDataSetChanged to make the ListView redraw its
                // rows.
                categoryAdapter.setItems(resultList);
                categoryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable e) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        });
    }

    @Override
    public void initViews() {
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        listView = (ListView) rootView.findViewById(R.id.vlist);
        // The more button is hidden but keeps its space in the layout.
        moreButton.setVisibility(View.INVISIBLE);
        initPageView(rootView);
        titleView.setText(SkinResources.getString("QQ_FM"));
        categoryAdapter = new QQFMCategoryListAdapter(getActivity());
        listView.setAdapter(categoryAdapter);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        // Inside MusicContentPagersActivity the pager handles going back; any other host activity
        // is finished.
        backButton.setOnClickListener(v -> {
            if (getActivity() instanceof MusicContentPagersActivity)
                ((MusicContentPagersActivity) getActivity()).goBack(true);
            else getActivity().finish();
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The cast expects every adapter row to be a CategoryListBean; a null row is ignored
            // and no page is opened.
            CategoryListBean bean = (CategoryListBean) parent.getAdapter().getItem(position);
            if (bean == null) return;
            FragQQFMCategoryList f = new FragQQFMCategoryList();
            f.setCategoryId(bean.getCategory_id());
            f.setCategoryName(bean.getCategory_name());
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
        });
    }
}
