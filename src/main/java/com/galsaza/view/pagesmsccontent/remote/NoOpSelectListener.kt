/*
 * Highlight click listener that ignores every click, for spans that should not react.
 */
package com.galsaza.view.pagesmsccontent.remote

import com.galsaza.utils.SpannableTextBuilder

internal object NoOpSelectListener : SpannableTextBuilder.OnHighlightClickListener {
    override fun onHighlightClick(index: Int) {
    }
}
