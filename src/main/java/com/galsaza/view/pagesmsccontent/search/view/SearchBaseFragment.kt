/*
 * Inflates the fragment layout once and keeps that root view across view recreations. The subclass
 * hooks setupContent and then bindListeners run only on the first onViewCreated. The
 * SearchViewModel comes from the activity, so sibling search fragments share one instance and its
 * cached history. It is fetched in onCreate, so the hooks can rely on it. Stopping the fragment
 * hides the soft keyboard.
 */
package com.galsaza.view.pagesmsccontent.search.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.ViewModelProvider
import com.galsaza.view.pagesmsccontent.RUDY_BaseFragment
import com.galsaza.view.pagesmsccontent.search.viewModel.SearchViewModel

abstract class SearchBaseFragment(private val layoutResId: Int) : RUDY_BaseFragment() {
    protected var rootView: View? = null
        private set
    private var viewInitialized = false
    protected lateinit var viewModel: SearchViewModel

    fun hideKeyboard() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(rootView!!.windowToken, 0);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(SearchViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated once and reused across view recreations
        if (rootView == null) {
            rootView = inflater.inflate(layoutResId, container, false)
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
        hideKeyboard()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Because the root view is reused, a recreated view already has its adapter and listeners,
        // and running the hooks again would add a second header and footer.
        if (viewInitialized) return
        viewInitialized = true
        setupContent()
        bindListeners()
    }

    abstract fun setupContent()

    abstract fun bindListeners()
}
