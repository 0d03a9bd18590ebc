/*
 * The voice remote a pairing is about; the pairing pages only hand it on from page to page.
 */
package com.galsaza.view.pagesmsccontent.remote

class LPRemoteDevItem
