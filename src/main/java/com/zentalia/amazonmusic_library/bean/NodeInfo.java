package com.zentalia.amazonmusic_library.bean;

import com.zentalia.amazonmusic_library.utils.NodeType;

import java.util.List;

/**
 * One entry of Amazon Music's catalogue as its web API lists it: a list to open (currentUrl with the
 * description's query), a song or a station to play (playUrl), or a note why it can't be had
 * (explanation; needBuy when it must be bought first). Local nodes carry their children.
 */
public class NodeInfo {
    private String title = "";
    private String subtitle = "";
    private String image = "";
    private String currentUrl = "";
    private String description = "";
    private String explanation = "";
    private String playUrl = "";
    private String totlePage = "1";
    private NodeType nodeType = NodeType.ListNode;
    private boolean havChild;
    private boolean playNode;
    private boolean needBuy;
    private boolean localNode;
    private boolean station;
    private List<NodeInfo> children;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSubtitle() { return subtitle; }
    public String getImage() { return image; }
    public String getCurrentUrl() { return currentUrl; }
    public String getDescription() { return description; }
    public String getExplanation() { return explanation; }
    public String getPlayUrl() { return playUrl; }
    public String getTotlePage() { return totlePage; }
    public NodeType getNodeType() { return nodeType; }
    public boolean isHavChild() { return havChild; }
    public boolean isPlayNode() { return playNode; }
    public boolean isNeedBuy() { return needBuy; }
    public boolean isLocalNode() { return localNode; }
    public boolean isStation() { return station; }
    public void setStation(boolean station) { this.station = station; }
    public List<NodeInfo> getChildren() { return children; }
}
