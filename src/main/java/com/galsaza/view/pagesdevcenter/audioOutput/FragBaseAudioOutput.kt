/*
 * Base for the audio-output pages: it keeps their root view and restyles that view and the host
 * activity on every resume.
 */
package com.galsaza.view.pagesdevcenter.audioOutput

import android.view.View
import com.galsaza.utils.theme.ThemeUtils
import com.galsaza.view.pagesmsccontent.FragTabBackBase
import config.ThemeColors

open class FragBaseAudioOutput : FragTabBackBase() {

    var rootView: View? = null

    override fun onResume() {
        super.onResume()
        refreshStyle()
    }

    fun refreshStyle() {
        // Falls back to the fragment view when rootView was never set.
        val pager = rootView ?: view
        pager?.let{ pager ->
            ThemeUtils.applyTheme(pager, true)
        }
        ThemeUtils.applyToActivity(this.getHostActivity(), true, ThemeColors.contentBgColor)
    }

}
