/*
 * Shows the signed-in user's Qobuz playlists in a pull-to-refresh grid. It lets the user delete
 * playlists they own or unfollow other people's. The view tree is built once in onCreateView,
 * which sets up the views, binds the listeners and applies the theme; the first load starts from
 * initViews when no items are held, and pulling up from the end reloads. Most list changes come
 * from API callbacks and adapter listeners as Bundle messages keyed by "Key" posted to handler14,
 * which edits the shared items list and pushes it back to the adapter. The edit flag, flipped by
 * the more and finish buttons, switches the grid between one and two columns and swaps which of
 * those two buttons is visible.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.playlist;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.qobuz.AccountManager;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.adapter.qobuz.PlaylistAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.QobuzMessage;
import com.galsaza.view.dialog.AlertDialog2;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.playlist.FragPlaylistDetail;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;
import java.util.Observable;

/**
 * Items come in through loadCallback, leave through the Remove_Item message or a delete
 * notification in update, and each row's delete state is reset through handler14.
 */
public class FragOptionsPlaylist  extends FragQobuzBase {
    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView finishButton = null;

    /**
     * container holds the grid and infoLayout holds the empty-state hint; showEmptyState keeps
     * exactly one of the two visible.
     */
    private RelativeLayout container = null;
    private RelativeLayout infoLayout = null;
    private TextView emptyHint = null;


