package com.galsaza.model;

/**
 * One entry of a page's song-options popup: its title and icon, whether it is listed (bVisible)
 * and can be chosen (bEnable), and the action it stands for (option_Type).
 */
public class SongOptionItem {
    public String strTitle;
    public boolean bVisible;
    public boolean bEnable;
    public byte option_Type;
    public int icon_ID;
}
