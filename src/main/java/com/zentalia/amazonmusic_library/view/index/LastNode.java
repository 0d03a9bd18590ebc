/*
 * Shows an end screen reached from a node list: a header title taken from the given NodeInfo, a
 * message line, and back, search and settings buttons. The caller sets nodeId, message and
 * nodeInfo before the fragment is added, because initData reads them only once. Search and
 * settings push new fragments into the container nodeId, and back pops the back stack.
 */
package com.zentalia.amazonmusic_library.view.index;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.amazonmusic_library.base.BaseFragment;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.utils.AMNavigator;
import com.galsaza.R;

public class LastNode extends BaseFragment {
    private int nodeId;
    /**
     * Starts as an empty string, so initData shows a blank message rather than null when
     * setMessage was never called.
     */
    private String message = "";
    private ImageView searchButton;
    private ImageView logoutButton;
    private ImageView backButton;
    private TextView titleView;
    private TextView messageView;
    private NodeInfo nodeInfo;

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_lastnode;
    }

    @Override
    protected void initData() {
        // initData relies on initViews having bound titleView and messageView. A null nodeInfo
        // leaves the title as the layout sets it.
        if (nodeInfo != null) {
            titleView.setText(nodeInfo.getTitle());
        }
        messageView.setText(message);
    }

    @Override
    protected void initListeners() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchMusic searchMusic = new SearchMusic();
                searchMusic.setIndex(nodeId);
                // nodeId is passed as the container id, so the search screen opens in the same
                // container as this one.
                AMNavigator.addFragment(getActivity(), nodeId, searchMusic, true);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity returns null once the fragment is detached, so a late click then
                // does nothing.
                if (getActivity() != null)
                    getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetFragment setFragment = new SetFragment();
                setFragment.setIndex(nodeId);
                AMNavigator.addFragment(getActivity(), nodeId, setFragment, true);
            }
        });
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) rootView.findViewById(R.id.lastnode_back_btn);
        searchButton = (ImageView) rootView.findViewById(R.id.lastnode_search_btn);
        titleView = (TextView) rootView.findViewById(R.id.lastnode_title);
        logoutButton = (ImageView) rootView.findViewById(R.id.prime_logout_btn);
        messageView = (TextView) rootView.findViewById(R.id.lastnode_msg);
    }

    //设置 FargementManager中的id
    public void setNodeId(int nodeId) {
        // Must be set before the buttons are clicked; otherwise the default 0 is passed as the
        // container id.
        this.nodeId = nodeId;
    }

    //设置Fragment中TextView 要显示的内容
    public void setMessage(String message) {
        this.message = message;
    }

    //设置Fragment中TextView 要显示的内容
    public void setNodeInfo(NodeInfo nodeInfo) {
        this.nodeInfo = nodeInfo;
    }
}
