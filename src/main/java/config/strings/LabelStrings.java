package config.strings;

import com.zalsabex.SkinResources;

/** Texts of common buttons and toggles, looked up by key. */
public final class LabelStrings {
    /** the edit toggle while editing */
    public static final String selectedLabel = SkinResources.getString("Done");
    /** the edit toggle while not editing */
    public static final String unselectedLabel = SkinResources.getString("Edit");
    public static final String confirm = SkinResources.getString("Confirm");
    public static final String cancel = SkinResources.getString("Cancel");

    private LabelStrings() {
    }
}
