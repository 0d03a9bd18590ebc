package com.galsaza.action.deezer;

import com.galsaza.app.WAApplication;

/**
 * Spacing of the Deezer pages' grids, in pixels for this screen, and whether a sign-out the main
 * page started is under way (its notice is then not shown again).
 */
public class GridDimens {
    private static final float density = WAApplication.appInstance.getResources().getDisplayMetrics().density;
    public static int horizontalSpacing = (int) (10 * density);
    public static int sidePadding = (int) (15 * density);
    public static boolean logoutInProgress;
}
