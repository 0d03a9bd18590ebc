package com.galsaza.view.pagesmsccontent.radionet.model;

import com.galsaza.model.AlbumInfo;

/**
 * A radio.net station, podcast or category (genre, topic, country, language, city). A station's
 * or podcast's stream is its playUri; a category's api_systemEnglish is its name as the web API
 * takes it.
 */
public class RadioItem extends AlbumInfo {
    public String id = "";
    /** RadioDataTypes.STATION or PODCAST */
    public String dataType = "";
    public String api_systemEnglish = "";
}
