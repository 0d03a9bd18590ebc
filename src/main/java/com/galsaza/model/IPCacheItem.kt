/*
 * Serializable value holding an IP, identifiers, a security string and optional bootId.
 */
package com.galsaza.model

import java.io.Serializable

data class IPCacheItem(val ip: String, val uuid: String, val upnp_uuid: String, val security: String, val bootId: String = "") : Serializable
