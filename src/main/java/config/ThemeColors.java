/*
 * Reads the app's palette from resources once, on first use of the class, and keeps each color as
 * a static int for pages to read. Static initializers run top to bottom: the cached Resources
 * comes first, then the palette fields, then the role fields, which copy palette values already
 * loaded. Because ints are copied by value, each role field holds a snapshot taken at class load;
 * refresh reloads only four palette fields, and no role field follows it.
 */
package config;

import android.content.res.Resources;

import com.galsaza.R;
import com.galsaza.app.WAApplication;

/**
 * App-wide theme color values.
 */
public class ThemeColors {

    /**
     * Static fields initialize in declaration order, so this must stay above every color that
     * reads it. It runs on first use of the class, and initialization fails if
     * WAApplication.appInstance is null at that point.
     */
    private static Resources resources = WAApplication.appInstance.getResources();

    /**
     * Several fields load the same resource, such as white or color_03b18c; each is an independent
     * copy, so assigning one at run time leaves its twins unchanged.
     */
    public static int accentColor = resources.getColor(R.color.color_03b18c);

    public static int contentBgColor = resources.getColor(R.color.content_bg);
    public static int whiteColor = resources.getColor(R.color.white);
    public static int whiteColor2 = resources.getColor(R.color.white);
    public static int headerBgColor = resources.getColor(R.color.header_bg);
    public static int whiteColor3 = resources.getColor(R.color.white);
    public static int grayColor = resources.getColor(R.color.gray);
    public static int whiteColor4 = resources.getColor(R.color.white);
    public static int accentColor2 = resources.getColor(R.color.color_03b18c);
    public static int grayColor2 = resources.getColor(R.color.gray);
    public static int darkColor0A232a = resources.getColor(R.color.color_0A232a);
    public static int whiteColor5 = resources.getColor(R.color.white);

    public static int color14272d = resources.getColor(R.color.color_14272d);
    public static int accentColor3 = resources.getColor(R.color.color_03b18c);
    /**
     * A fixed literal, not a resource lookup, so it keeps the same value whatever the resources
     * hold, and refresh never sets it.
     */
    public static int noColor = -1;
    public static int whiteColor6 = resources.getColor(R.color.white);
    public static int grayColor3 = resources.getColor(R.color.gray);

    public static int accentColor4 = resources.getColor(R.color.color_03b18c);
    public static int color406C63 = resources.getColor(R.color.color_406C63);
    public static int whiteColor7 = resources.getColor(R.color.white);
    public static int whiteColor8 = resources.getColor(R.color.white);
    public static int accentColor5 = resources.getColor(R.color.color_03b18c);
    public static int grayColor4 = resources.getColor(R.color.gray);
    public static int color406C63Alt = resources.getColor(R.color.color_406C63);
    public static int accentColor6 = resources.getColor(R.color.color_03b18c);
    public static int whiteColor9 = resources.getColor(R.color.white);

    public static int whiteColor10 = resources.getColor(R.color.white);

    public static int blackColor = resources.getColor(R.color.black);
    public static int grayColor5 = resources.getColor(R.color.gray);
    public static int whiteColor11 = resources.getColor(R.color.white);
    public static int grayColor6 = resources.getColor(R.color.gray);

    public static int whiteColor12 = resources.getColor(R.color.white);

    public static int darkColor2 = resources.getColor(R.color.color_0A232a);
    public static int whiteColor13 = resources.getColor(R.color.white);
    public static int accentColor7 = resources.getColor(R.color.color_03b18c);

    public static int accentColor8 = resources.getColor(R.color.color_03b18c);
    public static int grayColor7 = resources.getColor(R.color.gray);

    public static int color_acacac = resources.getColor(R.color.color_acacac);
    public static int color1e87f6 = resources.getColor(R.color.color_1e87f6);

    public static int whiteColor14 = resources.getColor(R.color.white);
    public static int grayColor8 = resources.getColor(R.color.gray);

    public static int whiteColor15 = resources.getColor(R.color.white);
    public static int grayColor9 = resources.getColor(R.color.gray);

    // The colours the pages name by their part in the page, drawn from the palette above.
    public static int titleColor = whiteColor;
    /**
     * Each role field reads a palette field by its simple name, which Java allows in a static
     * initializer only after that field's declaration, so the palette block must stay above this
     * one.
     */
    public static int titleColorPressed = color_acacac;
    public static int textColorPrimary = whiteColor;
    public static int textColorLight = whiteColor;
    public static int moreTextColorPressed = color_acacac;
    public static int secondaryTextColor = grayColor;
    public static int hintColor = grayColor;
    /**
     * Hard-coded as an ARGB literal rather than read from resources, so a resource change never
     * reaches it.
     */
    public static int warningTextColor = 0xFFE53935;
    public static int textColorSelected = accentColor;
    public static int linkColor = color1e87f6;
    public static int accentEndColor = color406C63;
    public static int disabledColor = grayColor;
    public static int pressedColor = color_acacac;
    public static int iconColor = whiteColor;
    public static int iconPressedColor = color_acacac;
    public static int warnIconTint = 0xFFE53935;
    public static int iconSize = whiteColor;
    public static int buttonGradientStart = accentColor;
    public static int buttonGradientEnd = color406C63;
    public static int buttonSecondaryColor = grayColor;
    public static int buttonTextColor = whiteColor;
    public static int tabTextColor = grayColor;
    public static int tabTextCheckedColor = accentColor;
    public static int tabBackgroundColor = color14272d;
    public static int backgroundGradientStart = darkColor0A232a;
    public static int backgroundGradientEnd = color14272d;
    public static int minibarBgColor = color14272d;
    public static int searchBoxBackgroundColor = color14272d;
    public static int dividerColor = color_acacac;
    public static int shadowFallbackColor = blackColor;

    /**
     * Reload a subset of the color values from resources.
     */
    public static void refresh() {
        // Only the four fields set in reloadColors change; role fields copied from the palette,
        // such as those taken from whiteColor and accentColor, keep their class-load values.
        reloadColors();
    }

    /**
     * Reuses the Resources object cached at class load rather than asking the application again.
     */
    private static void reloadColors() {
        // These are the grayColor4, accentColor5, whiteColor8 and color406C63Alt copies; their
        // twins such as grayColor and whiteColor are not reloaded.
        grayColor4 = resources.getColor(R.color.gray);
        accentColor5 = resources.getColor(R.color.color_03b18c);
        whiteColor8 = resources.getColor(R.color.white);
        color406C63Alt = resources.getColor(R.color.color_406C63);
    }
}
