package com.primemusic.library.ui;

import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.utils.NodeType;

import java.util.List;

/** A node's page, which NodePresenter fills. */
public interface NodeView {
    void showErrorView();

    /** Try again. */
    void reload();

    /** The node must be bought first (JSON with an explanation). */
    void onNeedBuy(String jsonData);

    void hideLoading();

    void showLoading();

    /** Amazon Music refused (its answer, JSON with an explanation). */
    void onError(String json);

    void onNodesLoaded(List<NodeInfo> nodeInfos, NodeType nodeType, boolean isHavNext, String pageToken);
}
