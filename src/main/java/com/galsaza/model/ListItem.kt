package com.galsaza.model

/** A row of the more menu's list: a group's header or one of its entries. */
data class ListItem(val header: ItemHeader?, val item: MenuItem?)
