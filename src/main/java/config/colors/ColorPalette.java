/*
 * Loads five fixed colors from application resources on first use of the class, relying on the
 * same top-down static initialization order as the theme colors.
 */
package config.colors;

import android.content.res.Resources;

import com.galsaza.R;
import com.galsaza.app.WAApplication;

/**
 * Color values loaded from application resources.
 */
public class ColorPalette {

    public static boolean enabled;

    /**
     * Must stay above the final fields, which read it during class initialization.
     */
    private static Resources resources = WAApplication.appInstance.getResources();

    public static final int white100Color = resources.getColor(R.color.percent_100_white);

    public static final int white40Color = resources.getColor(R.color.percent_40_white);

    public static final int redColor = resources.getColor(R.color.red);

    public static final int white30Color = resources.getColor(R.color.percente_30_white);

    public static final int blackColor = resources.getColor(R.color.black_141414);
}
