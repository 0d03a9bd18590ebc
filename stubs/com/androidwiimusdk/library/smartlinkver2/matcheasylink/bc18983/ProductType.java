/* Stand-in for the vendor SmartLink SDK (not served by any registry): the speaker family being set up. */
package com.androidwiimusdk.library.smartlinkver2.matcheasylink.bc18983;

public enum ProductType {
    MAINMUZO, ALIBABA
}
