/*
 * Holds an artist biography's text and its source; it has getters only.
 */
package com.zentalia.lpmstidal.bean;

/** An artist's biography. */
public class TidalArtistBio {
    private String source;
    private String text;

    public String getSource() { return source; }
    public String getText() { return text; }
}
