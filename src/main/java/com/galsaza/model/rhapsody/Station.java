/*
 * When image is set, it becomes the song row's cover in RhapsodyAlbumInfo.convert.
 */
package com.galsaza.model.rhapsody;

/** A Napster radio station. */
public class Station {
    public String id = "";
    public String name = "";
    public String description = "";
    public RhapsodyAlbum.Image image;
}
