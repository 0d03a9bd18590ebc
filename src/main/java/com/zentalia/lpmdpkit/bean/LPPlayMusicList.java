package com.zentalia.lpmdpkit.bean;

import java.util.List;

/** A list handed to the player: its header, its entries, the entry to start at and the account. */
public class LPPlayMusicList {
    private LPPlayHeader header;
    private List<LPPlayItem> list;
    private int index;
    private LPAccount account;

    public LPPlayHeader getHeader() { return header; }
    public void setHeader(LPPlayHeader header) { this.header = header; }
    public List<LPPlayItem> getList() { return list; }
    public void setList(List<LPPlayItem> list) { this.list = list; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public LPAccount getAccount() { return account; }
    public void setAccount(LPAccount account) { this.account = account; }
}
