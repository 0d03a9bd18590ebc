package com.galsaza.action.ximalaya;

/** The answer to the tag list request. */
public interface XmlyItemListCallback extends XmlyListCallback {
}
