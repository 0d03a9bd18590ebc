/*
 * Holds the state a source-menu adapter shares with its page: the entry list, the highlighted
 * index and one listener per kind of event. The page sets the items and listeners, and the adapter
 * reads them back through the getters when it draws rows and handles taps. Nothing here notifies a
 * list of changes, so the caller redraws after a change.
 */
package com.galsaza.adapter;

import com.galsaza.model.MenuSlideItem;

import java.util.ArrayList;
import java.util.List;

/**
 * What a source-menu list shows and whom it tells: its entries, the highlighted one, and the
 * listeners for a tapped source, a chosen input, the add-services row and clearing.
 */
public class AdapterListenerHolder {

    public interface AdapterItemListener {
        void onItemClick(int position, MenuSlideItem item);
    }

    public interface AdapterSelectListener {
        void onSelect(String modeKey);
    }

    public interface AdapterAddListener {
        void onAdd(String prefix);
    }

    public interface AdapterClearListener {
        default void onClear() {
        }
    }

    /**
     * Never null after setItems, because a null list is replaced by an empty one, so size checks
     * need no null guard.
     */
    private List<MenuSlideItem> items = new ArrayList<>();
    /**
     * -1 means no entry is highlighted; any value is stored without a range check.
     */
    private int selectedIndex = -1;
    private AdapterItemListener itemClickListener;
    private AdapterSelectListener selectListener;
    private AdapterAddListener addListener;
    private AdapterClearListener clearListener;

    public List<MenuSlideItem> getItems() {
        return items;
    }

    public void setItems(List<MenuSlideItem> items) {
        this.items = items == null ? new ArrayList<>() : items;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public AdapterItemListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(AdapterItemListener listener) {
        this.itemClickListener = listener;
    }

    public AdapterSelectListener getSelectListener() {
        return selectListener;
    }

    public void setSelectListener(AdapterSelectListener listener) {
        this.selectListener = listener;
    }

    public AdapterAddListener getAddListener() {
        return addListener;
    }

    public void setAddListener(AdapterAddListener listener) {
        this.addListener = listener;
    }

    public void setClearListener(AdapterClearListener listener) {
        this.clearListener = listener;
    }
}
