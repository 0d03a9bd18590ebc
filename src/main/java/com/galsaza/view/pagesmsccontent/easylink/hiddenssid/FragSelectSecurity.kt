/*
 * Shows a single-choice list of security types for a hidden-network setup step and keeps the
 * choice in an activity-scoped APViewModel, so it outlives this view and can be read elsewhere in
 * the same activity. onCreateView inflates the layout, sets up the step bar, then calls
 * initAdapter before initItemClickListener, because the listener uses the lateinit securityAdapter
 * that initAdapter creates. initAdapter marks the item whose text matches authLiveData. A click
 * moves the single selected flag and writes that item's text back to authLiveData.
 */
package com.galsaza.view.pagesmsccontent.easylink.hiddenssid

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.zalsabex.SkinResources
import com.galsaza.R
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase
import com.galsaza.view.pagesmsccontent.easylink.hiddenssid.adapter.SecurityAdapter
import com.galsaza.view.pagesmsccontent.easylink.hiddenssid.viewModel.APViewModel

class FragSelectSecurity : FragDirectLinkBase() {
    private var cache: HashMap<Any, Any>? = null

    private lateinit var cview: View
    /**
     * Scoped to the host activity, so authLiveData and securityList are the same instances each
     * time this fragment is recreated.
     */
    private val apViewModelDelegate = activityViewModels<APViewModel>()
    private val viewModel: APViewModel get() = apViewModelDelegate.value

    /**
     * -1 means nothing is selected yet; initAdapter or a click sets a real index.
     */
    private var selectedPosition = -1
    private lateinit var securityAdapter: SecurityAdapter

    override fun onPrevClicked() {
        super.onPrevClicked()
        // Back navigation runs only after the base class has handled the click.
        FragmentNavigator.goBack(activity)
    }

    fun initItemClickListener() {
        securityAdapter.setOnItemClickListener { _, _, position ->
            // 如果点击的是当前已选中的，直接返回
            if (selectedPosition == position) return@setOnItemClickListener

            val end = securityAdapter.itemCount
            // 将之前选中的变成未选中
            if (selectedPosition in 0 until end) {
                securityAdapter.getItem(selectedPosition).selected = false
                securityAdapter.notifyItemChanged(selectedPosition)
            }

            // 保存位置
            selectedPosition = position

            // 更新当前选中的item为选中
            val securityItem = securityAdapter.getItem(position).apply {
                selected = true
            }
            // Only the two changed rows are rebound rather than the whole list.
            securityAdapter.notifyItemChanged(position)

            // 保存选中的值
            viewModel.authLiveData.value = securityItem.text
        }
    }

    fun initAdapter() {
        val recyclerView = cview.findViewById<View>(R.id.recycleView) as RecyclerView
        val authText = viewModel.authLiveData.value ?: ""

        // Every flag is rewritten because the ViewModel's list keeps its flags from any earlier
        // view. For example, if the stored text equals AuthKey.wep, then index 1 is marked and
        // indexes 0, 2 and 3 are cleared.
        viewModel.securityList.forEachIndexed { index, item ->
            if (authText == item.text) {
                selectedPosition = index
                item.selected = true
            } else {
                item.selected = false
            }
        }
        securityAdapter = SecurityAdapter(viewModel.securityList)
        recyclerView.adapter = securityAdapter
    }

    fun initBar() {
        applyCommonStyle(cview)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.frag_hidden_ssid_select_security, null)
        cview = view
        setupStepListeners(view)
        setPrevVisible(view, true)
        setTitleVisible(view, true)
        setNextVisible(view, false)
        setTitle(view, SkinResources.getString("Security"))
        // Must run before initItemClickListener, which reads securityAdapter.
        initAdapter()
        initItemClickListener()
        initBar()
        return view
    }

    fun clearCache() {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
