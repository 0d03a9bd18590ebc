/*
 * A serialized PublishProcessor carries messages, so subscribers see only what is posted after
 * they subscribe. The bus seeds a set of known uuids from DeviceManager. On each change it posts
 * DEVICE_ADD for any uuid not yet in the set, then drops uuids no longer listed, so a device that
 * leaves and returns is announced again.
 */
package com.galsaza.utils.rxjava;

import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;

import java.util.HashSet;
import java.util.Set;

import io.reactivex.Flowable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

/**
 * The app's event bus. Pages subscribe to it; the speakers the device list gains are posted on it
 * as DEVICE_ADD, each with its DeviceItem.
 */
public class ContentQueueHelper {

    public static final Bus bus = new Bus();

    public static class Bus {
        /**
         * Serializing lets post run from the device listener and pages on different threads
         * without overlapping onNext calls.
         */
        private final FlowableProcessor<RxBusMessage> processor = PublishProcessor.<RxBusMessage>create().toSerialized();
        private final Set<String> known = new HashSet<>();

        Bus() {
            // Devices present when the bus is built seed the set and never get DEVICE_ADD.
            for (DeviceItem d : DeviceManager.getInstance().getDevices()) known.add(d.uuid);
            DeviceManager.getInstance().addListener(new DeviceManager.Listener() {
                @Override
                public void onDevicesChanged() {
                    Set<String> current = new HashSet<>();
                    for (DeviceItem d : DeviceManager.getInstance().getDevices()) {
                        current.add(d.uuid);
                        boolean added;
                        synchronized (known) {
                            // add is false for a known uuid, so each device posts once while it
                            // stays listed.
                            added = known.add(d.uuid);
                        }
                        if (added) post(new RxBusMessage(RxBusEventType.DEVICE_ADD, d));
                    }
                    synchronized (known) {
                        // E.g. known {a,b} and list {b,c}: c is posted and the set becomes {b,c}.
                        known.retainAll(current);
                    }
                }
            });
        }

        public void post(RxBusMessage message) {
            processor.onNext(message);
        }

        public Flowable<RxBusMessage> asFlowable() {
            return processor;
        }
    }
}
