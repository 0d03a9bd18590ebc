package com.galsaza.view.pagesmsccontent.easylink.hiddenssid.model

/**
 * One row of the security-type list on the hidden-network pages: its text and whether it is the chosen one.
 */
class SecurityItem(val text: String, var selected: Boolean = false)
