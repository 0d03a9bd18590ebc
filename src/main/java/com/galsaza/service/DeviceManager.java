package com.galsaza.service;

import android.widget.ArrayAdapter;

import com.galsaza.action.device.status.DeviceStatusFetcher;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.IPCacheItem;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.utils.device.IPCacheUtil;
import com.galsaza.utils.http.DataService;
import com.galsaza.view.pagesdevcenter.device_unity_test.EventDevOnlineMessage;
import com.galsaza.view.pagesdevcenter.device_unity_test.EventRebootMessage;

import org.greenrobot.eventbus.EventBus;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The speakers found on the network that play on their own or lead a group, by uuid ("uuid:..."
 * as the UPnP search names them); the slaves of groups are listed by DeviceGroupManager. It
 * follows the UPnP registry: each speaker found is asked for its status and listed with its
 * DeviceService, and kept in the IP cache; a speaker lost is dropped. Media servers found are kept apart for the music
 * pages. Listeners are told of every change, on the thread the change came from.
 */
public class DeviceManager implements RegistryListener {

    /** Told when a speaker comes or goes or its status or play state changes. */
    public interface Listener {
        void onDevicesChanged();
    }

    private static final String TAG = "DeviceManager";
    private static final DeviceManager INSTANCE = new DeviceManager();

