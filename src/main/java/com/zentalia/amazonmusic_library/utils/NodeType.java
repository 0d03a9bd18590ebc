package com.zentalia.amazonmusic_library.utils;

/** What an Amazon Music list holds, which picks the page and the rows that show it. */
public enum NodeType {
    ListNode, SongList, SongSet, SongStation, Songs, LastNode,
    see_more, tracks_see_more, stations_seemore,
    catalog_tracks_search, library_tracks_search, stations_search
}
