/*
 * Shows the stored search history in a list with a header, a clear-all footer and a delete icon on
 * each row, and pops itself off the back stack on cancel. setupHistoryList copies the view model's
 * history into a local list and hands it to the adapter, so adapter removals and the emptiness
 * check read the same data. Each deletion is also passed to the view model, which rewrites the
 * stored history.
 */
package com.galsaza.view.pagesmsccontent.search.view

import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.galsaza.R.id as ViewIds
import com.galsaza.R
import com.galsaza.view.pagesmsccontent.searchdata.bean.SearchHistoryItem
import com.galsaza.view.pagesmsccontent.search.adapter.SearchHistoryAdapter

class FragUnifiedSearch : SearchBaseFragment(R.layout.frag_unified_search) {

    private fun setupHistoryList() {
        val histories = ArrayList<SearchHistoryItem>()
        histories.addAll(viewModel.getSearchHistory())

        val historyAdapter = SearchHistoryAdapter(histories)
        requireView().findViewById<RecyclerView>(ViewIds.recycleView)!!.run {
            adapter = historyAdapter
        }

        // The root is used only as the layout parent for the header and footer, and attach is
        // false, so the adapter is the one that places them.
        val parent = rootView as ViewGroup
        val header = layoutInflater.inflate(R.layout.search_adapter_head, parent, false)
        val footer = layoutInflater.inflate(R.layout.search_adapter_foot, parent, false)
        footer.findViewById<Button>(R.id.bt_clear)!!.setOnClickListener {
            historyAdapter.removeAllFooterView()
            // Each call rewrites the stored history, so clearing N entries performs N saves.
            histories.toList().forEach { viewModel.removeSearchHistory(it) }
            historyAdapter.setList(ArrayList())
        }
        historyAdapter.addHeaderView(header)
        // The footer appears only when there is something to clear, and both delete paths take it
        // away once the list is empty.
        if (histories.isNotEmpty()) {
            historyAdapter.addFooterView(footer)
        }
        historyAdapter.setOnItemClickListener { adapter, view, position ->
            val item = historyAdapter.getItem(position)
            showItemToast(item)
        }
        historyAdapter.addChildClickViewIds(R.id.iv_delete)
        historyAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = historyAdapter.getItem(position)
            historyAdapter.removeAt(position)
            // The adapter shares the histories list, so removal shows up here
            if (histories.isEmpty()) {
                historyAdapter.removeAllFooterView()
            }
            // Storage removal matches by id, so every stored entry with this id is dropped, not
            // just the clicked row.
            viewModel.removeSearchHistory(item)
        }
    }

    private fun showItemToast(item: SearchHistoryItem) {
        ToastUtils.showShort(item.toString())
    }

    override fun setupContent() {
        setupHistoryList()
    }

    override fun bindListeners() {
        requireView().findViewById<TextView>(ViewIds.tv_cancel)!!.setOnClickListener {
            parentFragmentManager.popBackStack()
        }
    }
}
