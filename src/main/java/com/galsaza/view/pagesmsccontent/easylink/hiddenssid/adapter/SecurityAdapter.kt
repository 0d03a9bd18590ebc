/*
 * Binds each SecurityItem to an item_security row. The text is always shown, and the check icon is
 * visible only when selected is true, so the fragment controls which row shows the mark through
 * that flag.
 */
package com.galsaza.view.pagesmsccontent.easylink.hiddenssid.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalsabex.SkinResources
import com.galsaza.R
import com.galsaza.view.pagesmsccontent.easylink.hiddenssid.model.SecurityItem
import config.ThemeColors

class SecurityAdapter(date: MutableList<SecurityItem>) :
    BaseQuickAdapter<SecurityItem, BaseViewHolder>(R.layout.item_security, date) {

    override fun convert(holder: BaseViewHolder, item: SecurityItem) {
        holder.setText(R.id.tv_content, item.text)
            .setTextColor(R.id.tv_content, ThemeColors.textColorPrimary)
            .setVisible(R.id.rb_select, item.selected)
        // The tint is rebuilt on every bind from the current theme colors, with primary text color
        // as the default and the accent as the second state.
        holder.getView<ImageView>(R.id.rb_select).imageTintList =
            SkinResources.createColorStateList(
                ThemeColors.textColorPrimary,
                ThemeColors.accentColor
            )
    }
}
