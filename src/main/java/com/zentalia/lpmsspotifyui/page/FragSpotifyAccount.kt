/*
 * Shows the signed-in Spotify user's picture, display name, subscription product and email, with a
 * back control and a sign-out action. initViews looks the views up into nullable fields, and
 * setListeners and refreshData use them only through safe calls, so a view missing from the layout
 * is skipped rather than crashing. refreshData reads the stored user info and fills the views from
 * it, and buildImageConfig supplies the image options for the picture.
 */
package com.zentalia.lpmsspotifyui.page

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.musicsdk.config.MusicConfig
import com.lpms.spotify.SpotifyApiManager
import com.lpms.spotify.account.SpotifyAccountUtil
import com.galsaza.R
import com.zentalia.baseui.BaseFragment
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.utils.glide.GlideMgtUtil
import com.utils.glide.ImageLoadConfig

open class FragSpotifyAccount : BaseFragment() {
    private val handler = Handler(Looper.getMainLooper())
    private var headerBack: View? = null
    private var headerTitle: TextView? = null
    private var headerEndIcon: View? = null

    private var accountPic: ImageView? = null
    private var accountName: TextView? = null
    private var accountSubscription: TextView? = null
    private var accountEmail: TextView? = null
    private var signOutView: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.frag_spotify_account
    }

    override fun refreshData() {
        //隐藏end按钮
        headerEndIcon?.visibility = View.GONE
        headerTitle?.text = MusicConfig.getString(R.string.spotify_Account)

        // When no user info is stored, or it has no user, the block below is skipped and the views
        // keep what the layout or an earlier refresh put in them.
        val userInfo = SpotifyAccountUtil.getUserInfo()?.user

        if (userInfo != null) {
            // The picture loads with the options from buildImageConfig, so the default user icon
            // shows while it loads and if it fails.
            GlideMgtUtil.loadStringRes(MusicConfig.context,
                accountPic,
                userInfo.userImage, buildImageConfig(), null
            )
            accountName?.text = userInfo.display_name
            accountSubscription?.text = userInfo.product
            accountEmail?.text = userInfo.email
        }
    }


    override fun setListeners() {

        headerBack?.setOnClickListener {
            FragmentNavigator.goBack(hostFragment)
        }

        signOutView?.setOnClickListener{
            // Sign-out is handed to the player along with SpotifyApiManager's sign-out info; this
            // page does not clear its own views afterward.
            MusicConfig.player?.signOut(hostFragment, SpotifyApiManager.getSignOutInfo())
        }

    }

    override fun initViews() {
        headerBack = rootView.findViewById(R.id.spotify_header_back)
        headerTitle = rootView.findViewById(R.id.spotify_header_title)
        // The end icon is hidden here through a direct lookup rather than kept in a field.
        rootView?.findViewById<View>(R.id.spotify_header_end_icon)?.visibility = View.GONE

        accountPic = rootView.findViewById(R.id.spotify_account_pic)
        accountName = rootView.findViewById(R.id.spotify_account_name)
        accountSubscription = rootView.findViewById(R.id.spotify_account_subscription)
        accountEmail = rootView.findViewById(R.id.spotify_account_email)
        signOutView = rootView.findViewById(R.id.spotify_account_sign_out)
    }

    fun buildImageConfig(): ImageLoadConfig? {
        // Starts from a builder parsed from GlideMgtUtil.defConfig and overrides it: no
        // cross-fade, load as a bitmap, the user icon as both placeholder and error image, and the
        // source cached on disk.
        val builder: ImageLoadConfig.Builder = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
        builder.setCrossFade(false)
        builder.setAsBitmap(true)
        builder.setErrorResId(R.drawable.lpms_icon_user)
        builder.setPlaceHolderResId(R.drawable.lpms_icon_user)
        builder.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
        return builder.build()
    }


}
