package com.galsaza.view.alarm.bean;

/** A row of the repeat-days chooser: the day's label and whether it is checked (1) or not (0). */
public class RateItem {
    public String label;
    public int checked;
}
