/*
 * Pairs an image name with its version string, serialized into firmware update-check requests.
 */
package com.galsaza.utils.cloudRequest.model

data class ImageBean(
        val imgName: String,
        val imgVersion: String
)
