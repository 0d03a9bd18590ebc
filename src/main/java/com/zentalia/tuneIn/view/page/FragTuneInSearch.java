/*
 * A search page with a text field, a back button and a list that reuses the browse adapter.
 * Pressing the keyboard's search key sends the trimmed words to the service's v2/search and loads
 * the answer into the list. Tapping a result hands it to ItemNavigator.openItem, which browses,
 * opens or plays it, and the page marks whichever song the speaker reports as playing.
 */
package com.zentalia.tuneIn.view.page;

import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.R;
import com.zentalia.tuneIn.BaseFragment;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.ui.adapter.BrowseAdapter;
import com.zentalia.tuneIn.utils.ItemNavigator;
import com.zentalia.tuneIn.utils.PageNavigator;
import com.zentalia.tuneIn.utils.TuneInHttp;

/** TuneIn search: the typed words (a blank query asks nothing) find stations and programs. */
public class FragTuneInSearch extends BaseFragment {
    private EditText input;
    private BrowseAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_tunein_search;
    }

    @Override
    protected void initView() {
        input = rootView.findViewById(R.id.tunein_search_input);
        RecyclerView list = rootView.findViewById(R.id.tunein_search_rv);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new BrowseAdapter(getActivity());
        list.setAdapter(adapter);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        rootView.findViewById(R.id.top_back_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.goBack(getActivity());
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key starts a search, but returning true consumes every editor
                // action, so the field's default handling of other actions is skipped.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) search(input.getText().toString().trim());
                return true;
            }
        });
        adapter.setOnItemClickListener(new BrowseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BrowseRootCallBack.ItemsBean.ChildrenBean childrenBean) {
                // pageId is this page's container, so whatever the item opens replaces or stacks
                // in the same place.
                ItemNavigator.openItem(getActivity(), pageId, childrenBean);
            }
        });
    }

    private void search(String query) {
        if (query.isEmpty()) return;
        showTimedProgressDialog(null);
        // The words are percent-encoded so they stay a single parameter: "rock & roll" goes out as
        // query=rock%20%26%20roll. The token, if there is one, follows after "&".
        TuneInHttp.fetch("GET", "v2/search?query=" + Uri.encode(query), BrowseRootCallBack.class, new TuneInHttp.BeanCallback<BrowseRootCallBack>() {
            @Override
            public void onResult(BrowseRootCallBack bean) {
                // Both outcomes call showProgressDialog. On error the list keeps whatever the last
                // search loaded.
                showProgressDialog();
                adapter.setData(bean);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception e) {
                showProgressDialog();
            }
        });
    }

    @Override
    protected void onSongChanged(String songID) {
        // The adapter marks the row of the song now playing, and the full refresh redraws every
        // row.
        adapter.setPlayingSongId(songID);
        adapter.notifyDataSetChanged();
    }
}
