/*
 * Search menu page whose search bar opens the unified search screen as a child fragment inside
 * this page.
 */
package com.galsaza.view.pagesmsccontent

import android.widget.RelativeLayout
import com.galsaza.R.id as ViewIds
import com.galsaza.R
import com.galsaza.utils.theme.ThemeUtils
import com.galsaza.view.pagesmsccontent.search.view.FragUnifiedSearch
import com.galsaza.view.pagesmsccontent.search.view.SearchBaseFragment

class FragMenuContentSearch : SearchBaseFragment(R.layout.frag_menu_content_search) {



    override fun setupContent() {
        ThemeUtils.applyTheme(rootView, true)
    }

    override fun bindListeners() {
        view!!.findViewById<RelativeLayout>(ViewIds.rl_search)!!.setOnClickListener {
            showUnifiedSearch()
        }
    }

    fun showUnifiedSearch() {
        val fragment = FragUnifiedSearch()
        val transaction = childFragmentManager.beginTransaction()
        transaction.add(R.id.fl_search_container, fragment)
        // Putting it on the back stack lets Back remove the search screen and return to this page.
        // Each tap adds another instance on top.
        transaction.addToBackStack("FragUnifiedSearch")
        transaction.commit()
    }


}