    /**
     * Null until the first successful load. loadCallback replaces it wholesale, removals shrink
     * it, and handler14 changes each playlist's bClickedDel flag in place.
     */
    private List<QobuzBaseItem> items = null;
    private PlaylistAdapter adapter = null;
    /**
     * Position of the last tapped grid item. update later removes the entry at this index when a
     * playlist-deleted message arrives.
     */
    int selectedIndex = 0;
    // UI updates, dispatched by the "Key" entry of each message
    private Handler handler14 = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            Bundle info = msg.getData();
            String strKey = info.getString("Key");
            // editMode is read when the message is handled, after the click handler has already
            // flipped it. So this branch only swaps which of the finish and more buttons is
            // visible.
            if(strKey.equals("Edit")){
                if(editMode){
                    finishButton.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.INVISIBLE);
                }else{
                    finishButton.setVisibility(View.INVISIBLE);
                    moreButton.setVisibility(View.VISIBLE);
                }
            }else if(strKey.equals("Del_Status")){
                // Marks only the playlist at Curr_Index as having its delete control clicked and
                // clears the flag on every other playlist, so at most one row is in delete state.
                // For example, Curr_Index 2 in a list of four leaves only items[2] flagged.
                // Entries that are not playlists are skipped.
                int iIndex = info.getInt("Curr_Index");
                for(int i = 0; i< items.size(); i++){
                    QobuzBaseItem item = items.get(i);
                    if(item instanceof QobuzPlaylistItem){
                        QobuzPlaylistItem _item = (QobuzPlaylistItem)item;
                        if(i == iIndex)
                            _item.bClickedDel = true;
                        else
                            _item.bClickedDel = false;
                        items.set(i, _item);
                    }
                }

                adapter.setItems(items);
                adapter.notifyDataSetChanged();

            }else if(strKey.equals("Remove_Item")){
                // Reached after a successful delete or unfollow. It first hides the progress
                // indicator in whichever style AppConfig.useCustomDialog selects.
                if(AppConfig.useCustomDialog){
                    FragOptionsPlaylist.this.dismissProgress();
                }else{
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }

                int iCurrIndex = info.getInt("Curr_Index");
                // A bad index, or a null list, throws here. The exception is printed and not
                // rethrown, so the layout update below still runs.
                try{
                    items.remove(iCurrIndex);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // If removing the row leaves the list empty, the empty-state layout replaces the
                // grid and the adapter is not refreshed. Otherwise every delete flag is cleared
                // before the remaining rows are pushed back.
                if(items!=null&&items.size()>0){
                    showEmptyState(false);
                    for(int i = 0; i< items.size(); i++){
                        QobuzBaseItem item = items.get(i);
                        if(item instanceof QobuzPlaylistItem){
                            QobuzPlaylistItem _item = (QobuzPlaylistItem)item;
                            _item.bClickedDel = false;
                            items.set(i, _item);
                        }
                    }

                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }else{
                    showEmptyState(true);
                }

            }else if(strKey.equals("Refresh")){
                // Clears every delete flag without removing anything. The Curr_Index sent with
                // this message is not read.
                for(int i = 0; i< items.size(); i++){
                    QobuzBaseItem item = items.get(i);
                    if(item instanceof QobuzPlaylistItem){
                        QobuzPlaylistItem _item = (QobuzPlaylistItem)item;
                        _item.bClickedDel = false;
                        items.set(i, _item);
                    }
                }
                adapter.setItems(items);
                adapter.notifyDataSetChanged();

            }
        }
    };



    /**
     * True while rows show their delete controls in a single column. The more and finish buttons
     * flip it, and the Edit message reads it when handled.
     */
    private boolean editMode = false;


    /**
     * Turns the API's refresh mode off with a null second argument. finishButton calls this when
     * leaving edit mode, just before items is pushed back to the adapter.
     */
    private void applyRefreshMode() {
        QobuzApi.setRefreshMode(false, null);
    }

    /**
     * Hides the empty state so the grid is shown during loading, then shows progress in the
     * configured style and requests the user's playlists. The result arrives in loadCallback.
     * Called for the first load, for a pull from the end and after a playlist rename.
     */
    private void showLogoutDialog() {
        showEmptyState(false);
        if(AppConfig.useCustomDialog){
            dialogItem.cxt = getActivity();
            dialogItem.message = SkinResources.getString("");
            dialogItem.visible = true;
            dialogItem.bNavigationBackClick = true;
            dialogItem.bAutoDefineDialog = true;
            showProgressDialog(dialogItem);
        }else{
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("qobuz_Loading____"));
        }

        QobuzApi.getUserPlaylists(false, loadCallback);
    }

    @Override
    public void initViews() {
        Resources res = WAApplication.appInstance.getResources();
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        finishButton = (TextView) rootView.findViewById(R.id.vfinish);
        container = rootView.findViewById(R.id.container);
        infoLayout = rootView.findViewById(R.id.vinfolayout);
        emptyHint = rootView.findViewById(R.id.vemptyHint);

        // The grid only refreshes when pulled from the end. White loading text matches the
        // two-column, non-edit layout.
        gridView = rootView.findViewById(R.id.vgrid);
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        gridView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(Color.WHITE));
        gridView.getRefreshableView().setScrollingCacheEnabled(false);

        finishButton.setText(SkinResources.getString("qobuz_Finish"));
        titleView.setText(SkinResources.getString("qobuz_Playlists"));
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        initPageView(rootView);

        moreButton.setVisibility(View.VISIBLE);
        // The edit icon is tinted with a state list built from the primary text color and the
        // accent color. If either the drawable or the color list is null, the button keeps the
        // background set by its layout.
        Drawable selected = res.getDrawable(R.drawable.selector_icon_edit);
        selected = SkinResources.wrapDrawable(selected);
        ColorStateList selectedColor = SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.accentColor);
        if (selectedColor!=null && selected != null) {
            selected = SkinResources.tintDrawable(selected, selectedColor);
            moreButton.setTextColor(selectedColor);
            moreButton.setBackground(selected);
        }

        // The adapter is attached before any load starts, so loadCallback can push results into
        // it. An absent or empty list triggers that load.
        adapter = new PlaylistAdapter(getActivity(), this);
        gridView.setAdapter(adapter);
        if(items==null||items.size()<=0){
            showLogoutDialog();
        }
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the custom-dialog style is dismissed here, so its progress dialog, possibly
                // left by a pending load or delete, does not outlive this page.
                if(AppConfig.useCustomDialog){
                    dismissProgress();
                }
                FragmentNavigator.goBack(getActivity());
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The more button is visible only while editMode is false, so this click enters
                // edit mode. The adapter switches to edit rows, the grid to one column and the
                // loading text to the theme title color. The Edit message then hides this button
                // and shows finish.
                editMode = !editMode;
                if(editMode){
                    adapter.setEditMode(true);
                    gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    gridView.getRefreshableView().setNumColumns(1);
                    gridView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(ThemeColors.titleColor));
                    gridView.getRefreshableView().setScrollingCacheEnabled(false);
                }

                Message msg = new Message();
                Bundle info = new Bundle();
                info.putString("Key", "Edit");
                msg.setData(info);
                handler14.sendMessage(msg);
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips editMode back. When leaving edit mode it restores two columns and white
                // loading text, clears every delete flag (the loop tolerates a null list), and
                // turns the API refresh mode off. It then pushes items to the adapter before the
                // Edit message swaps the buttons.
                editMode = !editMode;

                if(!editMode){
                    adapter.setEditMode(false);
                    gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    gridView.getRefreshableView().setNumColumns(2);
                    gridView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(Color.WHITE));
                    gridView.getRefreshableView().setScrollingCacheEnabled(false);
                }

                for(int i = 0; items != null && i< items.size(); i++){
                    QobuzBaseItem item = items.get(i);
                    if(item instanceof QobuzPlaylistItem){
                        QobuzPlaylistItem _item = (QobuzPlaylistItem)item;
                        _item.bClickedDel = false;
                        items.set(i, _item);
                    }
                }

                applyRefreshMode();
                adapter.setItems(items);
                adapter.notifyDataSetChanged();

                Message msg = new Message();
                Bundle info = new Bundle();
                info.putString("Key", "Edit");
                msg.setData(info);
                handler14.sendMessage(msg);

            }
        });

        // A tap on a row's delete control becomes a Del_Status message. A request to show delete
        // opens the confirm dialog directly, and a refresh request becomes a Refresh message.
        adapter.setDeleteStatusListener(new PlaylistAdapter.DeleteStatusListener() {
            @Override
            public void onDeleteStatus(int position) {
                Message msg = new Message();
                Bundle info = new Bundle();
                info.putString("Key", "Del_Status");
                info.putInt("Curr_Index", position);
                msg.setData(info);
                handler14.sendMessage(msg);
            }
        });

        adapter.setShowDeleteListener(new PlaylistAdapter.ShowDeleteListener() {
            @Override
            public void onShowDelete(int position) {
                showDeleteDialog(position);
            }
        });

        adapter.setRefreshListener(new PlaylistAdapter.RefreshListener() {
            @Override
            public void onRefresh(int position) {
                Message msg = new Message();
                Bundle info = new Bundle();
                info.putString("Key", "Refresh");
                info.putInt("Curr_Index", position);
                msg.setData(info);
                handler14.sendMessage(msg);
            }
        });

        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // A pull from the end reloads the whole list rather than fetching a further page.
                // loadCallback replaces items and ends the pull animation.
                showLogoutDialog();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Remembers the position for update and opens the detail page for that entry. The
                // entry is cast to a playlist without a type check.
                selectedIndex = position;
                FragPlaylistDetail fragPlaylistDetail = new FragPlaylistDetail();
                fragPlaylistDetail.setPlaylist((QobuzPlaylistItem) items.get(position), false);
                FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, fragPlaylistDetail, true);
            }
        });
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        if(finishButton!=null)
            finishButton.setTextColor(ThemeColors.textColorPrimary);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is kept after the first inflate, so setup, listener binding and theming run
        // only once. Later calls return the same tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qobuz_option_playlist, null);
            initViews();
            bindListeners();
            applyTheme();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the pull mode, white loading text and scrolling-cache setting every time the
        // page resumes.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        gridView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(Color.WHITE));
        gridView.getRefreshableView().setScrollingCacheEnabled(false);
    }

    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);
        if(arg instanceof QobuzMessage){
            QobuzMessage msg = (QobuzMessage) arg;
            // A rename reloads the whole list. A delete removes the entry at selectedIndex right
            // away, provided the handler and adapter exist and the list is non-empty. Refreshing
            // the adapter is then posted to handler14.
            if(msg.getType() == MessageType.Type_Edit_Playlist_Name){
                showLogoutDialog();

            }else if(msg.getType() == MessageType.Type_Delete_Playlist){
                if(handler14 == null)
                    return;

                if(adapter == null)
                    return;

                if(items!=null&&items.size()>0)
                    items.remove(selectedIndex);

                handler14.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

        }
    }

    AlertDialog2 deleteDialog = null;
    private void showDeleteDialog(final int position) {
        // Only a dialog that is still showing is dismissed and cleared. A non-null but hidden one
        // is simply replaced by the new dialog below.
        if (deleteDialog != null) {
            if (deleteDialog.isShowing()) {
                deleteDialog.dismiss();
                deleteDialog = null;
            }
        }

        // The playlist is captured when the dialog opens, and its owner fields decide between
        // delete and unfollow on confirm. The same position is passed on to deletePlaylist or
        // unfollowPlaylist.
        final QobuzPlaylistItem selected = (QobuzPlaylistItem) items.get(position);
        final int button_color = ThemeColors.buttonGradientStart;
        deleteDialog = new AlertDialog2(getActivity(), R.style.CustomDialog);
        deleteDialog.show();
        deleteDialog.setTitleText(SkinResources.getString("qobuz_Please_note"));
        deleteDialog.setMessage(SkinResources.getString("qobuz_Are_you_sure_want_to_delete_this_playlist_"));
        deleteDialog.setCancelText(SkinResources.getString("qobuz_Cancel"), button_color);
        deleteDialog.setConfirmText(SkinResources.getString("qobuz_Delete"), button_color);
        deleteDialog.setCancelVisible(true);
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.setOnButtonClickListener(new AlertDialog2.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                deleteDialog.dismiss();
                // A match on owner_name against either the user's username or login counts as
                // owned, as does a match on owner_id against the user id. For example, an
                // owner_name equal to the login but not the username still leads to
                // deletePlaylist.
                if (items.size() > 0) {
                    // With no current user, nothing is deleted or unfollowed.
                    if (AccountManager.getInstance().getUserInfo() != null) {
                        // Playlists owned by the current user are deleted, others are unfollowed
                        if((selected.owner_name != null && (selected.owner_name.equals(AccountManager.getInstance().getUserInfo().username) ||
                                selected.owner_name.equals(AccountManager.getInstance().getUserInfo().login))) ||
                                (selected.owner_id != null && selected.owner_id.equals(AccountManager.getInstance().getUserInfo().id))) {
                            deletePlaylist(position);
                        }else{
                            unfollowPlaylist(position);
                        }

                    }

                }
            }

            @Override
            public void onCancel() {
                deleteDialog.dismiss();
            }
        });
    }

    /**
     * Non-playlist entries are ignored. No progress indicator is shown. On success the position
     * captured at call time is sent as Remove_Item; onError does nothing, so the list stays as it
     * was.
     */
    private void unfollowPlaylist(final int position) {
        QobuzBaseItem item = items.get(position);
        if (!(item instanceof QobuzPlaylistItem)) {
            return;
        }
        QobuzPlaylistItem playlist = (QobuzPlaylistItem) item;
        QobuzApi.unsubscribePlaylist(playlist.id, new QobuzApi.LoadCallback() {
            @Override
            public void onSuccess(List<QobuzBaseItem> results) {
                Message msg = new Message();
                Bundle info = new Bundle();
                info.putString("Key", "Remove_Item");
                info.putInt("Curr_Index", position);
                msg.setData(info);
                handler14.sendMessage(msg);
            }

            @Override
            public void onError(Throwable t, int error) {

            }
        });
    }

    /**
     * true hides the grid container and shows the info layout with the No Results text; false
     * shows the grid and hides the info layout. The adapter is left untouched either way.
     */
    private void showEmptyState(boolean bShow){
        if(bShow){
            container.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
            String emptyHintString = SkinResources.getString("qobuz_No_Results");
            emptyHint.setText(emptyHintString);
        }else{
            container.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows progress in the configured style before calling the API. On success the Remove_Item
     * message hides the progress and removes the row; on error the progress is hidden and the list
     * is left unchanged.
     */
    private void deletePlaylist(final int position) {
        QobuzBaseItem item = items.get(position);
        if (!(item instanceof QobuzPlaylistItem)) {
            return;
        }

        // Only its id is read.
        final QobuzPlaylistItem playlist = (QobuzPlaylistItem) item;
        if(AppConfig.useCustomDialog){
            dialogItem.cxt = getActivity();
            dialogItem.message = SkinResources.getString("");
            dialogItem.visible = true;
            dialogItem.bNavigationBackClick = true;
            dialogItem.bAutoDefineDialog = true;
            showProgressDialog(dialogItem);
        }else{
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("qobuz_Please_wait"));
        }

        QobuzApi.deletePlaylist(playlist.id, new QobuzApi.LoadCallback() {
            @Override
            public void onSuccess(List<QobuzBaseItem> results) {
                Message msg = new Message();
                Bundle info = new Bundle();
                info.putString("Key", "Remove_Item");
                info.putInt("Curr_Index", position);
                msg.setData(info);
                handler14.sendMessage(msg);
            }

            @Override
            public void onError(Throwable t, int error) {
                if(AppConfig.useCustomDialog){
                    FragOptionsPlaylist.this.dismissProgress();
                }else{
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }
        });
    }

    /**
     * Shared by every reload. On success the progress is hidden at once, then the list swap is
     * posted to handler14: items becomes the results, the pull animation ends, and a null or empty
     * result shows the empty state.
     */
    QobuzApi.LoadCallback loadCallback = new QobuzApi.LoadCallback() {
        public void onSuccess(List<QobuzBaseItem> results){
            if(AppConfig.useCustomDialog){
                FragOptionsPlaylist.this.dismissProgress();
            }else{
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }

            if(handler14 == null)
                return;

            final List<QobuzBaseItem> _results = results;
            handler14.post(new Runnable() {
                @Override
                public void run() {
                    items = _results;
                    gridView.onRefreshComplete();
                    if(items!=null&&items.size()>0){
                        showEmptyState(false);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }else{
                        showEmptyState(true);
                    }
                }
            });

        }

        // A failed load keeps whatever list was loaded before. With nothing loaded the empty state
        // shows; otherwise the old items are pushed again. The pull animation then ends and the
        // progress indicator is hidden.
        public void onError(Throwable t, int error){
            if(items==null||items.size()==0){
                showEmptyState(true);
            }else{
                showEmptyState(false);
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }

            gridView.onRefreshComplete();
            if(AppConfig.useCustomDialog){
                FragOptionsPlaylist.this.dismissProgress();
            }else{
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        }
    };
}
