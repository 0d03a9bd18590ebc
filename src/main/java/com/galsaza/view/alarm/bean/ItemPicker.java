package com.galsaza.view.alarm.bean;

/** One entry of a PickerScrollView: the text it shows. */
public class ItemPicker {

    private final String showContent;

    public ItemPicker(String showContent) {
        this.showContent = showContent == null ? "" : showContent;
    }

    public String getShowContent() {
        return showContent;
    }
}