    /** Every speaker found, by uuid, in the order found. */
    public static final Map<String, DeviceItem> deviceMap = java.util.Collections.synchronizedMap(new LinkedHashMap<>());

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<Device> mediaServers = new CopyOnWriteArrayList<>();
    private ArrayAdapter<Device> adapter;
    private UpnpService upnpService;

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    /** Lists what the UPnP service finds from now on (and what it has found already). */
    public void start(UpnpService service) {
        upnpService = service;
        deviceMap.clear();
        mediaServers.clear();
        Registry registry = service.getRegistry();
        registry.addListener(this);
        for (Device d : registry.getDevices()) remoteDeviceAdded(registry, d);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    // ---- the speakers ----

    public List<DeviceItem> getDevices() {
        synchronized (deviceMap) {
            return new ArrayList<>(deviceMap.values());
        }
    }

    public boolean hasDevices() {
        return !deviceMap.isEmpty();
    }

    public int getDeviceCount() {
        return deviceMap.size();
    }

    /** Whether the app drives a speaker that is still found. */
    public boolean isConnected() {
        DeviceItem current = WAApplication.appInstance == null ? null : WAApplication.appInstance.currentDevice;
        return current != null && getDeviceByUuid(current.uuid) != null;
    }

    /** The speaker with this uuid, given with or without "uuid:", or as its status uuid. */
    public DeviceItem getDeviceByUuid(String uuid) {
        if (uuid == null) return null;
        return deviceMap.get(resolveUuid(uuid));
    }

    public DeviceItem findByMac(String mac) {
        if (mac == null || mac.isEmpty()) return null;
        for (DeviceItem d : getDevices()) {
            if (mac.equalsIgnoreCase(d.devStatus.mac)) return d;
        }
        return null;
    }

    public DeviceItem findByIp(String ip) {
        if (ip == null || ip.isEmpty()) return null;
        for (DeviceItem d : getDevices()) {
            if (ip.equals(d.IP)) return d;
        }
        return null;
    }

    /** The group master a slave names as its Router (the master's uuid). */
    public DeviceItem getDeviceByRouter(String router) {
        if (router == null || router.isEmpty()) return null;
        for (DeviceItem d : getDevices()) {
            if (router.equals(d.devStatus.uuid) || router.equals(d.uuid)) return d;
        }
        return null;
    }

    /** The uuid the speaker is listed under, for any of its uuids; the input when none matches. */
    public String resolveUuid(String uuid) {
        if (uuid == null) return null;
        if (deviceMap.containsKey(uuid)) return uuid;
        if (deviceMap.containsKey("uuid:" + uuid)) return "uuid:" + uuid;
        for (DeviceItem d : getDevices()) {
            if (uuid.equals(d.devStatus.uuid) || uuid.equals(d.devStatus.upnp_uuid)) return d.uuid;
        }
        return uuid;
    }

    public void putDevice(String uuid, DeviceItem item) {
        deviceMap.put(uuid, item);
        notifyChanged();
    }

    /** Takes the speaker off the list (a speaker that joined a group is listed by DeviceGroupManager). */
    public void removeDevice(String uuid) {
        DeviceItem removed = deviceMap.remove(resolveUuid(uuid));
        if (removed != null) notifyChanged();
    }

    /** Reads the speaker's status again (in the background). */
    public void refreshDevice(String uuid) {
        final DeviceItem item = getDeviceByUuid(uuid);
        if (item == null) return;
        DeviceStatusFetcher.getInstance().fetchStatus(item, new DeviceStatusFetcher.StatusCallback() {
            @Override
            public void onStatus(DeviceProperty status) {
                apply(item, status);
                place(item);
                notifyChanged();
                EventBus.getDefault().post(new EventDevOnlineMessage(item.uuid, item.IP, 4));
                EventBus.getDefault().post(new EventRebootMessage(status.upnp_uuid, item.IP, 4));
            }

            @Override
            public void onError(Throwable error) {
                AppLogger.log(TAG, "refresh " + item.Name + " failed: " + error);
            }
        });
    }

    /**
     * Reads every speaker's status again, now, the group slaves' too: a speaker that no longer
     * answers is dropped, one that joined or left a group moves between the two lists. Then
     * searches for new ones in the background.
     */
    public void refreshDevices() {
        List<DeviceItem> all = getDevices();
        all.addAll(DeviceGroupManager.getInstance().getGroupMembers());
        for (DeviceItem item : all) {
            try {
                apply(item, DeviceStatusFetcher.parse(DataService.get(DataService.getPrefix(item) + "getStatusEx").body));
                place(item);
            } catch (IOException | RuntimeException e) {
                AppLogger.log(TAG, item.Name + " is gone: " + e);
                deviceMap.remove(item.uuid);
                DeviceGroupManager.getInstance().removeSlave(item.uuid);
                DeviceServiceManager.getInstance().removeService(item.uuid);
            }
        }
        notifyChanged();
        if (upnpService != null) upnpService.c().search();
    }

    public void notifyChanged() {
        for (Listener l : listeners) l.onDevicesChanged();
    }

    // ---- media servers ----

    /** The media servers found, for a list view. */
    public ArrayAdapter<Device> getAdapter() {
        if (adapter == null) {
            adapter = new ArrayAdapter<>(WAApplication.appInstance, android.R.layout.simple_list_item_1, mediaServers);
        }
        return adapter;
    }

    public int getMediaServerCount() {
        return mediaServers.size();
    }

    // ---- the UPnP registry ----

    @Override
    public void remoteDeviceAdded(Registry registry, final Device device) {
        if (device.findService("ContentDirectory") != null && !mediaServers.contains(device)) {
            mediaServers.add(device);
            MenuSlideManager.getInstance().mdsChanged();
        }
        if (device.findService("AVTransport") == null) return;
        final DeviceItem item = new DeviceItem();
        item.uuid = device.getUdn().toString();
        item.IP = device.getAddress();
        item.Name = device.getFriendlyName();
        DeviceStatusFetcher.getInstance().fetchStatus(item, new DeviceStatusFetcher.StatusCallback() {
            @Override
            public void onStatus(DeviceProperty status) {
                apply(item, status);
                item.devInfoExt.setDeviceUUID(item.uuid);
                DeviceService service = new DeviceService(item, device, upnpService.c());
                DeviceServiceManager.getInstance().putService(item.uuid, service);
                AppLogger.log(TAG, "found " + item.Name + " (" + item.uuid + ") at " + item.IP);
                place(item);
                notifyChanged();
                EventBus.getDefault().post(new EventDevOnlineMessage(item.uuid, item.IP, 4));
                EventBus.getDefault().post(new EventRebootMessage(status.upnp_uuid, item.IP, 4));
                service.startTickTimer();
                IPCacheUtil.INSTANCE.saveDevice(new IPCacheItem(item.IP, item.uuid, status.upnp_uuid, status.security, ""));
            }

            @Override
            public void onError(Throwable error) {
                AppLogger.log(TAG, device + " gave no status: " + error);
            }
        });
    }

    @Override
    public void remoteDeviceRemoved(Registry registry, Device device) {
        if (mediaServers.remove(device)) MenuSlideManager.getInstance().mdsChanged();
        String uuid = device.getUdn().toString();
        DeviceGroupManager.getInstance().removeSlave(uuid);
        DeviceServiceManager.getInstance().removeService(uuid);
        removeDevice(uuid);
        EventBus.getDefault().post(new EventDevOnlineMessage(uuid, device.getAddress(), 5));
    }

    /** Takes the speaker's status into its item: name, network and its part in a group. */
    private static void apply(DeviceItem item, DeviceProperty status) {
        item.devStatus = status;
        if (status.DeviceName != null && !status.DeviceName.isEmpty()) item.Name = status.DeviceName;
        item.ssidName = status.ssid;
        item.project = status.project;
        item.servicesCapability = status.stream_services;
        item.pendSlave = status.group > 0 ? "slave" : "master";
        item.Router = status.group > 0 ? status.master_uuid : "";
    }

    /** Lists the speaker here when it plays on its own or leads a group, with DeviceGroupManager when it is a slave. */
    private void place(DeviceItem item) {
        if (item.devStatus.group > 0) {
            deviceMap.remove(resolveUuid(item.uuid));
            DeviceGroupManager.getInstance().updateDevice(item.uuid, item);
        } else {
            DeviceGroupManager.getInstance().removeSlave(item.uuid);
            if (!item.uuid.startsWith("uuid:")) item.uuid = "uuid:" + item.uuid;
            deviceMap.put(item.uuid, item);
            // a speaker found again (after its restart) is driven through its new item, which its DeviceService updates
            WAApplication app = WAApplication.appInstance;
            if (app != null && app.currentDevice != null && item.uuid.equals(app.currentDevice.uuid)) app.currentDevice = item;
        }
    }
}
