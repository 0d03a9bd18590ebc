/* Stand-in for the vendor SmartLink SDK (not served by any registry): told of a speaker that joined. */
package com.androidwiimusdk.library.smartlinkver2;

import java.util.Map;

public interface SmartLinkListener {
    /** The speaker's UUID, IP and SECURITY_MODE. */
    void onResult(Map results);
}
