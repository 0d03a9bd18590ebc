package com.galsaza.model

import android.graphics.drawable.Drawable

/** One entry of the play view's more menu. */
data class MenuItem(val title: String, val subtitle: String, val icon: Drawable?)
