/*
 * Part of the org.teleal.cling replacement (the vendor fork is not served by any registry): the
 * setup notifier. The SmartLink result (a speaker that has joined the network) comes in through
 * a(Map) and goes out to the setup pages observing it as a DEVICE_ON_LINE notification.
 */
package org.teleal.cling.android;

import com.androidwiimusdk.library.smartlinkver2.NotifyType;

import java.util.Map;
import java.util.Observable;

public class h extends Observable {

    private static final h INSTANCE = new h();

    public static h a() {
        return INSTANCE;
    }

    public void a(Map map) {
        setChanged();
        notifyObservers(new c_2(NotifyType.DEVICE_ON_LINE, map));
    }

    /** One notification: what happened and the speaker's UUID, IP and SECURITY_MODE. */
    public static class c_2 {
        private final NotifyType type;
        private final Map<String, String> values;

        c_2(NotifyType type, Map<String, String> values) {
            this.type = type;
            this.values = values;
        }

        public Map<String, String> a() {
            return values;
        }

        public NotifyType b() {
            return type;
        }
    }
}
