/*
 * Stores pairing counters for each remote in private shared preferences, one JSON string per uuid
 * key. loadStatus reads and parses that string, and saveStatus serializes and writes it with
 * apply(). The reset functions load a record, zero one counter and save it back, leaving the other
 * counters untouched.
 */
package com.galsaza.view.pagesmsccontent.remote

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.galsaza.app.WAApplication
import com.galsaza.view.iotaccountcontrol.util.JsonUtil
import java.io.Serializable

class RemoteLocalSharedP {
    class RemotePairingStoreStatus : Serializable {
        var failed_pairing_times: Int = 0
        var failed_always_pairing_times: Int = 0
        var no_search_result_times: Int = 0
        var success_pairing_times: Int = 0
    }

    companion object {
        private const val PREF_NAME = "remote pairing situration"
        /**
         * The preferences are opened on first use of the companion, through WAApplication.appInstance, so
         * the application instance must already exist then.
         */
        private val preferences: SharedPreferences = WAApplication.appInstance
            .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

        /**
         * Removes the records for every uuid in this preferences file, not just one.
         */
        fun clearAll() {
            val editor = preferences.edit()
            editor.clear()
            editor.apply()
        }

        /**
         * Only no_search_result_times is zeroed; the failure and success counts are written back
         * as they were.
         */
        fun resetNoSearchResultTimes(uuid: String) {
            val status = loadStatus(uuid)
            if (status != null) status.no_search_result_times = 0
            saveStatus(uuid, status)
        }

        fun resetFailedAlwaysPairingTimes(uuid: String) {
            val status = loadStatus(uuid)
            if (status != null) status.failed_always_pairing_times = 0
            saveStatus(uuid, status)
        }

        fun loadStatus(uuid: String): RemotePairingStoreStatus? {
            val str: String? = preferences.getString(uuid, "")
            return try {
                (if (TextUtils.isEmpty(str)) RemotePairingStoreStatus() else str?.let {
                    JsonUtil
                        .fromJson(it, RemotePairingStoreStatus::class.java)
                })
            } catch (e: Exception) {
                RemotePairingStoreStatus()
            }
        }

        fun saveStatus(uuid: String, status: RemotePairingStoreStatus?) {
            val editor = preferences.edit()
            editor.putString(
                uuid,
                JsonUtil.toJson(status) ?: ""
            )
            editor.apply()
        }
    }
}
