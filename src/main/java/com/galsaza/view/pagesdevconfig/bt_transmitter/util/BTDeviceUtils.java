/*
 * Two enums map the transmitter's number codes: BT_Status for the service state in
 * BTStatus.mStatus, and BT_PairStatus for the outcome a BTEventMessage carries. toInt gives the
 * code, for example BT_START_FAILED.toInt() is 2.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.util;

/** The transmitter service's states and a pairing's outcome, as the speaker numbers them. */
public class BTDeviceUtils {

    public enum BT_Status {
        BT_STOP(0), BT_START(1), BT_START_FAILED(2), BT_SERVER_FAIL(3);

        private final int value;

        BT_Status(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }
    }

    public enum BT_PairStatus {
        BT_STATUS_OK(0), BT_STATUS_FAIL(1);

        private final int value;

        BT_PairStatus(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }
    }
}
