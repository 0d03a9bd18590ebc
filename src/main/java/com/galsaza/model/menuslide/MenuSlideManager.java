package com.galsaza.model.menuslide;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.capability.DeviceCapability;
import com.galsaza.model.capability.DeviceCapabilityChecker;
import com.galsaza.model.menubar.MenuBarHelper;
import com.galsaza.model.local_music.LocalMusicLoader;
import com.galsaza.model.local_music.MainItem;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Tells the pages about the source menu. The pages observe it (FragTabBackBase registers every
 * page); hide sends TYPE_FRAGMENT_HIDE when the menu, or a page over the others, goes away, so
 * the pages underneath redraw their play state. requestMenu builds the source menu for the
 * current speaker (the sources the content settings show and the speaker supports, then its
 * inputs, then the add-services, help and account entries) and sends it as TYPE_SUPPORT_MENU.
 */
public class MenuSlideManager extends Observable {

    private static final MenuSlideManager instance = new MenuSlideManager();

    /** The speaker's inputs: menu type and its bit in the speaker's plm_support field. */
    private static final Object[][] INPUTS = {
            {"plm_line-in", 1}, {"plm_bluetooth", 2}, {"plm_udisk", 3}, {"plm_optical", 4},
            {"plm_tfcard", 5}, {"plm_coaxial", 6}, {"plm_line-in2", 7}, {"plm_rca", 8}};

    public static MenuSlideManager getInstance() {
        return instance;
    }

    public void hide() {
        post(MessageMenuType.TYPE_FRAGMENT_HIDE, null);
    }

    /** The media servers found on the network changed. */
    public void mdsChanged() {
        post(MessageMenuType.TYPE_MDS_CHANGED, null);
    }

    /** Builds the source menu for the current speaker and sends it to the menu pages. */
    public void requestMenu() {
        post(MessageMenuType.TYPE_SUPPORT_MENU, buildMenu(WAApplication.appInstance.currentDevice));
    }

    /** The shown sources, the speaker or the phone's own lists changed: the menu is built again
     *  and My Music recounts its rows. */
    public void refresh() {
        requestMenu();
        musicBarsChanged();
    }

    /** What My Music counts changed (a USB disk or memory card the speaker reports): it recounts its rows. */
    public void musicBarsChanged() {
        post(MessageMenuType.TYPE_LOC_MUSIC_BARS, null);
    }

    /** Clears the menu's highlighted entry. */
    public void reset() {
        post(MessageMenuType.TYPE_UUID_CHANGED, null);
    }

    /** The menu's entry for the input the current speaker plays from (by its play medium); type "" when it plays none. */
    public MenuSlideItem getCurrentItem() {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        int bit = device == null ? 0 : MenuBarHelper.getMediumType(device.devInfoExt.getDlnaPlayMedium());
        for (Object[] input : INPUTS) {
            if ((Integer) input[1] == bit) {
                MenuSlideItem entry = item((String) input[0], 0, MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);
                entry.selectedType = bit;
                return entry;
            }
        }
        return item("", 0, MenuSlideItem.EnumSlideGroup.TYPE_CONTENT_GROUP);
    }

    private List<MenuSlideItem> buildMenu(DeviceItem device) {
        List<MenuSlideItem> items = new ArrayList<>();
        for (MainItem main : LocalMusicLoader.loadMainItems(WAApplication.appInstance)) {
            Object[] source = LocalMusicLoader.source(main.Key);
            int service = (Integer) source[2];
            if (!main.bOpen) continue;
            if (service != -1 && (device == null || !DeviceCapabilityChecker.isSupported(capability(device), service))) continue;
            // the brand's flag for the newer TuneIn pages turns the TuneIn entry into theirs
            String type = "TuneIn".equals(source[0]) && AppConfig.bTuneInNew ? "newTuneIn" : (String) source[0];
            items.add(item(type, main.Key, MenuSlideItem.EnumSlideGroup.TYPE_CONTENT_GROUP));
        }
        if (device != null) {
            for (Object[] input : INPUTS) {
                if (((device.devStatus.plm_support >>> (Integer) input[1]) & 1) == 1) {
                    MenuSlideItem entry = item((String) input[0], 0, MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);
                    entry.selectedType = (Integer) input[1];
                    items.add(entry);
                }
            }
        }
        // the menu's own entries: more services, help, and the cloud account where the build signs in to it
        items.add(item("add_musice_service", 0, MenuSlideItem.EnumSlideGroup.TYPE_CONTENT_GROUP));
        items.add(item("help", 0, MenuSlideItem.EnumSlideGroup.TYPE_CONTENT_GROUP));
        if (AppConfig.iotLoginEnabled) items.add(item("IOTAccount", 0, MenuSlideItem.EnumSlideGroup.TYPE_CONTENT_GROUP));
        return items;
    }

    /** The speaker's streams_all field where it sends one, else its streams field. */
    private static DeviceCapability capability(DeviceItem device) {
        int streams = device.devStatus.streamAll != -1 ? device.devStatus.streamAll : device.devStatus.streams;
        return new DeviceCapability(device.devStatus.capability, device.devStatus.plm_support, streams);
    }

    private static MenuSlideItem item(String type, int key, MenuSlideItem.EnumSlideGroup group) {
        MenuSlideItem item = new MenuSlideItem();
        item.type = type;
        item.Key = key;
        item.slideGroup = group;
        return item;
    }

    private void post(MessageMenuType type, Object message) {
        setChanged();
        notifyObservers(new MessageMenuObject(type, message));
    }
}
