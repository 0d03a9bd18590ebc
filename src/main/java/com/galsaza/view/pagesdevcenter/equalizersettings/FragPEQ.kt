/*
 * Drives a four-band parametric EQ screen and keeps three copies of the same bands in step: a
 * WebView curve editor, a RecyclerView of band rows, and the device. Device state comes in through
 * fetchBandList or loadCustomEq and goes to applyEqInfo, which seeds the band lists and the
 * adapter and then polls until the web page is ready before pushing the bands into it. Drags on
 * the page return through onBandsChanged, which records the changed bands; a repeating timer then
 * sends them to the device. Edits from dialogs and popups instead push to the page and send to the
 * device directly. Timers stop in onPause, and the whole state reloads from the device in
 * onResume.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.webkit.WebViewAssetLoader

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zentalia.wiimu.common.ViewIds
import com.zentalia.baseui.LoadingBaseFragment
import com.zentalia.wiimu.common.widget.dialog.edit.EditTextDialog
import com.zalsabex.SkinResources
import com.galsaza.R
import com.galsaza.action.DeviceActions
import com.galsaza.action.log.LogHelper
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.utils.ScreenUtils
import com.galsaza.utils.callback.ResultCallback
import com.galsaza.utils.http.ResponseData
import com.galsaza.utils.json.JsonHelper
import com.galsaza.view.dlg.BandEditDialog
import com.galsaza.view.dlg.CustomNameDialog
import com.galsaza.view.dlg.PeqInfoPopup
import com.galsaza.view.pagesdevcenter.equalizersettings.adapter.CustomEqAdapter
import com.galsaza.view.pagesdevcenter.equalizersettings.adapter.EqAdapterBase
import com.galsaza.view.pagesdevcenter.equalizersettings.adapter.PEQAdapter
import com.galsaza.view.pagesdevcenter.equalizersettings.eqv2.dialog.EqSaveCallback
import com.galsaza.view.pagesdevcenter.equalizersettings.state.EqStateStore
import com.galsaza.view.pagesdevcenter.equalizersettings.storage.EqStorage
import com.galsaza.view.pagesdevcenter.equalizersettings.model.DPEQInfo
import com.galsaza.view.pagesdevcenter.equalizersettings.model.EQBandName
import com.galsaza.view.pagesdevcenter.equalizersettings.model.EQItemType
import com.galsaza.view.pagesdevcenter.equalizersettings.model.EQType
import com.galsaza.view.pagesdevcenter.equalizersettings.model.NewBandEQInfo
import com.galsaza.view.pagesdevcenter.equalizersettings.model.PeqJsBridge
import com.galsaza.view.pagesdevcenter.equalizersettings.model.WPEQInfo
import config.ThemeColors

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import me.grantland.widget.AutofitTextView

class FragPEQ : LoadingBaseFragment(), PeqJsBridge.PeqCallback, PeqInfoPopup.PeqPopupListener {
    /**
     * Views found by findCachedViewById, keyed by view id; cleared in onDestroyView so that
     * lookups after a new view is created go back to the layout.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Set once the first onViewCreated has run, so a reused rootView is not wired up a second
     * time.
     */
    private var viewInitialized = false

    private var rootView: View? = null
    private var adapter: PEQAdapter? = null
    private var headerView: View? = null
    private var resetSaveLayout: LinearLayout? = null
    private var customAdapter: CustomEqAdapter? = null
    /**
     * Runs the periodic check that sends bands edited on the web page to the device; created
     * lazily and set back to null by stopTimers.
     */
    private var syncTimer: java.util.Timer? = null
    /**
     * Polls every 100 ms until the web page reports ready or the retries run out; created lazily
     * in startWebInitPolling.
     */
    private var webInitTimer: java.util.Timer? = null

    private var bandListLoaded = false
    private var eqLoadFailed = false

    /**
     * Custom preset names from the last refreshCustomEqList; used to reject duplicate names when
     * saving or renaming.
     */
    var customNames: ArrayList<String>? = null

    /**
     * Becomes true on the first onPageReady or onBandsChanged from the page; ends the web-init
     * polling early.
     */
    private var webReady = false
    private var webInitRetries = 0
    /**
     * With the 100 ms polling period, 20 retries give the page about two seconds before the bands
     * are pushed anyway.
     */
    private var maxWebInitRetries = 20

    private val tag = "FragPEQ"

    /**
     * Bands as last reported by the web page, after scaling and renaming in onBandsChanged.
     */
    private var lastBands: MutableList<WPEQInfo> = arrayListOf()
    /**
     * Bands as last loaded from the device with applyAll set; the sync timer only acts while
     * lastBands differs from this.
     */
    private var currentBands: MutableList<WPEQInfo> = arrayListOf()
    /**
     * Bands present in only one of the previous and the new page state, as computed in
     * onBandsChanged.
     */
    private var changedBands: MutableList<WPEQInfo> = arrayListOf()
    /**
     * Holds the changedBands list last sent, so the timer sends each new diff only once.
     */
    private var pendingBands: MutableList<WPEQInfo> = arrayListOf()
    /**
     * Id of the band that changed most recently on the page, passed to the adapter to highlight
     * its row.
     */
    private var selectedId: Int = -1
    /**
     * Bands that Reset sends back; starts from the stored defaults but is replaced by the device
     * bands on every full load in applyEqInfo.
     */
    private var defaultBands: List<WPEQInfo> = EqStateStore.getDefaultBands()
    /**
     * Name of the active preset; sent in the eqband.change broadcast and used to mark the current
     * row in the custom list.
     */
    var currentEqName = ""

    /**
     * Sets up the custom preset list; tapping a row loads that preset on the device, and the edit
     * action opens a popup that offers rename or delete.
     */
    private fun initCustomList() {
        activity?.let {
            val recyclerView: RecyclerView = (findCachedViewById(ViewIds.rvCustomList) as RecyclerView).apply {
                layoutManager = LinearLayoutManager(it)
            }
            customAdapter = CustomEqAdapter(it).apply {
                this.setCustomEqListener(object : EqAdapterBase.CustomEqListener {
                    override fun onSelect(eqName: String) {
                        loadCustomEq(eqName)
                    }

                    override fun onEdit(oldName: String, position: Int) {
                        activity?.let {
                            val renameDialog = com.galsaza.view.dlg.CustomNameDialog(activity, oldName)
                            renameDialog.showAtLocation(this@FragPEQ.rootView, 0x51, 0, 0)
                            renameDialog.setListener(object : CustomNameDialog.CustomNameListener {
                                override fun onRename(eqname: String) {
                                    // The new name is checked in order: empty, forbidden
                                    // punctuation, then duplicate. Only a unique name reaches
                                    // renameCustomEq.
                                    EqStorage.showRenameDialog(activity, object : EditTextDialog.OnConfirmListener {
                                        override fun onConfirm(name: String?) {
                                            name?.trim().let { newName ->
                                                if (newName.isNullOrEmpty()) {
                                                    ToastUtils.showShort("Custom Empty")
                                                    return
                                                }
                                                // Any one of these characters anywhere in the name
                                                // rejects it, which also keeps quotes and
                                                // backslashes out of the hand-built JSON bodies.
                                                val regexStr =
                                                    "[`\\\\/\'\"$€@#¤£+&*()=|{}:;,.<>?~！!￥…（）—【】‘；：”“。，、？%^]"
                                                val regex = Regex(regexStr)
                                                if (regex.containsMatchIn(newName)) {
                                                    val msg = SkinResources.getString("adddevice_Only_numbers__letters_and_underscore_are_allowed")
                                                    WAApplication.appInstance.showToast(activity, true, msg)
                                                    return
                                                }

                                                // With no known names there is nothing to rename
                                                // against, so this branch saves a new preset under
                                                // the name instead.
                                                if (customNames.isNullOrEmpty()) {
                                                    createCustomEq(newName)
                                                } else {
                                                    if (customNames!!.contains(newName)) {
                                                        ToastUtils.showShort(SkinResources.getString("NewDeviceList_The_EQ_name_already_exists_"))
                                                    } else {
                                                        renameCustomEq(oldName = eqname, newName)
                                                    }
                                                }
                                            }
                                        }
                                    })
                                }

                                override fun onDelete(eqName: String) {
                                    deleteCustomEq(eqName)
                                }
                            })
                        }
                    }

                    override fun onItemLongClick(customName: String) {
                    }

                    override fun onSwitchChanged(checked: Boolean) {
                    }
                })
            }
            (findCachedViewById(ViewIds.rvCustomList) as RecyclerView).adapter = customAdapter
        }
    }

    /**
     * Asks the device to delete the named preset and then reloads the list. The name goes into the
     * JSON body as typed.
     */
    fun deleteCustomEq(eqname: String) {
        //{"pluginURI":"http://moddevices.com/plugins/caps/Eq4p","Name":"1"}
        val body = "{\"pluginURI\":\"http://moddevices.com/plugins/caps/Eq4p\",\"Name\":\"$eqname\"}"


        DeviceActions.deleteCustomEq(WAApplication.appInstance.currentDevice, body, object : ResultCallback() {
            override fun onFailure(e: Exception?) {
                LogHelper.ActionLogger.e("Device-Setting",  tag+" delCustomEQ e:" + e)
                ToastUtils.showShort("Fail")
            }

            // This body check repeats in every device callback here: a null response, a response
            // that is not an ResponseData, or the body "unknown command" is routed to onFailure.
            override fun onSuccess(result: Any?) {
                if (result == null) {
                    onFailure(Exception("response is null"))
                    return
                }
                if (result !is ResponseData) {
                    onFailure(Exception("response is error"))
                    return
                }
                result.body.let {
                    if (it == "unknown command") {
                        onFailure(Exception("body$it"))
                        return
                    } else {
                        LogHelper.ActionLogger.e("Device-Setting",  tag+" delCustomEQ success")
                    }
                }


                // Reloads the list from the device, so the deleted name disappears and customNames
                // is updated.
                refreshCustomEqList()
            }
        })
    }

    /**
     * Renames a preset on the device; the JSON carries the plugin id, the old Name and the
     * newName.
     */
    fun renameCustomEq(oldName: String, newName: String) {

        val info = "{\"pluginURI\":\"${EQType._4band.ename}\"," +
                "\"Name\":\"$oldName\"," +
                "\"newName\":\"$newName\"" +
                "}"

        DeviceActions.renameCustomEq(WAApplication.appInstance.currentDevice, info, object : ResultCallback() {
            override fun onFailure(e: Exception?) {
                LogHelper.ActionLogger.e("Device-Setting",  tag+" editnameCustomEQ e:" + e)
                ToastUtils.showShort("Fail")
            }

            override fun onSuccess(result: Any?) {
                if (result == null) {
                    onFailure(Exception("response is null"))
                    return
                }
                if (result !is ResponseData) {
                    onFailure(Exception("response is error"))
                    return
                }
                result.body.let {
                    if (it == "unknown command") {
                        onFailure(Exception("body$it"))
                        return
                    } else {
                        LogHelper.ActionLogger.e("Device-Setting",  tag+" editnameCustomEQ success")
                        // When the active preset is the one renamed, the stored name and the
                        // broadcast follow the new name so other screens show it.
                        if (oldName == currentEqName) {
                            currentEqName = newName
                            if ((findCachedViewById(ViewIds.switchEq) as Switch?)?.isChecked == true)
                                sendEqBroadcast(true)
                        }
                    }
                }
                refreshCustomEqList()
            }
        })
    }

    /**
     * Broadcasts the EQ state to the rest of the app: EQTYPE is always the four-band id, and
     * EQBAND is the preset name when the effect is on, or "Off" otherwise.
     */
    fun sendEqBroadcast(fx: Boolean) {
        if (activity == null) return
        val intent = Intent().apply {
            action = "eqband.change"
            putExtra("EQTYPE", EQType._4band.ename)
            if (fx) {
                // An empty name is replaced by "Custom", and the replacement is kept in
                // currentEqName.
                if (currentEqName.isEmpty())
                    currentEqName = "Custom"
                putExtra("EQBAND", currentEqName)
            } else {
                putExtra("EQBAND", "Off")
            }
        }
        requireActivity().sendBroadcast(intent)
    }

    /**
     * Fetches the four-band preset list, stores it through EqStorage, reads back the names, and
     * hides the list when there are none.
     */
    fun refreshCustomEqList() {
        DeviceActions.getCustomEqList(WAApplication.appInstance.currentDevice, EQType._4band.ename, object : ResultCallback() {

            override fun onFailure(e: Exception?) {
                LogHelper.ActionLogger.e("Device-Setting",  "getCustomEQList success e:" + e)
            }

            override fun onSuccess(result: Any?) {
                if (result == null) {
                    onFailure(Exception("response is null"))
                    return
                }
                if (result !is ResponseData) {
                    onFailure(Exception("response is error"))
                    return
                }
                result.body.let {
                    if (it == "unknown command") {
                        onFailure(Exception("body$it"))
                        return
                    } else {
                        LogHelper.ActionLogger.e("Device-Setting",  "getCustomEQList success body:" + it)
                    }
                }
                // Parsing has to come first, because getCustomEqNames reads what parseCustomEqList
                // has just stored.
                EqStorage.parseCustomEqList(EQType._4band, result.body)
                customNames =
                    EqStorage.getCustomEqNames(EQType._4band) as ArrayList<String>?
                // device answers come on a background thread; the views change on the main one
                activity?.runOnUiThread {
                if (customNames.isNullOrEmpty()) {
                    (findCachedViewById(ViewIds.rvCustomList) as RecyclerView?)
                        ?.setVisibility(View.GONE);
                } else {
                    (findCachedViewById(ViewIds.rvCustomList) as RecyclerView?)
                        ?.setVisibility(View.VISIBLE);
                    // The current name is set before the new list, so the refreshed rows can mark
                    // the active preset.
                    customAdapter?.setCurrentName(currentEqName)
                    customAdapter?.setNameList(customNames)
                    customAdapter?.notifyDataSetChanged()
                }
                }
            }
        });
    }

    /**
     * Maps a filter shape to the numeric code the device expects. For example, "PK" gives 1, and
     * any string not listed falls back to 0, the same as "LS".
     */
    fun getBandTypeCode(type: String): Int {
        return when (type) {
            "LS" -> 0
            "PK" -> 1
            "HS" -> 2
            else -> 0
        }
    }

    /**
     * Reads the current band set and EQ state from the device and passes the body to applyEqInfo.
     * With applyAll set, the band lists and the web page are reseeded as well.
     */
    fun fetchBandList(applyAll: Boolean) {

        // Cleared while a request is in flight and set again on success or failure.
        bandListLoaded = false
        DeviceActions.getPeqBandList(
            WAApplication.appInstance.currentDevice,
            EQType._4band.ename,
            object : ResultCallback() {

                // A failed read still starts the sync timer (on a resumed page) and removes the
                // loading view, so the screen stays usable.
                override fun onFailure(e: Exception?) {
                    bandListLoaded = true
                    LogHelper.ActionLogger.e("Device-Setting",  tag+" getPEQBandList e:" + e)
                    if (isResumed) startSyncTimer()
                    dismissLoadingView()
                }

                override fun onSuccess(result: Any?) {
                    if (result == null) {
                        onFailure(Exception("response is null"))
                        return
                    }
                    if (result !is ResponseData) {
                        onFailure(Exception("response is error"))
                        return
                    }

                    val bodyText = result.body
                    if (bodyText == "unknown command") {
                        onFailure(Exception("body:$bodyText"))
                        return
                    } else {
                        LogHelper.ActionLogger.e("Device-Setting", tag +" getPEQBandList success " + result.body)
                    }
                    bandListLoaded = true
                    activity?.runOnUiThread { applyEqInfo(bodyText, applyAll) }
                }
            })
    }

    /**
     * Full refresh run on every resume: shows the loading view, reloads the bands with applyAll,
     * and reloads the preset list.
     */
    fun reloadEq() {
        showLoadingView()
        fetchBandList(applyAll = true)
        refreshCustomEqList()
    }

    /**
     * Every 500 ms, after a first delay of one second, sends the latest web edits to the device.
     * Nothing is sent while lastBands equals currentBands, or while changedBands is still the list
     * sent last time. Each call schedules another task on the same Timer.
     */
    fun startSyncTimer() {
        if (syncTimer == null) {
            syncTimer = java.util.Timer()
        }

        syncTimer?.schedule(object : TimerTask() {
            override fun run() {
                val equal = currentBands == lastBands
                if (!equal) {
                    // Reference check: onBandsChanged assigns a new list object for each diff, so
                    // after the assignment below the same diff is not sent again on later ticks.
                    if (pendingBands != changedBands) {
                        pendingBands = changedBands
                        if (changedBands.isNotEmpty()) {
                            // Each WPEQInfo expands into its per-parameter DPEQInfo entries, and
                            // the combined list goes to the device in one request.
                            val bandList = mutableListOf<DPEQInfo>()
                            changedBands.forEach {
                                bandList.addAll(it.dpeqInfo)
                            }
                            sendBandsToDevice(bandList)
                        }
                    }
                }
            }
        }, 1000, 500)
    }

    /**
     * Opens the save-preset dialog. A typed name is checked the same way as in rename before
     * createCustomEq runs; an existing name picked from the dialog is saved without those checks.
     */
    fun showSaveCustomDialog() {
        EqStorage.showSaveDialog(context, EQType._4band, object : EqSaveCallback {
            override fun onNameInput(name: String?) {
                name?.trim().let {
                    if (it.isNullOrEmpty()) {
                        ToastUtils.showShort("Custom Empty")
                        return
                    } else {
                        val regexStr = "[`\\\\/\'\"$€@#¤£+&*()=|{}:;,.<>?~！!￥…（）—【】‘；：”“。，、？%^]"
                        val regex = Regex(regexStr)
                        if (regex.containsMatchIn(it)) {
                            val msg = SkinResources.getString("adddevice_Only_numbers__letters_and_underscore_are_allowed")
                            WAApplication.appInstance.showToast(activity, true, msg)
                            return
                        }
                        // A typed name that already exists is refused with a toast, so saving from
                        // here never reuses a name.
                        if (customNames.isNullOrEmpty()) {
                            createCustomEq(it!!)
                        } else {
                            if (customNames!!.contains(it)) {
                                ToastUtils.showShort(SkinResources.getString("NewDeviceList_The_EQ_name_already_exists_"))
                            } else {
                                createCustomEq(it)
                            }
                        }

                    }
                }
            }

            // This path does not check for duplicates, so the picked name goes straight to
            // createCustomEq.
            override fun onNameSelected(name: String?) {
                if (name.isNullOrEmpty()) {
                    ToastUtils.showShort("Custom Empty");
                } else {
                    createCustomEq(name)
                }
            }
        })
    }

    /**
     * Waits for the page by checking every 100 ms. Once webReady is set or 20 checks have passed,
     * it pushes currentBands to the page, starts the sync timer and cancels this task.
     */
    fun startWebInitPolling() {
        if (webInitTimer == null) {
            webInitTimer = java.util.Timer()
        }
        webInitTimer?.schedule(object : TimerTask() {
            override fun run() {
                if (!webReady && webInitRetries < maxWebInitRetries) {
                    LogHelper.ActionLogger.e("Device-Setting", tag+" webinit not completed");
                    webInitRetries++
                } else {
                    LogHelper.ActionLogger.e("Device-Setting", tag+" webinitcompleted");
                    pushBandsToWebView(currentBands)
                    startSyncTimer()
                    // Cancels only this TimerTask; the Timer object stays for later calls until
                    // stopTimers clears it.
                    cancel()
                }
            }
        }, 0, 100)
    }

    /**
     * Wires the band rows and the EQ switch. Filter taps open a popup and value taps open the edit
     * dialog. Switch changes reach the device only when the user pressed the switch.
     */
    fun bindSlots() {
        adapter?.setItemListener(object : PEQAdapter.ItemListener {
            override fun onFilterClick(itemView: View, bandItem: WPEQInfo) {
                activity?.let {
                    val location = IntArray(2)
                    itemView.getLocationOnScreen(location)
                    // location holds the row's screen x and y; the popup opens from the row's left
                    // edge and is placed relative to its top.
                    val popViewHeight: Int = location[1]
                    val popViewWidth = location[0]
                    // Space from the middle of the row to the bottom of the screen. For example,
                    // on a 2000 px screen with the row at y 1800 and 100 px tall, this gives 150.
                    val needHeight =
                        ScreenUtils.getScreenHeight(activity) - popViewHeight - (itemView.height / 2)
                    val peqInfoPopup = PeqInfoPopup(it, bandItem, this@FragPEQ)

                    val pH = peqInfoPopup.getPopupHeight()
                    ScreenUtils.dp2px(103)

                    // When the popup does not fit below, its bottom is aligned with the row's
                    // bottom. With a 400 px popup in the example, y = 1800 - 400 + 100 = 1500.
                    if (needHeight < pH) {
                        peqInfoPopup.showAtLocation(
                            itemView, 0, // Gravity.NO_GRAVITY
                            popViewWidth,
                            popViewHeight - pH + itemView.height
                        );
                    } else {
                        // When there is room, the popup opens just below the middle of the row.
                        peqInfoPopup.showAtLocation(
                            itemView,
                            0,
                            popViewWidth,
                            popViewHeight + itemView.height / 2
                        )
                    }

                }

            }

            // Finds the clicked band's row position and opens the edit dialog for it.
            override fun onValueClick(item: WPEQInfo, viewType: EQItemType) {
                val position: Int =
                    adapter!!.getItemPosition(item)
                showBandEditDialog(position)
            }
        })

        val switch = findCachedViewById(ViewIds.switchEq) as Switch?
        switch?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                val deviceItem = WAApplication.appInstance.currentDevice
                // The label follows the switch state on every change, whether the user or code
                // made it.
                val textView = findCachedViewById(ViewIds.tvAutofit) as AutofitTextView?
                if (null != textView) {
                    textView!!.isEnabled = isChecked
                }
                // sendBandsToDevice, applyEqInfo and createCustomEq also set isChecked from code.
                // Those changes are not pressed, so only a real tap sends changeEqFx or setEqOff.
                if (buttonView!!.isPressed) {
                    if (isChecked) {
                        DeviceActions.changeEqFx(deviceItem, EQType._4band.ename, object : ResultCallback() {
                            override fun onFailure(e: Exception?) {
                                LogHelper.ActionLogger.e("Device-Setting", tag+"eqchangeFX e:" + e)
                            }

                            override fun onSuccess(result: Any?) {
                                if (result == null) {
                                    onFailure(Exception("response is null"))
                                    return
                                }
                                if (result !is ResponseData) {
                                    onFailure(Exception("response is error"))
                                    return
                                }
                                result.body.let {
                                    if (it == "unknown command") {
                                        onFailure(Exception("body:$it"))
                                        return
                                    } else {
                                        LogHelper.ActionLogger.e("Device-Setting", tag+"eqchangeFX success " + result.body)
                                    }
                                }
                                // The four-band type is recorded as current only after the device
                                // has accepted the effect change.
                                EqStateStore.setCurrentEqType(EQType._4band.ename)
                            }
                        })
                    } else {
                        // The Off broadcast goes out before the device replies, and it is not
                        // undone if setEqOff fails.
                        sendEqBroadcast(false)
                        DeviceActions.setEqOff(deviceItem, object : ResultCallback() {
                            override fun onFailure(e: Exception?) {
                                LogHelper.ActionLogger.e("Device-Setting", tag+"EQOff e:" + e)
                            }

                            override fun onSuccess(result: Any?) {
                                if (result == null) {
                                    onFailure(Exception("response is null"))
                                    return
                                }
                                if (result !is ResponseData) {
                                    onFailure(Exception("response is error"))
                                    return
                                }
                                result.body.let {
                                    LogHelper.ActionLogger.e("Device-Setting", tag+"EQOff success" + result.body)
                                }

                            }

                        })
                    }
                }
            }

        })
    }

    /**
     * Called by the filter popup after a filter shape is picked. It redraws the page from the
     * adapter data and sends one parameter: the band prefix plus the Mode name, with the shape
     * code as its value. For example, "PK" on the band prefixed "b_" sends value 1.0.
     */
    override fun onFilterSelected(band: WPEQInfo, name: String) {
        var type = EQBandName.Mode.bandName
        val bandName: String =
            band.name_start + (type)
        val data = adapter!!.data
        pushBandsToWebView(data)
        val eq = DPEQInfo().apply {
            param_name = bandName
            value = getBandTypeCode(name).toDouble()
        }

        sendBandsToDevice(mutableListOf(eq))
    }

    /**
     * Fills the column header row and wires Reset and Save. The header is added to the band
     * adapter in initView.
     */
    fun initHeaderViews() {
        headerView?.let {
            resetSaveLayout = it.findViewById(R.id.ll_reset_save)
            it.findViewById<TextView>(R.id.tv_num)?.apply {
                visibility = View.GONE
            }
            it.findViewById<TextView>(R.id.tv_filter)?.apply {
                text = SkinResources.getString("NewDeviceList_Filter")
                setTextColor(ThemeColors.textColorPrimary)
            }
            it.findViewById<TextView>(R.id.tv_gain)?.apply {
                text = SkinResources.getString("NewDeviceList_Gain")
                setTextColor(ThemeColors.textColorPrimary)
            }
            it.findViewById<TextView>(R.id.tv_q)?.apply {
                text = SkinResources.getString("NewDeviceList_Q")
                setTextColor(ThemeColors.textColorPrimary)
            }
            it.findViewById<TextView>(R.id.tv_freq)?.apply {
                text = SkinResources.getString("NewDeviceList_Freq")
                setTextColor(ThemeColors.textColorPrimary)
            }

            it.findViewById<TextView>(R.id.tv_reset)?.apply {
                text = SkinResources.getString("NewDeviceList_Reset")
                setTextColor(ThemeColors.textColorPrimary)
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Reset only sends when the page state differs from defaultBands. It sends
                        // every default parameter to the device and redraws the page with the
                        // defaults.
                        if (defaultBands != lastBands) {
                            val bandList = mutableListOf<DPEQInfo>()
                            defaultBands.forEach {
                                bandList.addAll(it.dpeqInfo)
                            }
                            sendBandsToDevice(bandList)
                            pushBandsToWebView(defaultBands)
                        }
                    }
                })

            }

            it.findViewById<TextView>(R.id.tv_save)?.apply {
                text = SkinResources.getString("NewDeviceList_Save")
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        showSaveCustomDialog()
                    }
                })
            }
        }

    }

    /**
     * Sends bands to the web page as JSON for its setEqData function. The page works on gain
     * divided by 0.8, so a gain of 4.0 is sent as 5.0; onBandsChanged multiplies by 0.8 to reverse
     * this.
     */
    fun pushBandsToWebView(bands: List<WPEQInfo>?) {
        if (bands == null) return
        val items = mutableListOf<WPEQInfo>()
        bands.forEach {
            // Each band is cloned before scaling so the adapter's and the caller's objects keep
            // the device gain.
            val clone = it.cloneval()
            clone.gain = clone.gain / 0.8
            items.add(clone)
        }
        val payload = JsonHelper.getInstance().toJson(items)

        val script = String.format("javascript:setEqData('%s')", payload)
        (findCachedViewById(ViewIds.webPeq) as WebView?)?.also {
            // Posted to the WebView's own queue, so this method can be called from timer threads
            // and device callbacks.
            it.post(PeqScriptRunnable(script, this@FragPEQ, bands))
        }
    }

    /**
     * Writes a set of band parameters to the device as one setPeqBand request. It marks the
     * four-band EQ as current, forces the switch and label on, and on success re-reads the device
     * state without reseeding the bands.
     */
    fun sendBandsToDevice(wpeqs: List<DPEQInfo>) {
        val type = EQType._4band
        EqStateStore.setCurrentEqType(type.ename)

        // View changes must run on the UI thread because this method is also called from the sync
        // timer thread.
        activity?.runOnUiThread {
            val switch = findCachedViewById(ViewIds.switchEq) as Switch?
            if (switch == null || !switch.isChecked)
                (findCachedViewById(ViewIds.switchEq) as Switch?)?.isChecked = true

            val textView = findCachedViewById(ViewIds.tvAutofit) as AutofitTextView?
            if (textView == null || !textView.isEnabled)
                (findCachedViewById(ViewIds.tvAutofit) as AutofitTextView?)?.isEnabled = true

        }

        // Body is the plugin id plus an EQBand array holding the serialized DPEQInfo list.
        val setPEQBandInfo = "{\"pluginURI\":\"${type.ename}\"," +
                "\"EQBand\":${JsonHelper.getInstance().toJson(wpeqs)}" +
                "}"

        DeviceActions.setPeqBand(WAApplication.appInstance.currentDevice, setPEQBandInfo, object : ResultCallback() {
            override fun onFailure(e: Exception?) {
                LogHelper.ActionLogger.e("Device-Setting",  tag+" setPEQBand error e:" + e)
            }

            override fun onSuccess(result: Any?) {
                if (result == null) {
                    onFailure(Exception("response is null"))
                    return
                }
                if (result !is ResponseData) {
                    onFailure(Exception("response is error"))
                    return
                }
                result.body.let {
                    if (it == "unknown command") {
                        onFailure(Exception("body:$it"))
                        return
                    } else {
                        LogHelper.ActionLogger.e("Device-Setting", tag+" setPEQBand success " + result.body)
                    }
                }

                // applyAll is false here, so only the switch state and preset name are refreshed
                // and the bands being edited are left alone.
                fetchBandList(applyAll = false)
            }
        })
    }

    /**
     * Opens the numeric editor for the band at the given adapter position. Each change updates
     * that band in place, redraws the page, and sends just the changed parameter to the device.
     */
    fun showBandEditDialog(position: Int) {
        activity?.let {
            val oneWPEQInfo =
                adapter!!.getItem(position) as WPEQInfo

            val editDialog =
                BandEditDialog(it, oneWPEQInfo)
            editDialog.setListener(object : BandEditDialog.BandEditListener {
                override fun onValueChanged(value: String, viewType: EQItemType) {
                    val wpeqInfo = adapter!!.getItem(position
                    ) as WPEQInfo

                    // The device parameter name is the band's prefix plus the field's suffix. For
                    // example, a Q edit on the band prefixed "a_" sends "a_" followed by the Q
                    // band name.
                    var bandName = ""
                    when (viewType) {
                        EQItemType.Gain -> {
                            bandName =
                                wpeqInfo.name_start + (EQBandName.Gain.bandName)
                            wpeqInfo.gain = value.toDouble()
                        }

                        EQItemType.Q -> {
                            bandName = wpeqInfo.name_start + EQBandName.Q.bandName
                            wpeqInfo.q = value.toDouble()
                        }

                        EQItemType.Freq -> {
                            bandName =
                                wpeqInfo.name_start + EQBandName.Freq.bandName
                            wpeqInfo.frequency = value.toDouble()
                        }

                        else -> {
                        }
                    }

                    pushBandsToWebView(adapter!!.data)
                    val eq = DPEQInfo().apply {
                        param_name = bandName
                        this.value = value.toDouble()
                    }
                    sendBandsToDevice(mutableListOf(eq))
                }

                // A change to the whole band sends every one of its parameters in one request.
                override fun onBandChanged(band: WPEQInfo) {
                    pushBandsToWebView(adapter!!.data)
                    sendBandsToDevice(band.dpeqInfo)
                }
            })
            editDialog.show()
        }
    }

    /**
     * Cancels both timers and drops them, so the next start creates a fresh Timer; a cancelled
     * Timer cannot schedule new tasks.
     */
    fun stopTimers() {
        syncTimer?.cancel()
        webInitTimer?.cancel()
        syncTimer = null
        webInitTimer = null
    }

    fun initUtils() {
        updateTheme()
    }

    /**
     * Builds the screen once: the WebView curve editor, the band list with its header, the title,
     * and the custom preset list.
     */
    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled", "ClickableViewAccessibility")
    fun initView() {
        (findCachedViewById(ViewIds.webPeq) as WebView?)?.let {
            // The page calls back into PeqJsBridge under the name android_peq; its callbacks reach
            // onBandsChanged and onPageReady.
            it.addJavascriptInterface(PeqJsBridge(this), "android_peq")
            it.setScrollContainer(false)
            it.isHorizontalScrollBarEnabled = false
            it.isVerticalScrollBarEnabled = false
            it.settings.apply {
                javaScriptEnabled = true
                allowFileAccess = true
                allowContentAccess = true
                allowFileAccessFromFileURLs = true
                allowUniversalAccessFromFileURLs = true
            }
            it.setOnTouchListener(PeqTouchListener)
            it.setBackgroundColor(Color.TRANSPARENT)
            // The page is served from the app's bundled assets through WebViewAssetLoader, which
            // maps the /assets/ path of its fixed host to the asset folder.
            val appLoader = WebViewAssetLoader.Builder()
                .addPathHandler(
                    "/assets/",
                    WebViewAssetLoader.AssetsPathHandler(WAApplication.appInstance.getApplicationContext())
                ).build();
            it.setWebViewClient(
                PeqWebViewClient(appLoader)
            );
            it.loadUrl("https://appassets.androidplatform.net/assets/peqweb/weq8.html");
        }
        // Inflated with rootView as parent so layout params apply, but not attached; the adapter
        // adds it as a header below.
        headerView = layoutInflater.inflate(R.layout.item_peq_info_header, rootView as ViewGroup, false)
        adapter = PEQAdapter()
        (findCachedViewById(ViewIds.rvPeqList) as RecyclerView?)?.let {
            val layoutManager = LinearLayoutManager(activity)
            // stackFromEnd makes the rows fill from the bottom of the list.
            layoutManager.stackFromEnd = true
            it.layoutManager = layoutManager
            it.adapter = adapter
        }
        (findCachedViewById(ViewIds.tvTitle) as TextView?)?.apply {
            setText(SkinResources.getString("setting_EQ"))
            setTextColor(ThemeColors.textColorPrimary)
        }
        // initHeaderViews needs headerView, so it must run after the inflate above.
        initHeaderViews()
        adapter?.apply {
            headerView?.let {
                addHeaderView(it);
            }
        }
        initCustomList()
    }


    /**
     * Applies a device state body. eqStat drives the switch, the custom list and the broadcast,
     * and name becomes the current preset. With applyAll, the bands replace defaultBands,
     * lastBands and currentBands, then fill the adapter and start pushing to the page.
     */
    fun applyEqInfo(body: String, applyAll: Boolean) {
        // Any of these fields may be missing; each is applied only when present.
        val dto = JsonHelper.getInstance().fromJson(body, NewBandEQInfo::class.java)


        // The label is enabled only when the EQ is "On" and the stored current type is the
        // four-band one.
        dto?.eqStat?.let {
            (findCachedViewById(ViewIds.switchEq) as Switch?)?.isChecked = it == "On"
            customAdapter?.setEqEnabled(it == "On")
            (findCachedViewById(ViewIds.tvAutofit) as AutofitTextView?)?.isEnabled =
                EqStateStore.getCurrentEqType() == EQType._4band.ename && it == "On"
            sendEqBroadcast(it == "On")
        }
        dto?.name?.let {
            currentEqName = it
            customAdapter?.setCurrentName(it)
            customAdapter?.notifyDataSetChanged()
        }
        // Separate copies go into the three lists, so later changes to one list do not appear in
        // the others.
        if (applyAll) {
            dto?.wpeqInfos?.let {
                defaultBands = it.toMutableList()
                lastBands = it.toMutableList()
                currentBands = it.toMutableList()
            }
            adapter?.setList(defaultBands.map { band -> band.cloneval() })
            // The page may not be loaded yet, so the bands are pushed through the polling task
            // rather than directly.
            if (isResumed) startWebInitPolling()
        }
        dismissLoadingView()
    }


    /**
     * Called from the page with its full band list as JSON. It converts the list back to device
     * units, finds which bands changed since the last report, and updates the rows; the sync timer
     * then sends those changes.
     */
    override fun onBandsChanged(payload: String) {
        // Any report proves the page is running, so this also ends the web-init polling.
        webReady = true

        val elementType = object : TypeToken<List<WPEQInfo?>?>() {}.type

        val wpeqs: MutableList<WPEQInfo> =
            Gson().fromJson(payload, elementType)

        // Entries with type "noop" are dropped, so ids and prefixes are assigned by position among
        // the real bands.
        val list = wpeqs.filter { it.type != "noop" } as MutableList<WPEQInfo>

        list.forEachIndexed { index, wpeqInfo ->
            wpeqInfo.id = index
            // Reverses the division by 0.8 in pushBandsToWebView. For example, 5.0 on the page
            // becomes 4.0 here.
            wpeqInfo.gain = wpeqInfo.gain * 0.8
            // The page can report frequencies above 22000; they are clamped to 22000.0.
            if (wpeqInfo.frequency > 22000) {
                wpeqInfo.frequency = 22000.0
            }

            // The first four bands get prefixes a_ through d_, which build device parameter names.
            // Bands beyond the fourth keep whatever prefix they had.
            when (index) {
                0 -> {
                    wpeqInfo.name_start = "a_"
                }

                1 -> {
                    wpeqInfo.name_start = "b_"
                }

                2 -> {
                    wpeqInfo.name_start = "c_"
                }

                3 -> {
                    wpeqInfo.name_start = "d_"
                }
            }
        }

        // Bands that differ between the previous and the new web state
        if (lastBands.isNotEmpty()) {
            // Symmetric difference by WPEQInfo equality: bands found in only one of the old and
            // new lists. One edited band therefore adds both its old and its new version.
            val intersect = lastBands.intersect(list.toSet())
            val union = lastBands.union(list)
            val diff = union.subtract(intersect)
            if (diff.isNotEmpty()) {
                changedBands = diff.toMutableList()
               // union keeps the old list's order first, so for an edited band this is its
               // previous entry, and its id is that band's position.
               selectedId = diff.elementAt(0).id
            }
        }

        // Stored even on the first report, when there is nothing to compare against.
        lastBands = list
        // Bridge callbacks run off the main thread, so adapter updates are posted to the UI
        // thread.
        activity?.runOnUiThread {
            adapter?.setSelectedId(selectedId)
            adapter?.setList(list)
        }
    }

    /**
     * Keeps one rootView for the fragment's lifetime. When it is reused, it is detached from its
     * old parent first, because a view can have only one parent.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_pe_eq, container, false)
        } else {
            val parent = rootView!!.parent
            if (parent != null && parent is ViewGroup) {
                (parent as ViewGroup).removeView(rootView)
            }
        }
        return rootView
    }

    /**
     * Stops both timers so nothing is sent to the device while the screen is hidden; onResume
     * reloads and restarts them.
     */
    override fun onPause() {
        super.onPause()
        stopTimers()
    }

    override fun onResume() {
        super.onResume()
        reloadEq()
    }

    /**
     * View setup runs only once, because rootView and its listeners survive recreation of the
     * fragment's view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (viewInitialized) return
        viewInitialized = true
        initView()
        bindSlots()
        initUtils()
    }


    /**
     * The page's ready signal; the next web-init poll then pushes the bands.
     */
    override fun onPageReady(message: String) {
        webReady = true
    }


    /**
     * Saves the device's current EQ as a preset under the given name. On success it stores the
     * name, makes it current, turns the switch on from code, broadcasts, and reloads the list.
     */
    fun createCustomEq(customName: String) {

        val deviceItem: DeviceItem = WAApplication.appInstance.currentDevice

        // The loading view is dismissed in both callbacks.
        showLoadingView()
        DeviceActions.saveCustomEq(
            deviceItem,
            customName,
            object : ResultCallback() {
                public override fun onFailure(e: Exception) {
                    super.onFailure(e)
                    WAApplication.appInstance.showToast(activity, true, "fail")
                    dismissLoadingView()

                }

                public override fun onSuccess(result: Any) {
                    super.onSuccess(result)
                    if (result !is ResponseData) {
                        onFailure(Exception("fail"))
                        return
                    }
                    val body = result.body
                    if (body == "unknown command") {
                        onFailure(Exception("body$body"))
                        return
                    }
                    Log.i(tag, "body off=" + body)
                    dismissLoadingView()

                    // The name is stored locally right away, before the refreshed list comes back
                    // from the device.
                    EqStorage.addCustomEqName(EQType._4band, customName)
                    currentEqName = customName

                    // Set from code, so the switch listener's isPressed check stops it from
                    // sending another command.
                    val eqSwitch = findCachedViewById(ViewIds.switchEq) as Switch?
                    if (eqSwitch != null) {
                        eqSwitch.post { eqSwitch.isChecked = true }
                    }
                    sendEqBroadcast(true)
                    refreshCustomEqList()
                }
            })
    }


    /**
     * Applies theme colours: three containers get a shared tinted background at 4% of the text
     * colour, and the switch track uses a colour state list built from the secondary and accent
     * colours.
     */
    fun updateTheme() {
        (findCachedViewById(ViewIds.layoutBg) as RelativeLayout?)?.apply {
            setBackground(
                SkinResources.tintDrawable(
                    "bg_ticket_item",
                    SkinResources.withAlpha(
                        0.04f,
                        ThemeColors.textColorPrimary
                    )
                )
            )
        }

        (findCachedViewById(ViewIds.rvPeqList) as RecyclerView?)?.apply {
            setBackground(
                SkinResources.tintDrawable(
                    "bg_ticket_item",
                    SkinResources.withAlpha(
                        0.04f,
                        ThemeColors.textColorPrimary
                    )
                )
            )
        }

        (findCachedViewById(ViewIds.rvCustomList) as RecyclerView?)?.apply {
            setBackground(
                SkinResources.tintDrawable(
                    "bg_ticket_item",
                    SkinResources.withAlpha(
                        0.04f,
                        ThemeColors.textColorPrimary
                    )
                )
            )
        }

        (findCachedViewById(ViewIds.switchEq) as Switch?)?.setBackground(null)

        val color: Int = ThemeColors.accentColor

        (findCachedViewById(ViewIds.switchEq) as Switch?)?.setThumbResource(R.drawable.global_switch_thumb)
        val trackDrawable: Drawable? = SkinResources.tintDrawable(
            SkinResources.getDrawable(
                WAApplication.appInstance,
                0,
                "global_switch_track"
            ), SkinResources.createColorStateList(
                ThemeColors.disabledColor, color
            )
        )
        trackDrawable?.apply {
            (findCachedViewById(ViewIds.switchEq) as Switch?)?.setTrackDrawable(this)
        }
    }

    /**
     * Loads a named preset on the device. The timers are stopped first so edits on the page are
     * not sent while the device switches. On success, applyEqInfo with applyAll reseeds the bands
     * and polls the page, which restarts the sync timer.
     */
    fun loadCustomEq(name: String) {
        stopTimers()
        eqLoadFailed = false
        val type = EQType._4band
        EqStateStore.setCurrentEqType(type.ename)

        // Body carries the plugin id and the preset Name.
        val text = "{\"pluginURI\":\"${type.ename}\"," +
                "\"Name\":\"$name\"" +
                "}"
        val deviceItem: DeviceItem = WAApplication.appInstance.currentDevice

        showLoadingView()
        DeviceActions.loadEq(
            deviceItem,
            text,
            object : ResultCallback() {
                public override fun onFailure(e: Exception?) {
                    eqLoadFailed = true;
                    LogHelper.ActionLogger.e("Device-Setting",  tag+" EQload e:" + e)
                    dismissLoadingView()
                }

                public override fun onSuccess(result: Any?) {
                    if (result == null) {
                        onFailure(Exception("response is null"))
                        return
                    }
                    if (result !is ResponseData) {
                        onFailure(Exception("reponse is error"))
                        return
                    }

                    result.body.let {
                        if (it == "unknown command") {
                            onFailure(Exception("body$it"))
                            return
                        } else {
                            LogHelper.ActionLogger.e("Device-Setting", tag+" EQload success " + it)
                        }

                        // Set before applyEqInfo, which keeps it unless the body has its own name.
                        currentEqName = name
                        activity?.runOnUiThread { applyEqInfo(it, applyAll = true) }
                        eqLoadFailed = true;
                        dismissLoadingView()
                    }

                }
            })
    }

    /**
     * Cached views belong to the view being destroyed, so the cache is emptied.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewByIdCache()
    }

    /**
     * Empties the cache but keeps the map object for reuse.
     */
    fun clearFindViewByIdCache() {
        viewCache?.clear()
    }

    // Looks up a view of the fragment's layout once and caches it by id
    fun findCachedViewById(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A null entry, whether never looked up or not found last time, causes a fresh lookup on
        // each call.
        var cachedView = viewCache!![viewId]
        if (cachedView == null) {
            // Before onCreateView or after onDestroyView there is no view, and nothing is cached.
            val fragmentView = view ?: return null
            cachedView = fragmentView.findViewById(viewId)
            viewCache!![viewId] = cachedView
        }
        return cachedView
    }
}
