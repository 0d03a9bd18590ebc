/*
 * Nests firmware check data three levels deep: a reply holds a list of Result entries, and each of
 * those lists Img entries.
 */
package com.galsaza.utils.cloudRequest.model

/**
 * code is a non-null Int, while result may be null as well as empty.
 */
data class CheckFWResp(
    val code: Int,
    val message: String?,
    val requestId: String?,
    val result: List<Result>?
) {
    /**
     * Each Result carries its own non-null code and requestId alongside the outer reply's.
     */
    data class Result(
        val code: Int,
        val domain: String?,
        val imgList: List<Img>?,
        val message: String?,
        val newOta: String?,
        val projectId: String?,
        val releaseDate: Long?,
        val releaseNotes: String?,
        val releaseNotesSubject: String?,
        val requestId: String?,
        val upgradeWay: Int?,
        val version: String?
    ) {
        /**
         * fileSize is kept as a String, so it must be parsed before any arithmetic.
         */
        data class Img(
            val downloadCode: String?,
            val fileName: String?,
            val fileSize: String?,
            val imgHash: String?,
            val imgName: String?,
            val imgVersion: String?,
            val uri: String?
        )
    }
}
