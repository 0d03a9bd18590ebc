package com.galsaza.view.pagesdevconfig.devicesForceOTA.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galsaza.R
import com.galsaza.model.DeviceItem
import com.zalsabex.SkinResources
import config.ThemeColors

/**
 * The speakers of the forced upgrade: name and how far each has got (state 2 updating with its
 * percent, 3 failed with a retry, 4 done).
 */
class UpdateDeviceAdapter(devices: MutableList<DeviceItem>) :
    BaseQuickAdapter<DeviceItem, BaseViewHolder>(R.layout.item_update_device, devices) {

    override fun convert(holder: BaseViewHolder, item: DeviceItem) {
        val info = item.updateInfo
        val state = when (info.state) {
            2 -> "${info.progress}%"
            3 -> SkinResources.getString("devicelist_Upgrade_failed")
            4 -> SkinResources.getString("devicelist_Done")
            else -> ""
        }
        holder.setText(R.id.tv_name, item.Name)
            .setText(R.id.tv_state, state)
            .setText(R.id.update_retry, SkinResources.getString("adddevice_Retry"))
            .setTextColor(R.id.tv_name, ThemeColors.textColorPrimary)
            .setGone(R.id.update_retry, info.state != 3)
    }
}
