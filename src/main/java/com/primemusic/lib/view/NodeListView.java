package com.primemusic.lib.view;

import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.utils.NodeType;

import java.util.List;

/** A page that shows Amazon Music lists loaded by NodePresenter. */
public interface NodeListView {
    /** A list arrived: its nodes, their type, whether more pages follow and the next page's token. */
    void showNodes(List<NodeInfo> nodeInfoList, NodeType type, boolean hasMore, String pageToken);

    void showToast(String toast);

    /** Amazon Music refused (its answer, JSON with an explanation). */
    void showError(String error);

    /** A request started. */
    void reload();

    /** A request ended. */
    void refresh();

    /** Amazon Music could not be reached. */
    void showErrorView();

    /** Try again. */
    void showContent();
}
