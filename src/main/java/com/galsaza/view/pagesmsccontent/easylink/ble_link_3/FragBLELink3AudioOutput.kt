/*
 * Drives the audio-output step of BLE device setup: the user picks which output port the speaker
 * should use, and the fragment then pushes that choice to the device and moves on. initView builds
 * the option list and asks the device for its current mode, over HTTP via DeviceAction when
 * project mode is on, otherwise over the BLE command channel. Both replies go through
 * selectHardware, which marks the matching row. The Next button branches on the same flag: project
 * mode sets the mode by HTTP and opens the upgrade screen, while BLE mode sends a bypass command
 * and continues to the Wi-Fi steps.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentalia.ota.view.DeviceUpgradeActivity
import com.ble.core.model.BleDevice
import com.lp.ble.manager.BleCommandCallback
import com.lp.ble.manager.BleManager
import com.galsaza.R
import com.galsaza.action.DeviceActions
import com.galsaza.action.log.LogHelper
import com.galsaza.model.DeviceProperty
import com.galsaza.service.DeviceManager
import com.galsaza.utils.WiFiUtils
import com.galsaza.utils.device.apinfo.ApInfoStore
import com.galsaza.utils.StringUtils
import com.galsaza.utils.device.setup.HardwareModeHelper
import com.galsaza.utils.callback.ResultCallback
import com.galsaza.utils.http.ResponseData
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity
import com.zalsabex.SkinResources
import config.AppConfig
import config.ThemeColors
import java.io.Serializable
import org.json.JSONObject

class FragBLELink3AudioOutput : FragBLELink3Base() {

    /**
     * One selectable output row. title and iconName drive the UI, hardware is the key matched
     * against the device's reported mode, and cmdId is the value written back when the row is
     * confirmed.
     */
    private class AudiOutItem : Serializable {
        var title: String? = ""
        var iconName: String? = ""
        var cmdId: String? = ""
        var hardware: String? = ""
    }

    /**
     * Handler built on the creating thread. selectHardware and openUpgradeActivity post through
     * it, so work started from network or BLE callbacks runs on that thread.
     */
    private class UiHandler : Handler()

    /**
     * Shows the output rows with a tick on at most one of them. The adapter keeps only
     * selectedPosition; the fragment owns the real selection and must call setSelectedPosition and
     * then notifyItemChanged on both the old and new rows so each redraws.
     */
    private class AudioOutputAdapter : RecyclerView.Adapter<AudioOutputAdapter.ItemViewHolder>() {
        private var items : ArrayList<AudiOutItem> = ArrayList()
        private var listener: ItemClickListener? = null

        /**
         * Stores the caller's list by reference, so rows the fragment adds to it later are seen
         * after a data refresh.
         */
        fun setItems(items: ArrayList<AudiOutItem>) {
            this.items = items;
        }

        fun setListener(listener: ItemClickListener) {
            this.listener = listener;
        }

        /**
         * -1 means no row is ticked, and every row then binds with its check icon hidden.
         */
        private var selectedPosition = -1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view : View = LayoutInflater.from(parent.context).inflate(R.layout.item_audio_output, null)
            return ItemViewHolder(view)
        }

        override fun getItemCount(): Int {
            return this.items.size
        }

        /**
         * Rebinds one row. The tick shows only when position equals selectedPosition, and the
         * click handler captures this position and item at bind time.
         */
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val dt = this.items.get(position)

            val titleView = holder.getTitleView()
            if(titleView != null) {
                titleView.setText(dt.title)
                titleView.setTextColor(ThemeColors.textColorPrimary)
            }

            val chkView = holder.getCheckedView()
            if(chkView != null) {
                chkView.setVisibility(if (this.selectedPosition == position) View.VISIBLE else View.INVISIBLE)
                chkView.setImageDrawable(SkinResources.tintDrawable("global_choice_an", ThemeColors.accentColor))
            }

            val iconView = holder.getIconView()
            if(iconView != null) {
                iconView.setImageDrawable(SkinResources.getDrawable(dt.iconName))
            }

            val container = holder.getContainerLayout()
            if(container != null) {
                // Click only reports the row to the listener; the fragment decides the selection,
                // so rows stay inert until bindSlots sets a listener.
                container.setOnClickListener {
                    this.listener?.onItemClick(position, dt)
                }
            }
        }

        fun setSelectedPosition(position: Int) {
            this.selectedPosition = position;
        }

        interface ItemClickListener {
            fun onItemClick(index: Int, dt: AudiOutItem)
        }

        /**
         * Caches the four child views looked up once per inflated row. Each may be null if the
         * layout lacks that id, and onBindViewHolder checks every one before use.
         */
        class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val containerLayout: RelativeLayout? = itemView.findViewById(R.id.container_layout)
            private val iconView : ImageView? = itemView.findViewById(R.id.iv_icon)
            private val checkedView : ImageView? = itemView.findViewById(R.id.iv_checked)
            private val titleView : TextView? = itemView.findViewById<TextView>(R.id.tv_title)

            fun getContainerLayout() : RelativeLayout? {
                return this.containerLayout;
            }

            fun getCheckedView() : ImageView? {
                return this.checkedView;
            }

            fun getIconView() : ImageView? {
                return this.iconView;
            }

            fun getTitleView() : TextView? {
                return this.titleView;
            }
        }
    }

    private var setupTitle : TextView? = null
    private var listView : RecyclerView? = null
    private var nextButton : Button? = null
    private var adapter : AudioOutputAdapter? = null
    private var items : ArrayList<AudiOutItem> = ArrayList()
    /**
     * Index of the ticked row in items, or -1 before the user or the device reply has chosen one.
     */
    private var selectedIndex : Int = -1;
    /**
     * Item whose cmdId and hardware are used on Next. initList presets it to the first row while
     * selectedIndex stays -1, so confirming with no visible tick still sends the first row.
     */
    private var selectedItem : AudiOutItem? = null
    private var deviceUuid : String? = ""
    private var bleDevice : BleDevice? = null
    /**
     * Chooses the HTTP path through deviceUuid and DeviceManager when true, and the BLE path
     * through bleDevice's short pid when false. Callers set it with setProjectMode.
     */
    private var projectMode : Boolean = false
    private var handler: Handler? = UiHandler()

    private var productImage : ImageView? = null
    private var descView : TextView? = null
    private var cache : HashMap<Any, Any>? = null

    /**
     * Rebuilds the rows for the detected model. A Pro project gets Line Out, SPDIF and COAX with
     * cmdIds "2", "1" and "3". A Mini gets Aux and SPDIF with cmdIds "AUX" and "SPDIF". Any other
     * model gets the two rows with empty cmdIds. The hardware keys "2", "1" and "3" are the same
     * on all models.
     */
    private fun initList() {
        items.clear()
        var item = AudiOutItem();
        item.title = if (isProProject())  SkinResources.getString("NewDeviceList_Line_Out") else SkinResources.getString("devicelist_Aux_Out")
        item.hardware = "2"
        item.iconName = if (isProProject()) "icon_output" else "icon_menu_interf_bp"
        item.cmdId = if (isProProject()) "2" else if (isMiniProject()) "AUX" else ""
        selectedIndex = -1
        selectedItem = item
        items.add(item);

        item = AudiOutItem()
        item.title = SkinResources.getString("devicelist_SPDIF")
        item.hardware = "1"
        item.iconName = "icon_optical_in"
        item.cmdId = if(isProProject()) "1" else if(isMiniProject()) "SPDIF" else ""
        items.add(item)

        if (isProProject()) {
            item = AudiOutItem()
            item.title = SkinResources.getString("devicelist_COAX_Out")
            item.hardware = "3"
            item.iconName = "icon_coax_out"
            item.cmdId = "3"
            items.add(item)
        }
    }

    /**
     * Project-mode query of the current output mode through the device looked up by deviceUuid. It
     * returns at once when the uuid is empty, and failures leave the list unchanged.
     */
    private fun loadHardwareMode() {
        if(StringUtils.isEmpty(deviceUuid)) {
            return
        }
        val item = DeviceManager.getInstance().getDeviceByUuid(deviceUuid)
        DeviceActions.getAudioOutputHardwareMode(item, object : ResultCallback() {
            override fun onFailure(e: Exception?) {
                super.onFailure(e)
            }

            // The body must be JSON with string fields source and hardware. A missing field
            // throws, and the catch sends that to onFailure, so no row gets selected.
            override fun onSuccess(o: Any?) {
                super.onSuccess(o)
                if (o !is ResponseData) {
                    onFailure(Exception("err"))
                    return
                }

                val b = o as ResponseData

                LogHelper.ActionLogger.e("UI", "getNewAudioOutputHardwareMode success:" + b.body)
                try {
                    val jobj : JSONObject = JSONObject(b.body)
                    val source : String = jobj.getString("source")
                    val hardware : String = jobj.getString("hardware")
                    selectHardware(hardware, source)
                } catch (e : Exception) {
                    onFailure(e)
                }

            }
        })
    }

    /**
     * BLE-mode query sent as a bypass command on channel 4110. The reply's result field holds a
     * nested JSON string. Missing source or hardware keys fall back to empty strings, and an empty
     * hardware value matches no row.
     */
    private fun requestHardwareMode() {
        val cmd = "{\"bypass\":\"getNewAudioOutputHardwareMode\"}"
        BleManager.getInstance().sendCommand(4110, cmd, object :
            BleCommandCallback {
            override fun onFailure(e: Exception?) {
                dismissLoadingView()
                LogHelper.ActionLogger.e("BLE-SETUP", "send failed: Result:" + e?.localizedMessage)
            }

            override fun onSuccess(result: String?) {
                LogHelper.ActionLogger.e("BLE-SETUP", "get success: Result:$result")
                try {
                    val rsp = JSONObject(result)
                    var cmdVal = ""
                    var mode = ""
                    if(rsp.has("result")) {
                        val jobj = JSONObject(rsp.getString("result"))
                        if(jobj.has("source")) {
                            cmdVal = jobj.getString("source")
                        }

                        if(jobj.has("hardware")) {
                            mode = jobj.getString("hardware")
                        }

                        selectHardware(mode, cmdVal)
                    }
                } catch (e : Exception) {
                    onFailure(e)
                }
            }
        })
    }

    /**
     * Builds the BLE bypass command from the selected cmdId. Short pid 45 sends, for example,
     * "GNOTIFY=KeyEvent:AUX". Pro pids send, for example, "setAudioOutputHardwareMode:2". Any
     * other pid builds no command, so the method returns without moving on.
     */
    private fun sendOutputCommand() {
        var cmdVal = ""
        if(bleDevice?.getShortPid() == 45) {
            cmdVal = "GNOTIFY=KeyEvent:" + selectedItem?.cmdId

        } else if(DeviceProperty.isMuzoProWithShortPid(bleDevice?.getShortPid().toString())) {
            cmdVal = "setAudioOutputHardwareMode:" + selectedItem?.cmdId
        }

        if(TextUtils.isEmpty(cmdVal)) {
            return
        }

        val cmd = "{\"bypass\":\"" + cmdVal + "\"}"
        showLoadingView()
        LogHelper.ActionLogger.e("BLE-SETUP", "send audio output cmd = $cmd")
        BleManager.getInstance().sendCommand(4110, cmd, object :
            BleCommandCallback {
            // Failure still calls navigateNext, so a lost BLE reply does not block setup, and the
            // device may keep its previous output.
            override fun onFailure(e: Exception?) {
                dismissLoadingView()
                LogHelper.ActionLogger.e("BLE-SETUP", "send failed: Result:" + e?.localizedMessage)

                navigateNext()
            }

            override fun onSuccess(result: String?) {
                dismissLoadingView()
                LogHelper.ActionLogger.e("BLE-SETUP", "send success: Result:$result")

                navigateNext()
            }
        })
    }

    /**
     * Project-mode confirm. Whether the uuid is empty or the HTTP call succeeds or fails, every
     * path ends in openUpgradeActivity, so this step never holds the user back.
     */
    private fun confirmOutput() {
        showLoadingView()
        if(StringUtils.isEmpty(deviceUuid)) {
            dismissLoadingView()
            openUpgradeActivity()
            return
        }

        val item = DeviceManager.getInstance().getDeviceByUuid(deviceUuid)
        DeviceActions.setAudioOutputHardwareMode(item, selectedItem?.cmdId, object : ResultCallback() {
            override fun onFailure(e: Exception?) {
                super.onFailure(e)
                dismissLoadingView()
                openUpgradeActivity()
            }

            override fun onSuccess(o: Any?) {
                super.onSuccess(o)
                dismissLoadingView()
                openUpgradeActivity()
            }
        })
    }

    /**
     * Moves to the Wi-Fi step. It goes straight to the connecting page when saved credentials
     * exist for the current SSID, and otherwise to the password page.
     */
    private fun navigateNext() {
        // 存储选项的硬件
        if(isProProject()) {
            // Only Pro projects persist the choice; Mini and other models skip this.
            selectedItem?.hardware?.let { HardwareModeHelper.saveOutputHardware(it) }
        }

        if(AppConfig.useSavedApInfo) {
            val ssid = WiFiUtils.currentSsid
            val device = BleManager.getInstance().getConnectedDevice()
            // The lookup needs the globally connected BLE device's flag. With no connected device
            // apInfo stays null and the flow falls through to password entry.
            val apInfo = if(device == null) null else HardwareModeHelper.findApItemInfo(ssid, device.isGoogle())
            LogHelper.ActionLogger.d("BLE-SETUP", "connectSuccess:ssid=$ssid,apInfo=$apInfo")

            if(apInfo != null) {
                val aInfo = apInfo.apItem
                val next = FragBLELink3Connecting()
                next.setConnection(bleDevice)
                next.setSsidAndPassword(aInfo.ssid, apInfo.password)
                next.setApItem(aInfo)
                (getActivity() as LinkDeviceAddActivity).showFragment(next, false)
                return
            }
        }


        val next = FragBLELink3InputPWD()
        next.setBluetoothDevice(bleDevice)
        (getActivity() as LinkDeviceAddActivity).showFragment(next, false)
    }

    /**
     * Marks the row whose hardware field equals the reported value. cmdVal is not used in the
     * match. For example, hardware "1" stops the loop at index 1, the SPDIF row. If no row
     * matches, the current selection is left unchanged. It is posted to the handler because the
     * callers are network and BLE callbacks.
     */
    private fun selectHardware(hardware : String, cmdVal : String?) {
        handler?.post {
            var index = 0
            for(dt in this.items) {
                if(!TextUtils.equals(hardware, dt.hardware)) {
                    index++
                    continue
                }
                // The old tick is cleared and redrawn before the new index is stored, so two rows
                // never show as ticked.
                adapter?.setSelectedPosition(-1)
                adapter?.notifyItemChanged(this.selectedIndex)

                this.selectedIndex = index
                adapter?.setSelectedPosition(this.selectedIndex)
                this.selectedItem = dt
                adapter?.notifyItemChanged(this.selectedIndex)
                break
            }
        }
    }

    /**
     * Sets the product picture and the title. The Pro image is the default and is replaced only
     * for Mini. The title string is a format template that gets the device name from
     * getDeviceName.
     */
    private fun refreshContent() {
        val species = bleDevice?.getName()
        var tmpDrawable = SkinResources.getDrawable("bg_pro_oobe_output")
        if(isProProject()) {
            tmpDrawable = SkinResources.getDrawable("bg_pro_oobe_output")
        } else if (isMiniProject()) {
            tmpDrawable = SkinResources.getDrawable("bg_mini_oobe_output")
        }

        productImage?.setImageDrawable(tmpDrawable)

        setupTitle?.let {
            val tmpText = SkinResources.getString("newadddevice_Please_choose_the_audio_output_port_for_the___")
            val text = String.format(tmpText, species)
            it.setText(text)
        }

    }

    /**
     * In project mode the answer comes from the project field of the device registered under
     * deviceUuid. Otherwise it takes the short pid, where 45 is excluded even when the Pro pid
     * check would accept it.
     */
    private fun isProProject() : Boolean {
        if(this.projectMode) {
            if(StringUtils.isEmpty(deviceUuid)) {
                return false
            }
            val item = DeviceManager.getInstance().getDeviceByUuid(deviceUuid)
            return DeviceProperty.isMuzoProProject(item?.project)
        }

        return (bleDevice?.getShortPid() != 45) && DeviceProperty.isMuzoProWithShortPid(bleDevice?.getShortPid()?.toString())
    }

    /**
     * In project mode it asks DeviceProperty about the registered device's project. In BLE mode
     * only short pid 45 counts as Mini.
     */
    private fun isMiniProject() : Boolean {
        if(this.projectMode) {
            if(StringUtils.isEmpty(deviceUuid)) {
                return false
            }
            val item = DeviceManager.getInstance().getDeviceByUuid(deviceUuid)
            return DeviceProperty.isMuzoMiniProject(item?.project)
        }

        if(bleDevice?.getShortPid() == 45) {
            return true
        }
        // the result is ignored; only pid 45 counts as mini here
        DeviceProperty.isMuzoProWithShortPid(bleDevice?.getShortPid().toString())
        return false
    }

    /**
     * Builds the adapter before bindSlots runs, because bindSlots attaches the click listener to
     * it. It starts the async mode query last, so the reply always finds the adapter and items in
     * place.
     */
    override fun initViews() {
        super.initViews()
        this.setupTitle = rootView?.findViewById(R.id.tv_setup)
        this.listView = rootView?.findViewById(R.id.list_view)
        this.nextButton = rootView?.findViewById(R.id.btn_next)
        this.descView = rootView?.findViewById(R.id.tv_desc)
        descView?.setText(SkinResources.getString("newadddevice_WiiM_only_sends_audio_to_one_audio_port_at_a_time__Ensure_the_right_audio_output_is_selected__otherw"))
        this.productImage = rootView?.findViewById(R.id.iv_product)
        refreshContent()
        // initList must run before setItems so the adapter gets the filled list, and selectedIndex
        // is -1 at that point, so no row is ticked yet.
        initList()
        adapter = AudioOutputAdapter()
        adapter?.setItems(items)
        adapter?.setSelectedPosition(selectedIndex)
        this.listView?.setAdapter(adapter)
        // Tints the list background with the base tint color at 4 percent alpha.
        this.listView?.getBackground()?.setTint(SkinResources.withAlpha(0.04f, ThemeColors.iconColor))

        if(this.projectMode) {
            loadHardwareMode()
        } else {
            requestHardwareMode()
        }

    }

    /**
     * Applies theme colors after initView has found the views; earlier the view fields would still
     * be null and the calls would do nothing.
     */
    fun initUtils() {
        applyCommonStyle(rootView)
        updateTheme()
    }

    private fun updateTheme() {
        setupTitle?.setTextColor(ThemeColors.textColorPrimary)
        descView?.setTextColor(SkinResources.withAlpha(0.75f, ThemeColors.iconColor))
        nextButton?.let {
            it.setText(SkinResources.getString("adddevice_Next"))
            // The button drawable is always built, but it is applied only when
            // AppConfig.useButtonBackground is set.
            val drawable = SkinResources.getGradientDrawable("btn_background", ThemeColors.buttonGradientStart, "btn_background", ThemeColors.buttonGradientEnd)
            if(AppConfig.useButtonBackground) {
                it.setBackground(drawable)
            }
            it.setTextColor(ThemeColors.buttonTextColor)
        }
    }

    override fun bindListeners() {
        super.bindListeners()
        // Same clear-then-set sequence as selectHardware, but run directly because adapter clicks
        // already arrive on the UI thread.
        this.adapter?.setListener(object : AudioOutputAdapter.ItemClickListener {
            override fun onItemClick(index: Int, dt: AudiOutItem) {
                adapter?.setSelectedPosition(-1)
                adapter?.notifyItemChanged(selectedIndex)

                selectedIndex = index
                adapter?.setSelectedPosition(selectedIndex)
                selectedItem = dt
                adapter?.notifyItemChanged(selectedIndex)
            }
        })
        this.nextButton?.let {
            it.setOnClickListener {
                // The projectMode flag picks the confirm path here too, so the fragment sets and
                // reads the mode through the same route.
                if(this.isProjectMode()) {
                    confirmOutput()
                } else {
                    sendOutputCommand()
                }
            }
        }
    }

    override fun onPrevClicked() {
        super.onPrevClicked()
        FragmentNavigator.goBack(getActivity())
    }

    /**
     * The call order matters: initView creates the views and adapter, bindSlots wires listeners to
     * them, and initUtils themes them. The shared step prev and next views are then hidden and
     * bound.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        this.rootView = inflater.inflate(R.layout.frag_blelink3_audio_output, null)
        this.initViews()
        this.bindListeners()
        this.initUtils()

        setNextVisibleFlag(this.rootView, false)
        setPrevVisibleFlag(this.rootView, false)
        setupStepListeners(this.rootView)

        onPageCreated()

        return this.rootView
    }

    fun setBleDevice(device: BleDevice?) {
        this.bleDevice = device
    }

    fun setProjectMode(enabled : Boolean) {
        this.projectMode = enabled
    }

    /**
     * Opens the firmware update check, tagged as coming from setup and passing the device uuid,
     * then finishes the host activity, so Back does not return to this setup flow.
     */
    private fun openUpgradeActivity() {
        handler?.post {
            val intent = Intent(getActivity(), DeviceUpgradeActivity::class.java)
            intent.putExtra("ZENTALIA_OTA_VIEW", "ZENTALIA_CHECK_FOR_UPDATE")
            intent.putExtra("ZENTALIA_OTA_FROM_SETUP", true)
            intent.putExtra("upnp_UUID", getDeviceUuid())
            startActivity(intent)
            getActivity()?.finish()
        }
    }

    fun isProjectMode() : Boolean {
        return this.projectMode
    }

    fun setDeviceUuid(deviceUuid : String?) {
        this.deviceUuid = deviceUuid
    }

    fun getDeviceUuid() : String? {
        return this.deviceUuid
    }

    /**
     * Empties the cache map if one exists. It runs from onDestroyView.
     */
    private fun clearCache() {
        this.cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
