package com.galsaza.model

/** A group's title row in the play view's more menu. */
data class ItemHeader(val title: String)
