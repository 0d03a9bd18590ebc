/*
 * Shows the playlist names stored by PlaylistManager as folder rows, each with a song count.
 * onCreate creates the two managers, onCreateView inflates the page once and reuses it, and
 * initViews rebuilds the adapter from the stored names each time. The back button either pops the
 * fragment back stack or, when newListMode is set, opens a dialog that creates a playlist and
 * refreshes the rows.
 */
package com.galsaza.view.alarm;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.ActionInitializer;
import com.galsaza.action.PlaylistManager;
import com.galsaza.adapter.BaseListAdapter;
import com.galsaza.adapter.SongListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.FolderItem;
import com.galsaza.model.PlaylistItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.InputDialog;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * newListMode decides what the back button does; initViews resets it to false on every view setup.
 */
public class FragAlarmMyLocalFolderChooser extends FragTabAlarmBase {
    View cview;
    ListView listView;
    TextView titleView;
    Button backButton;
    Button moreButton;
    TextView emptyLabel;
    PlaylistManager playlistManager;
    ActionInitializer actionInitializer;
    /**
     * Starts empty and gains only playlists created through the dialog here; it is not loaded from
     * PlaylistManager.
     */
    List<PlaylistItem> playlists = new ArrayList();
    InputDialog inputDialog;
    String titleText = "";
    boolean newListMode = false;

    /**
     * Builds one FolderItem per stored name, in the order the names come back, each with the same
     * icon and a count from ActionInitializer, and updates the empty label as a side effect.
     * Example: names [A, B] give two rows and hide the label, while no names show it.
     */
    private SongListAdapter createFolderAdapter() {
        List<FolderItem> list = new ArrayList();
        List<String> folders = this.playlistManager.getPlaylistNames();
        System.out.println("createNormalAdapter , folders:" + folders.size());

        FolderItem folderItem;
        for(int i = 0; i < folders.size(); ++i) {
            folderItem = new FolderItem(folders.get(i), R.drawable.icon_mymusic_define_song);
            folderItem.setSongCount(this.actionInitializer.getSongCount(folders.get(i)));
            list.add(folderItem);
        }

        this.setEmptyLabelVisible(list.size() <= 0);
        return new SongListAdapter(this.getActivity(), list);
    }

    /**
     * Each call sets a fresh adapter rather than updating the old one in place.
     */
    private void refreshFolderList() {
        this.listView.setAdapter(this.createFolderAdapter());
    }

    @Override
    public void initViews() {
        this.cview.findViewById(R.id.vheader);
        this.listView = (ListView)this.cview.findViewById(R.id.vlist4);
        this.titleView = (TextView)this.cview.findViewById(R.id.vtitle);
        this.backButton = (Button)this.cview.findViewById(R.id.vback);
        this.moreButton = (Button)this.cview.findViewById(R.id.vmore);
        // INVISIBLE, so the button keeps its space in the header but can't be seen.
        this.moreButton.setVisibility(View.INVISIBLE);
        this.moreButton.setBackground(null);
        this.emptyLabel = (TextView)this.cview.findViewById(R.id.tv_playlist_label4);
        this.emptyLabel.setText(SkinResources.getString("content_No_Playlist"));
        this.titleText = SkinResources.getString("content_My_Playlists");
        this.titleView.setText(this.titleText);
        this.initPageView(this.cview);
        // A new dialog is made on every initViews call, and its texts and listener are set again
        // each time it is shown.
        this.inputDialog = new InputDialog(this.getActivity(), R.style.CustomDialog);
        this.newListMode = false;
        this.refreshFolderList();
    }

    /**
     * A hidden label is GONE, so it takes no space.
     */
    public void setEmptyLabelVisible(boolean show) {
        // Called from createFolderAdapter on each refresh and again after a list is created.
        if (show) {
            this.emptyLabel.setVisibility(View.VISIBLE);
        } else {
            this.emptyLabel.setVisibility(View.GONE);
        }

    }

    @Override
    public void bindListeners() {
        // Consuming touches keeps them from reaching views beneath this page.
        this.cview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.initListView(this.listView);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FragAlarmMyLocalFolderChooser.this.newListMode) {
                    FragAlarmMyLocalFolderChooser.this.inputDialog.setTitle(SkinResources.getString("content_New_List"));
                    FragAlarmMyLocalFolderChooser.this.inputDialog.setMessage("");
                    FragAlarmMyLocalFolderChooser.this.inputDialog.setInputText("");
                    FragAlarmMyLocalFolderChooser.this.inputDialog.setCancelButton(SkinResources.getString("content_Cancel"), ThemeColors.accentColor);
                    FragAlarmMyLocalFolderChooser.this.inputDialog.setConfirmButton(SkinResources.getString("content_Confirm"), ThemeColors.accentColor);
                    FragAlarmMyLocalFolderChooser.this.inputDialog.setListener(new InputDialog.InputDialogListener() {
                        @Override
                        public void onConfirm(String newName) {
                            // An empty name shows a toast and leaves the dialog open; a name not
                            // yet stored is saved, the rows are rebuilt and the dialog closes; a
                            // name already stored shows a toast and the dialog stays up.
                            if (StringUtils.isEmpty(newName)) {
                                WAApplication.appInstance.showToast(FragAlarmMyLocalFolderChooser.this.getActivity(), true, SkinResources.getString("mymusic_The_name_of_new_list_is_empty_"));
                            } else if (newName.length() > 0 && !FragAlarmMyLocalFolderChooser.this.playlistManager.containsPlaylist(newName)) {
                                FragAlarmMyLocalFolderChooser.this.playlistManager.addPlaylist(newName);
                                FragAlarmMyLocalFolderChooser.this.playlists.add(new PlaylistItem(newName, 0));
                                FragAlarmMyLocalFolderChooser.this.refreshFolderList();
                                FragAlarmMyLocalFolderChooser.this.inputDialog.dismiss();
                                // The label is set again here, from the size of playlists rather
                                // than from the stored names.
                                FragAlarmMyLocalFolderChooser.this.setEmptyLabelVisible(FragAlarmMyLocalFolderChooser.this.playlists.size() <= 0);
                            } else {
                                WAApplication.appInstance.showToast(FragAlarmMyLocalFolderChooser.this.getActivity(), true, SkinResources.getString("mymusic_List_name_already_exists"));
                            }

                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    FragAlarmMyLocalFolderChooser.this.inputDialog.show();
                } else {
                    // Outside new-list mode, back pops the activity's fragment back stack.
                    FragAlarmMyLocalFolderChooser.this.getActivity().getSupportFragmentManager().popBackStack();
                }

            }
        });
    }

    @Override
    public void applyTheme() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both managers are created here, before onCreateView, because initViews uses them at once
        // through refreshFolderList.
        this.playlistManager = new PlaylistManager();
        this.actionInitializer = new ActionInitializer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.cview == null) {
            // Inflated with no parent, so layout params on the layout's root are not applied; on
            // later calls the kept view is detached from its old parent first, since a view can
            // have only one parent.
            this.cview = inflater.inflate(R.layout.frag_alarm_mymusic, (ViewGroup)null);
        } else {
            ViewGroup parent = (ViewGroup)this.cview.getParent();
            if (parent != null) {
                parent.removeView(this.cview);
            }
        }

        // initViews must come first because it assigns the list view and back button that
        // bindListeners uses.
        this.initViews();
        this.bindListeners();
        this.applyTheme();
        System.out.println("createNormalAdapter , onCreateView:");
        return this.cview;
    }
}
