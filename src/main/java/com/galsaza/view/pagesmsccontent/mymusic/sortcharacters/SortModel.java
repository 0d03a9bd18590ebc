package com.galsaza.view.pagesmsccontent.mymusic.sortcharacters;

import java.io.Serializable;

/** An entry of an A-Z list: the name it sorts by and the letter it sorts under ("#" for others). */
public class SortModel implements Serializable {
    public String name = "";
    private String sortLetters = "";

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLatters(String letters) {
        sortLetters = letters;
    }
}
