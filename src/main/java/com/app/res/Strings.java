/*
 * Repeats string ids from com.galsaza.R: each field holds the int of the R.string field of the
 * same name, to pass to a text lookup.
 */
package com.app.res;

import com.galsaza.R;

/** The TuneIn pages' texts, in the app's resources. */
public class Strings {
    public static final int newtuneIn_Premium_opt_in_failed = R.string.newtuneIn_Premium_opt_in_failed;
    public static final int newtuneIn_No_results = R.string.newtuneIn_No_results;
    /**
     * Paired outcome texts: adding a favourite, then removing one.
     */
    public static final int newtuneIn_Favorites_Success = R.string.newtuneIn_Favorites_Success;
    public static final int newtuneIn_Favorites_Fail = R.string.newtuneIn_Favorites_Fail;
    public static final int newtuneIn_Removed_Favorite_Successfully = R.string.newtuneIn_Removed_Favorite_Successfully;
    public static final int newtuneIn_Removed_Favorite_Fail = R.string.newtuneIn_Removed_Favorite_Fail;
}
