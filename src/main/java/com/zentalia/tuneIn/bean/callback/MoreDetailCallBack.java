package com.zentalia.tuneIn.bean.callback;

import java.util.List;

/** One page of a "more" list: its header, its entries and the link to the next page. */
public class MoreDetailCallBack {
    private HeaderBean Header;
    private List<ItemsBean> Items;
    private PagingBean Paging;

    public HeaderBean getHeader() { return Header; }
    public List<ItemsBean> getItems() { return Items; }
    public PagingBean getPaging() { return Paging; }

    public static class HeaderBean {
        private String Title;

        public String getTitle() { return Title; }
    }

    public static class PagingBean {
        private String Next;

        public String getNext() { return Next; }
    }

    /** An entry has the fields of a browse entry, and may hold entries of its own. */
    public static class ItemsBean extends BrowseRootCallBack.ItemsBean.ChildrenBean {
        private List<ItemsBean> Children;

        public List<ItemsBean> getChildren() { return Children; }
    }
}
