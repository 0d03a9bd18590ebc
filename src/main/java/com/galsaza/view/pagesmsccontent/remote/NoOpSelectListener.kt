/*
 * Highlight click listener that ignores every click, for spans that should not react.
 */
package com.galsaza.view.pagesmsccontent.remote

import com.galsaza.utils.HtmlTextDialogBuilder

internal object NoOpSelectListener : HtmlTextDialogBuilder.SpanClickListener {
    override fun onSpanClick() {
    }
}
