/* Stand-in for the vendor SmartLink SDK (not served by any registry): what a setup notification tells. */
package com.androidwiimusdk.library.smartlinkver2;

public enum NotifyType {
    DEVICE_ON_LINE
}
