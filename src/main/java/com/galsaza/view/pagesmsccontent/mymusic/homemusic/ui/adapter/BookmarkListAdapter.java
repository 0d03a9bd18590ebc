/*
 * Binds saved bookmarks to rows and decides for each row whether its device is online, by calling
 * FragmentNavigator.findDevice with the bookmark's device UUID. Online rows open the bookmarked
 * container; offline rows are dimmed and start playback of a list tied to an LPAccount built from
 * the device title. In edit mode the delete and move icons show, and a tap opens a dialog whose
 * confirm deletes the bookmark through BookmarkRepository. setEditMode rebinds every row to switch
 * modes.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.galsaza.R;
import com.galsaza.action.lpmsdblib.bean.nas.NASLPPlayMusicList;
import com.galsaza.action.music.play.MusicPlayHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.bookmark.model.BookmarkBean;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.view.CustomViewFactory;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.upnp.common.bookmark.BookmarkRepository;
import com.galsaza.view.pagesmsccontent.mymusic.upnp.common.device.DeviceContext;

public class BookmarkListAdapter extends BaseQuickAdapter<BookmarkBean, BaseViewHolder> {
    private boolean editMode;
    /**
     * Used to open containers and as the host for offline playback; its view is passed to
     * MusicPlayHelper.
     */
    private Fragment fragment;

    public BookmarkListAdapter(Fragment fragment, boolean editMode) {
        super(R.layout.item_bookmark);

        this.fragment = fragment;
        this.editMode = editMode;
    }

    private void openBookmark(BookmarkBean bookmark) {
        // The device is looked up once for this check and once more for the context; a null
        // DeviceContext makes the tap do nothing.
        if (isDeviceOnline(bookmark)) {
            DeviceContext deviceContext = DeviceContext.fromDevice(FragmentNavigator.findDevice(bookmark.getDeviceUUID()));
            if (deviceContext != null) {
                FragmentNavigator.openContainer(fragment, deviceContext, bookmark.toContainerItem());
            }
        } else {
            LPAccount lpAccount = new LPAccount();
            lpAccount.setUserName(bookmark.getDeviceTitle());
            // Offline bookmarks are not browsed: the play list carries only an account whose user
            // name is the device title and whose source is "UPnPServer".
            lpAccount.setSource("UPnPServer");

            NASLPPlayMusicList playMusicList = new NASLPPlayMusicList();
            playMusicList.setAccount(lpAccount);

            MusicPlayHelper.playList(fragment.getView(), playMusicList.toLPPLayMusicList(), fragment, 0, false, null);
        }
    }

    private int getPlaceholderIcon(BookmarkBean bookmark) {
        return isDeviceOnline(bookmark) ? R.mipmap.lpms_artist_default : R.drawable.ic_bookmak_avatar_placeholder;
    }

    private void bindClickListener(BaseViewHolder helper, BookmarkBean bookmark) {
        // Listeners are reassigned on every bind, so a mode change reaches a row only when that
        // row is rebound, which setEditMode forces.
        if (editMode) {
            helper.getView(R.id.rootContainer).setOnClickListener(view -> onEditClick(bookmark, view));
        } else {
            helper.getView(R.id.rootContainer).setOnClickListener(view -> onRootClick(bookmark, view));
        }
    }

    private void bindViews(BaseViewHolder helper, BookmarkBean bookmark) {
        // Both icons are visible only in edit mode.
        helper.setGone(R.id.deleteIcon, !editMode);
        helper.setGone(R.id.moveIcon, !editMode);
        helper.setText(R.id.bookmarkName, bookmark.getContainerTitle());
        helper.setText(R.id.parentName, bookmark.getDeviceTitle());

        // Glide is given the application context, so loads are not tied to the fragment's
        // lifecycle; the placeholder image depends on whether the device is online.
        Glide.with(WAApplication.appInstance.getApplicationContext())
                .load(bookmark.getContainerAvatarUrl())
                .placeholder(getPlaceholderIcon(bookmark))
                .into((ImageView) helper.getView(R.id.avatar));

        // bookmarks of devices that are not online are dimmed
        helper.getView(R.id.rootContainer).setAlpha((isDeviceOnline(bookmark) ? 1.0f : 0.4f));
    }

    private void onEditClick(BookmarkBean bookmark, View view) {
        CustomViewFactory.createDialog(getContext(), v -> {
            // Deletion happens only in the dialog callback, and this adapter's data is not changed
            // here.
            BookmarkRepository.deleteBookmark(bookmark);
        });
    }

    private void onRootClick(BookmarkBean bookmark, View view) {
        openBookmark(bookmark);
    }

    /**
     * Every call does a fresh lookup, so the online state reflects the device list at bind or
     * click time.
     */
    private boolean isDeviceOnline(BookmarkBean bookmark) {
        return FragmentNavigator.findDevice(bookmark.getDeviceUUID()) != null;
    }

    @Override
    protected void convert(BaseViewHolder helper, BookmarkBean item) {
        bindViews(helper, item);
        bindClickListener(helper, item);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }
}
