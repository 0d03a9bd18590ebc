/*
 * Lists a set of posts passed in through setPosts, and tapping a row opens that post's detail
 * page. It never fetches anything, so with no posts set the list stays empty. onCreateView builds
 * the views once and reuses them after that. onActivityCreated pushes the stored posts to the
 * adapter each time the fragment is attached.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.adapter.rhapsody.PostListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.FeaturedItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.List;

public class FragRhapsodyRelatedPosts extends FragRhapsodyBase {
    View header = null;
    PostListAdapter adapter;
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    /**
     * Must be set before onActivityCreated, because a later setPosts is not passed on to the
     * adapter.
     */
    private List<FeaturedItem> posts = null;

    @Override
    public void initViews() {
        header = rootView.findViewById(R.id.vheader);
        header.setVisibility(View.VISIBLE);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(rootView);
        titleView.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Related_Posts"));

        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        adapter = new PostListAdapter(this);
        listView.setAdapter(adapter);
        // A transparent divider with zero height, so the rows sit directly against each other.
        listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.transparent)));
        listView.getRefreshableView().setDividerHeight(0);
    }

    @Override
    public void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(posts == null || posts.size() == 0) return;
                // list positions are one ahead of the post index
                int index = i - 1;
                // For example, position 1 maps to post 0, while position 0 gives -1 and is
                // ignored, as is any position past the last post.
                if(index < 0 || index >= posts.size()) return;
                FragRhapsodyPostDetail frag = new FragRhapsodyPostDetail();
                frag.setPost(posts.get(index));
                FragRhapsodyBase.addFragment(getActivity(), R.id.vfrag, frag, true);

            }
        });
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
    }

    @Override
    public void initData() {
        super.initData();
        setupTheme();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Null or empty posts leave the adapter untouched, so the list keeps whatever it last
        // showed.
        if(posts != null && posts.size() > 0) {
            adapter.setData(posts);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initViews();
            bindListeners();
            initData();
        }

        return rootView;
    }

    public void setPosts(List<FeaturedItem> posts) {
        this.posts = posts;
    }

    private void setupTheme() {

    }

    /**
     * Back returns to the previous page, and the other header button opens search on top of this
     * page.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (view == moreButton) {
                FragRhapsodySearch frag = new FragRhapsodySearch();
                addFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    };


}
