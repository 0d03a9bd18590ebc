package com.galsaza.view.pagesmsccontent;

/** Holds the event that tells the stream list the saved streams were changed. */
public class FragEditNetWorkStream {

    /** Posted on the EventBus after the saved streams changed; carries nothing. */
    public static class EditStreamEvent {
    }
}
