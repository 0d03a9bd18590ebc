package com.galsaza.model.alexa;

import com.galsaza.model.AlbumInfo;

/** What an Alexa (or Pandora) stream plays: the station's name and which controls it allows (bit 0 play, bit 2 previous, bit 4 next; negative: none). */
public class AlexaAlbumInfo extends AlbumInfo {
    public String radioname = "";
    public int controls = -1;
}
