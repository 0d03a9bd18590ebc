package com.galsaza.view.pagesmsccontent.easylink;

/** Limits of the SmartLink setup. */
public class EasyLinkConstants {

    /** How long one attempt to link a speaker may take, in milliseconds. */
    public static final int MAX_LINK_DURATION = 60000;
}
