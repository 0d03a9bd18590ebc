/*
 * Holds an app update reply: a code, message and request id around one optional Result.
 */
package com.galsaza.utils.cloudRequest.model

data class AppUpdateResponse(
    val code: Int?,
    val message: String?,
    val requestId: String?,
    val result: Result?
) {
    /**
     * Every field here is nullable, so callers must null-check each one before use.
     */
    data class Result(
        val appVersion: String?,
        val releaseDate: Long?,
        val releaseNotes: String?,
        val releaseNotesSubject: String?,
        val storeUri: String?,
        val updateState: Int?
    )
}
