/*
 * The speaker's answers about a voice remote pairing over Bluetooth (getBleHidStatus and the
 * pushed status events): status "connected" or "failed"; error 1 to 4 while the speaker is still
 * looking for or connecting to the remote, 5 when the pairing failed. Also the pages' log tag.
 */
package com.galsaza.view.pagesmsccontent.remote

object BleHidCodes {
    const val tag = "RemoteBleHID"
    const val statusConnected = "connected"
    const val statusFailed = "failed"
    const val firstRetryError = 1
    const val secondRetryError = 2
    const val thirdRetryError = 3
    const val fourthRetryError = 4
    const val errorFailed = 5
}
