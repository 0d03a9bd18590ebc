package com.galsaza.view.pagesmsccontent

import android.widget.RelativeLayout
import com.res.ViewIds
import com.galsaza.R
import com.galsaza.utils.ui.FragmentUtils
import com.galsaza.view.pagesmsccontent.search.view.FragUnifiedSearch
import com.galsaza.view.pagesmsccontent.search.view.SearchBaseFragment

class FragMenuContentSearch : SearchBaseFragment(R.layout.frag_menu_content_search) {



    override fun setupSearchView() {
        FragmentUtils.applyWindowInsets(rootView, true)
    }

    override fun bindListeners() {
        view!!.findViewById<RelativeLayout>(ViewIds.rl_search).setOnClickListener {
            showUnifiedSearch()
        }
    }

    fun showUnifiedSearch() {
        val fragment = FragUnifiedSearch()
        val transaction = childFragmentManager.beginTransaction()
        transaction.add(R.id.fl_search_container, fragment)
        transaction.addToBackStack("FragUnifiedSearch")
        transaction.commit()
    }


}
