/*
 * Turns UPnP media server browse results into playable items, which are play items with an added
 * track number. NasPlayItemBuilder resolves the item type once, then derives the step type, title,
 * cover, artist, album, play URL and track number from the browse item's DIDL data. The list form
 * maps each result through the same builder.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.wiimu.common.CommonUtils;
import com.zentalia.wiimu.common.utils.PinyinUtils;
import com.galsaza.model.BrowseItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.mymusic.content.util.ItemTypeResolver;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.teleal.cling.support.model.item.MusicTrack;
import org.wireme.mediaserver.utils.DIDLContentScanner;

public class NasPlayItem extends LPPlayItem {
    private int mTrackNumber;

    public static NasPlayItem from(BrowseItem browseItem) {
        return new NasPlayItemBuilder(browseItem).build();
    }

    /**
     * An empty input returns an empty immutable list. A null element maps to a null entry, because
     * build returns null for a null source.
     */
    public static List<NasPlayItem> from(List<BrowseItem> browseItem) {
        if (CommonUtils.isEmpty(browseItem)) {
            return Collections.emptyList();
        }

        return browseItem.stream().map(NasPlayItem::from).collect(Collectors.toList());
    }

    /**
     * Passes the track name, or "" through StringUtils.orDefault, to PinyinUtils for conversion.
     */
    public String getTrackName2Pinyin() {
        return PinyinUtils.toPinyin(StringUtils.orDefault(getTrackName(), ""));
    }

    public int getTrackNumber() {
        return mTrackNumber;
    }

    public void setTrackNumber(int trackNumber) {
        mTrackNumber = trackNumber;
    }

    static class NasPlayItemBuilder {
        private BrowseItem source;
        private int itemType;

        public NasPlayItemBuilder(BrowseItem child) {
            source = child;
            itemType = ItemTypeResolver.resolveItemType(child);
        }

        /**
         * Item type 5 maps to step type 1, and every other type maps to 2.
         */
        private int resolveStepType() {
            return itemType == 5 ? 1 : 2;
        }

        private String parseTitle() {
            return source.isContainer() ? parseContainerTitle() : parseItemTitle();
        }

        private String parseContainerTitle() {
            return source.getContainer() == null ? "" : source.getContainer().o();
        }

        private String parseItemTitle() {
            return source.getDidlItem() == null ? "" : source.getDidlItem().o();
        }

        /**
         * Only MusicTrack items carry a number; other items, and tracks whose number is null, give
         * 0.
         */
        public int readTrackNumber() {
            int trackNumber = 0;
            Object item = source.getDidlItem();
            if (item instanceof MusicTrack) {
                MusicTrack musicTrack = (MusicTrack) item;
                Integer number = musicTrack.D();
                trackNumber = number != null ? number : 0;
            }

            return trackNumber;
        }

        /**
         * Containers and items without a DIDL item get an empty URL.
         */
        private String parseTrackUrl() {
            return !source.isContainer() && source.getDidlItem() != null
                    ? DIDLContentScanner.getPlayUrl(source.getDidlItem()) : "";
        }

        /**
         * The item type was resolved in the constructor, so it is read from the field here rather
         * than computed again.
         */
        public NasPlayItem build() {
            if (source == null) {
                return null;
            }

            NasPlayItem playItem = new NasPlayItem();
            playItem.setTrackId(source.getId());
            playItem.setTrackName(parseTitle());
            playItem.setItemType(itemType);
            playItem.setStepType(resolveStepType());
            playItem.setTrackImage(DIDLContentScanner.getCoverUrl(source.getDidlObject()));
            playItem.setTrackArtist(DIDLContentScanner.getMediaInfo(source.getDidlObject(), DIDLContentScanner.ENUMNASMEDIAINFOTYPE.ARTIST));
            playItem.setAlbumName(DIDLContentScanner.getMediaInfo(source.getDidlObject(), DIDLContentScanner.ENUMNASMEDIAINFOTYPE.ALBULM));
            playItem.setTrackUrl(parseTrackUrl());
            playItem.setTrackNumber(readTrackNumber());
            return playItem;
        }
    }
}
