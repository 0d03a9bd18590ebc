/*
 * Holds one settings entry as a serializable set of public fields (title, description, a key
 * string, an item type and a visibility flag), alongside a group of fixed key strings.
 */
package com.galsaza.view.pagesdevcenter.local;

import java.io.Serializable;

public class SettingActItem implements Serializable
{
    /**
     * Each constant is a distinct fixed string, and only the open source licenses value is
     * uppercase with underscores.
     */
    public static final String Compare_Ver = "compare ver";
    public static final String Compare_product_support = "product support";
    public static final String Compare_About = "compare about";
    public static final String Compare_FAQ = "compare faq";
    public static final String Compare_EULA = "compare eula";
    public static final String Compare_Feedback = "compare feedback";
    public static final String Compare_Network_Module = "compare network module";
    public static final String COMPARE_OPEN_SOURCE_LICENSES = "COMPARE_OPEN_SOURCE_LICENSES";
    public static final String Compare_IOT = "compare IOT";










    /**
     * Text fields start as empty strings, not null, and mCurrItemType starts at zero.
     */
    public String mTitle = "";
    public String mDiscription = "";
    public String mCompareTxt = "";
    public int mCurrItemType = 0;
    public boolean moreVisible = false;


}
