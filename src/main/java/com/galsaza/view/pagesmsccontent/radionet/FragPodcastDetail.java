package com.galsaza.view.pagesmsccontent.radionet;

/** A radio.net podcast's page: as a station's, Play plays its latest episode (its stream). */
public class FragPodcastDetail extends FragStationDetail {
}
