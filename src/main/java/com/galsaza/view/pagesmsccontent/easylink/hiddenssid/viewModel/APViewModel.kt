/*
 * Holds the state shared by the hidden-network screens: the chosen security text and a fixed list
 * of security choices.
 */
package com.galsaza.view.pagesmsccontent.easylink.hiddenssid.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galsaza.model.ApInfo
import com.galsaza.view.pagesmsccontent.easylink.hiddenssid.model.SecurityItem

class APViewModel : ViewModel() {
    val authLiveData = MutableLiveData<String>()
    val securityListLiveData = MutableLiveData<ArrayList<ApInfo>>()
    /**
     * Created once per ViewModel with four items in the order none, WEP, WPA, WPA2, and then
     * reused, so the selected flags persist between views.
     */
    private val securityListLazy = lazy {
        arrayListOf(
            SecurityItem(AuthKey.none),
            SecurityItem(AuthKey.wep),
            SecurityItem(AuthKey.wpa),
            SecurityItem(AuthKey.wpa2)
        )
    }
    val securityList by securityListLazy
}
