package com.galsaza.view.pagesdevcenter.equalizersettings.storage

import android.app.Activity
import android.content.Context
import com.galsaza.utils.json.JsonHelper
import com.galsaza.view.pagesdevcenter.equalizersettings.eqv2.dialog.EqSaveCallback
import com.galsaza.view.pagesdevcenter.equalizersettings.eqv2.dialog.ListDialog
import com.galsaza.view.pagesdevcenter.equalizersettings.model.EQType
import com.zalsabex.SkinResources
import com.zentalia.wiimu.common.widget.dialog.edit.EditTextDialog

/**
 * The speaker's saved EQ presets, by EQ type, as its last preset list said, and the dialogs that
 * ask for a preset's name.
 */
object EqStorage {
    private val names = HashMap<EQType, ArrayList<String>>()

    /** The texts of the preset dialogs. */
    object Labels {
        @JvmField
        val title: String = SkinResources.getString("NewDeviceList_Save")

        @JvmField
        val addNew: String = SkinResources.getString("NewDeviceList_Add_new")

        @JvmField
        val cancel: String = SkinResources.getString("content_Cancel")
    }

    private class PresetList {
        var presetList: List<String>? = null
    }

    /** Keeps the names of the speaker's preset-list reply ({"presetList":[...]}). */
    @JvmStatic
    fun parseCustomEqList(type: EQType, body: String) {
        val list = JsonHelper.getInstance().fromJson(body, PresetList::class.java)?.presetList ?: emptyList()
        names[type] = ArrayList(list)
    }

    @JvmStatic
    fun getCustomEqNames(type: EQType): List<String> = ArrayList(names[type] ?: emptyList())

    @JvmStatic
    fun addCustomEqName(type: EQType, name: String) {
        val list = names.getOrPut(type) { ArrayList() }
        if (!list.contains(name)) list.add(name)
    }

    /** Asks for a preset's new name. */
    @JvmStatic
    fun showRenameDialog(activity: Activity?, listener: EditTextDialog.OnConfirmListener) {
        activity ?: return
        EditTextDialog(activity, SkinResources.getString("NewDeviceList_Rename"), "")
            .setOnConfirmListener(listener)
            .show()
    }

    /** Asks for a name to save the current EQ under: an existing preset's (the list), or a new one. */
    @JvmStatic
    fun showSaveDialog(context: Context?, type: EQType, callback: EqSaveCallback) {
        context ?: return
        ListDialog(type).show2(context, callback)
    }

    /** Asks for a new preset's name. */
    @JvmStatic
    fun showAddDialog(context: Context?, callback: EqSaveCallback?) {
        context ?: return
        EditTextDialog(context, Labels.addNew, "")
            .setOnConfirmListener { callback?.onNameInput(it) }
            .show()
    }
}
