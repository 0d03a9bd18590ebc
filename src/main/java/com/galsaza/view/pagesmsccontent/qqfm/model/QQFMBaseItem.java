package com.galsaza.view.pagesmsccontent.qqfm.model;

/** An entry of a QQ FM list (category, album or show). */
public class QQFMBaseItem {
}
