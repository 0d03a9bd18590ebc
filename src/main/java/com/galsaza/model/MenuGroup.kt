package com.galsaza.model

/** A titled group of the play view's more menu. */
data class MenuGroup(val title: String, val items: List<MenuItem>)
