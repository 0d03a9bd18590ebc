/*
 * A fragment that lists saved playlists as folders and lets the user open one, add the current
 * album's song to one, or switch into an edit mode where playlists are created, renamed and
 * deleted. onCreate builds the PlaylistManager and ActionInitializer first, then onCreateView
 * inflates the layout and runs initViews, bindListeners and applyTheme in that order, because the
 * listeners and the skin need the views that initViews finds. The list view holds one of two
 * adapters: a SongListAdapter of FolderItem rows for browsing, or a BaseListAdapter of
 * PlaylistItem rows for editing. toggleEditMode swaps between them, and the click handlers read
 * whichever one is installed. Callers set playlistMode, addingSong and albumInfo before the view
 * is created, and update() rebuilds the list when a menu message arrives.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.ActionInitializer;
import com.galsaza.action.PlaylistManager;
import com.galsaza.action.skin.SkinChangeMessage;
import com.galsaza.adapter.BaseListAdapter;
import com.galsaza.adapter.SongListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.FolderItem;
import com.galsaza.model.PlaylistItem;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.utils.ColorUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.InputDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragTabMyLocalFolder extends FragTabLocBase {
    View rootView;

    ListView listView;

    TextView titleView;

    Button backButton;

    Button moreButton;

    TextView playlistLabel;

    RelativeLayout emptyLayout;

    ImageView emptyImage;

    TextView emptyText;

    TextView emptyTipText;

    Drawable emptyDrawable;

    PlaylistManager playlistManager;

    ActionInitializer playlistStore;

    /**
     * Rebuilt from the manager's names each time createPlaylistAdapter runs, and reset to an empty
     * list by createSongAdapter in playlist mode; showNewListDialog appends newly created names to
     * it.
     */
    List<PlaylistItem> playlists = null;

    /**
     * Must be set before onCreateView, since initViews and updateEmptyState read it; in this mode
     * the more button creates a list and the back button pops the stack.
     */
    boolean playlistMode;

    String title = "";

    /**
     * True while the editable BaseListAdapter is shown; while it is true, row taps open nothing
     * unless addingSong is set.
     */
    boolean editing = false;

    private AlbumInfo albumInfo;

    InputDialog dialog;

    /**
     * When true, tapping a row adds albumInfo's song to that playlist instead of opening it.
     */
    private boolean addingSong = false;

    private Resources resources = null;
    /**
     * A no-argument Handler is bound to the looper of the thread that constructs the fragment;
     * update() posts list rebuilds to it.
     */
    private Handler handler = new Handler();


    public void setAddingSong(boolean addingSong) {
        this.addingSong = addingSong;
    }

    @Override
    public void bindListeners() {
        // bind list view listeners
        setupListView(listView);
        // bind more button listener
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In playlist mode this is the add button; otherwise it flips between the browse
                // adapter and the edit adapter.
                if (playlistMode) {
                    showNewListDialog();
                } else {
                    toggleEditMode();
                }
            }
        });
        // bind back button listener
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When back is handled at activity level and this fragment has nothing on the back
                // stack, the activity navigates back instead of a stack pop.
                if(AppConfig.useActivityBack && getActivity().getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                    ((MusicContentPagersActivity) getActivity()).goBack(true);
                    return;
                } else {
                    // Outside playlist mode, showNewListDialog acts as the add button while
                    // editing, because toggleEditMode gives back an add icon; when not editing, it
                    // hides the menu and pops instead.
                    if (playlistMode) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        showNewListDialog();
                    }
                }
            }
        });

        // bind listview item listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name is read from whichever adapter is installed, because toggleEditMode
                // swaps adapter types; if neither type matches, title stays null.
                ListAdapter adapter = listView.getAdapter();
                String title = null;
                if (adapter instanceof SongListAdapter) {
                    SongListAdapter adp = (SongListAdapter) adapter;
                    title = adp.getItems().get(position).name;
                } else if (adapter instanceof BaseListAdapter) {
                    BaseListAdapter adp = (BaseListAdapter) adapter;
                    title = adp.getItems().get(position).name;
                }

                // With no albumInfo, the tap does nothing. Otherwise a duplicate song only shows a
                // toast, and a new one is stored, the slide menu is hidden, and in both cases the
                // fragment pops itself.
                if (addingSong) {
                    if (albumInfo != null) {
                        if (!playlistStore.containsSong(albumInfo, title)) {
                            playlistStore.addSongToPlaylist(albumInfo, title);
                            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("mymusic_Added_successfully"));
                            MenuSlideManager.getInstance().hide();
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else {
                            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("content_This_song_already_exists"));
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                } else if (!editing) {
                    // Browsing opens FragTabMusicFolderList in the R.id.vfrag container, using the
                    // playlist name as its folder name, path and title.
                    if (title == null) {
                        return;
                    }
                    FragTabMusicFolderList frag = new FragTabMusicFolderList();
                    // A detached fragment has no activity to navigate with, so the tap is dropped.
                    if (getActivity() == null) return;
                    frag.setFolderName(title);
                    frag.setFolderPath(title);
                    frag.setFolderTitle(title);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                }
            }
        });
    }

    /**
     * Tints the empty-state image with the accent colour, clears the empty layout's background and
     * colours the label. emptyDrawable is loaded in initViews, so this must run after it.
     */
    private void applySkin() {
        if (this.emptyDrawable != null) {
            Drawable emtpyDrawable = SkinResources.tintDrawable(WAApplication.appInstance, this.emptyDrawable,
                    ThemeColors.accentColor);
            if (emtpyDrawable != null) {
                if (emptyImage != null) {
                    emptyImage.setImageDrawable(emtpyDrawable);
                }
            }
        }
        rootView.findViewById(R.id.emtpy_layout).setBackgroundColor(resources.getColor(R.color.transparent));
        playlistLabel.setTextColor(ThemeColors.titleColor);
    }

    @Override
    public void applyTheme() {
        applySkin();
    }

    /**
     * Finds every view in rootView and stores resources, which applySkin, updateEmptyState and the
     * dialogs use later; rootView must already be inflated.
     */
    @Override
    public void initViews() {
        resources = WAApplication.appInstance.getResources();

        View vheader = rootView.findViewById(R.id.vheader);
        listView = (ListView) rootView.findViewById(R.id.vlist);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        playlistLabel = (TextView) rootView.findViewById(R.id.tv_playlist_label);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.emtpy_layout);
        emptyImage = (ImageView) rootView.findViewById(R.id.img_empty);
        emptyText = (TextView) rootView.findViewById(R.id.emtpy_textview);
        emptyTipText = (TextView) rootView.findViewById(R.id.emtpy_textview_tip2);
        playlistLabel.setText(SkinResources.getString("content_No_Playlist"));
        emptyDrawable = SkinResources.getDrawable(WAApplication.appInstance, 0, "sourcemanage_mymusic_008_an");
        emptyText.setText(SkinResources.getString("mymusic_You_didn_t_create_playlist_yet"));
        emptyText.setTextColor(ThemeColors.titleColor);

        // The tip text depends on the mode: the playlists text in playlist mode, the songs text
        // otherwise.
        String playlistTip;
        if(playlistMode) {
            playlistTip = ColorUtils.getPlaylistsText();
        } else {
            playlistTip = ColorUtils.getSongsText();
        }
        String playlistTipHtml = "";
        // Every match of the localized "Edit" word is wrapped in a font tag of the primary text
        // colour, so "Tap Edit to begin" becomes "Tap <font color='…'>Edit</font> to begin".
        // replaceAll treats editStr as a regular expression. An empty tip leaves the HTML empty.
        if(!StringUtils.isEmpty(playlistTip)) {
            String editStr = SkinResources.getString("mymusic_Edit");
            String editHtml = "<font color='"
                + ColorUtils.toHexColor(ThemeColors.textColorPrimary)
                + "'>"
                + editStr
                + "</font>";
            playlistTipHtml = playlistTip.replaceAll(editStr, editHtml);
        }
        // The image getter lets fromHtml resolve any img tags in the tip.
        emptyTipText.setText(Html.fromHtml(playlistTipHtml, ColorUtils.getImageGetter(getActivity()), null));
        titleView.setSingleLine(false);
        title = SkinResources.getString("mymusic_My_Playlists");
        titleView.setText(title);
        // One dialog is created here and reused; each opening replaces its title, buttons, text
        // and listener.
        dialog = new InputDialog(getActivity(), R.style.CustomDialog);
        editing = false;
        backButton.setBackgroundResource(0);
        moreButton.setText(SkinResources.getString("mymusic_Edit"));

        initPageView(rootView);

        // The background is cleared before updateEmptyState, which may set the add icon in
        // playlist mode; doing these in the other order would wipe that icon.
        moreButton.setBackground(null);
        updateEmptyState();
        // Installs the browse adapter, which also sets the empty layout's visibility from the
        // playlist count.
        showSongList();
    }

    /**
     * Only playlist mode changes anything: the empty text becomes "No playlist", and the more
     * button loses its text and shows a tinted add icon.
     */
    private void updateEmptyState() {
        if(playlistMode) {
            emptyText.setText(SkinResources.getString("content_No_Playlist"));

            Drawable addDrawable = resources.getDrawable(R.drawable.select_icon_mymusic_edit_add);
            addDrawable = SkinResources.wrapDrawable(addDrawable);
            addDrawable = SkinResources.tintDrawable(addDrawable,
                SkinResources.createColorStateList(ThemeColors.iconColor, ThemeColors.accentColor));
            if(addDrawable != null) {
                moreButton.setBackground(addDrawable);
            }

            moreButton.setText("");
            moreButton.setVisibility(View.VISIBLE);

            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog opens only in playlist mode or while editing; in every other case the slide menu
     * is hidden and the fragment pops itself.
     */
    private void showNewListDialog() {
        if(playlistMode || editing) {
            dialog.setCancelButton(SkinResources.getString("mymusic_Cancel"), resources.getColor(R.color.color_44a1dc));
            dialog.setConfirmButton(SkinResources.getString("mymusic_Confirm"), resources.getColor(R.color.color_44a1dc));
            dialog.setTitle(SkinResources.getString("mymusic_New_List"));
            dialog.setInputVisible(false);
            dialog.setInputText("");

            dialog.setListener(new InputDialog.InputDialogListener() {
                @Override
                public void onConfirm(String text) {
                    // An empty name shows a toast and returns without dismissing, so the user can
                    // retype.
                    if(StringUtils.isEmpty(text)) {
                        WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("mymusic_The_name_of_new_list_is_empty_"));
                        return;
                    }
                    // A name already known to the manager is rejected. A new name is stored and
                    // appended as a PlaylistItem with a song count of 0, and the installed adapter
                    // is told to redraw.
                    if (text.length() > 0 && !playlistManager.containsPlaylist(text)) {
                        playlistManager.addPlaylist(text);
                        playlists.add(new PlaylistItem(text, 0));
                        if(playlistMode) {
                            if(listView.getAdapter() instanceof SongListAdapter) {
                                ((SongListAdapter) listView.getAdapter()).notifyDataSetChanged();
                            }
                        } else {
                            if(listView.getAdapter() instanceof BaseListAdapter) {
                                ((BaseListAdapter) listView.getAdapter()).notifyDataSetChanged();
                            }
                        }
                        dialog.dismiss();
                        setEmptyVisible(playlists.size() > 0 ? false : true);
                    } else {
                        WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("mymusic_List_name_already_exists"));
                    }
                    // In playlist mode the list is rebuilt from the manager after every confirm,
                    // including one rejected as a duplicate.
                    if(playlistMode) {
                        showSongList();
                    }
                }

                @Override
                public void onCancel() {
                }
            });

            dialog.show();
        } else {
            MenuSlideManager.getInstance().hide();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Builds PlaylistItem rows, each with the song count from playlistStore, and hooks delete and
     * rename into the manager and store.
     */
    private BaseListAdapter createPlaylistAdapter() {
        playlists = new ArrayList<>();
        List<String> names = playlistManager.getPlaylistNames();
        for (String name : names) {
            playlists.add(new PlaylistItem(name, playlistStore.getSongCount(name)));
        }
        BaseListAdapter adapter = new BaseListAdapter(getActivity(), playlists, listView);
        adapter.setOnItemActionListener(new BaseListAdapter.OnItemActionListener() {
            @Override
            public void onDelete(int position, List<PlaylistItem> items) {
                // The row is removed from the list and redrawn first, then the playlist and its
                // files are deleted. Deleting the last row shows the empty layout.
                PlaylistItem item = items.get(position);
                items.remove(position);
                adapter.notifyDataSetChanged();
                playlistManager.removePlaylist(item.name);
                playlistManager.deletePlaylistFiles(item.name);
                setEmptyVisible(items.size() > 0 ? false : true);
            }

            @Override
            public void onRename(int position, List<PlaylistItem> items) {
                final PlaylistItem item = items.get(position);
                // The old name is captured so the manager and store can find the entry; the dialog
                // is pre-filled with it when it is non-empty.
                final String oldName = items.get(position).name;
                dialog.setCancelButton(SkinResources.getString("mymusic_Cancel"), resources.getColor(R.color.color_44a1dc));
                dialog.setConfirmButton(SkinResources.getString("mymusic_Confirm"), resources.getColor(R.color.color_44a1dc));
                dialog.setTitle(SkinResources.getString("mymusic_Change_list_name"));
                dialog.setInputVisible(false);
                dialog.setInputText("");
                if (oldName.length() > 0) {
                    dialog.setInputText(oldName);
                } else {
                    dialog.setInputHint("");
                }

                dialog.setListener(new InputDialog.InputDialogListener() {
                    @Override
                    public void onConfirm(String text) {
                        if(StringUtils.isEmpty(text)) {
                            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("mymusic_The_name_of_new_list_is_empty_"));
                            return;
                        }
                        // Renaming to an existing name is refused. That includes the unchanged
                        // name: confirming "Road" for "Road" shows the name-exists toast. On
                        // success, the manager, the store and the row's own name are all updated
                        // before the redraw.
                        if (text.length() > 0 && !playlistManager.containsPlaylist(text)) {
                            playlistManager.renamePlaylist(oldName, text);
                            playlistStore.renamePlaylistEntry(oldName, text);
                            item.name = text;
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                            setEmptyVisible(items.size() > 0 ? false : true);
                        } else {
                            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("mymusic_List_name_already_exists"));
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show();
            }
        });
        return adapter;
    }

    private void showSongList() {
        listView.setAdapter(createSongAdapter());
    }

    /**
     * Builds one FolderItem per playlist name, with the folder icon and the store's song count.
     * With zero names, the empty layout becomes visible.
     */
    private SongListAdapter createSongAdapter() {
        if(playlistMode) {
            playlists = new ArrayList<>();
        }
        List<FolderItem> items = new ArrayList<>();
        List<String> names = playlistManager.getPlaylistNames();
        for (int i = 0; i < names.size(); ++i) {
            FolderItem item = new FolderItem(names.get(i), R.drawable.icon_mymusic_define_song);
            item.setSongCount(playlistStore.getSongCount(names.get(i)));
            items.add(item);
        }
        setEmptyVisible(items.size() > 0 ? false : true);
        return new SongListAdapter(getActivity(), items);
    }

    /**
     * The branch tests the old value of editing, which flips only at the end. Leaving edit mode
     * restores the browse list, the back icon and the "Edit" label. Entering it installs the
     * playlist adapter, puts an add icon on the back button and labels more "Done".
     */
    private void toggleEditMode() {
        if (editing) {
            showSongList();
            backButton.setBackgroundResource(0);

            moreButton.setText(SkinResources.getString("mymusic_Edit"));

            Drawable backDrawable = resources.getDrawable(R.drawable.select_icon_menu_back);
            backDrawable = SkinResources.wrapDrawable(backDrawable);
            backDrawable = SkinResources.tintDrawable(backDrawable,
                SkinResources.createColorStateList(ThemeColors.iconColor, ThemeColors.accentColor));
            if (backDrawable != null) {
                backButton.setBackground(backDrawable);
            }

        } else {
            showPlaylistAdapter();
            Drawable backDrawable = resources.getDrawable(R.drawable.select_icon_mymusic_edit_add);
            backDrawable = SkinResources.wrapDrawable(backDrawable);
            backDrawable = SkinResources.tintDrawable(backDrawable,
                SkinResources.createColorStateList(ThemeColors.iconColor, ThemeColors.accentColor));
            if (backDrawable != null) {
                backButton.setBackground(backDrawable);
            }
            moreButton.setText(SkinResources.getString("mymusic_Done"));
        }
        editing = !editing;
    }

    private void showPlaylistAdapter() {
        listView.setAdapter(createPlaylistAdapter());
    }

    public void setPlaylistMode(boolean playlistMode) {
        this.playlistMode = playlistMode;
    }

    /**
     * true shows the empty layout; false removes it with GONE, so it takes no space.
     */
    public void setEmptyVisible(boolean visible) {
        if(visible) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The manager and store are created here, because initViews, reached from onCreateView,
     * already queries them through showSongList.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playlistManager = new PlaylistManager();
        playlistStore = new ActionInitializer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root gets no container-based layout parameters.
        rootView = inflater.inflate(R.layout.frag_menu_mymusic, null);
        initViews();
        bindListeners();
        applyTheme();
        return rootView;
    }

    /**
     * A TYPE_LOC_MUSIC_BARS menu message posts a list rebuild to the handler instead of running it
     * inline. A SkinChangeMessage calls onSkinChanged, which is empty here.
     */
    @Override
    public void update(Observable observable, final Object data) {
        super.update(observable, data);
        if(data instanceof MessageMenuObject) {
            MessageMenuObject message = (MessageMenuObject) data;
            if(message.getType() == MessageMenuType.TYPE_LOC_MUSIC_BARS) {
                if(handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showSongList();
                    }
                });
            }
        } else if(data instanceof SkinChangeMessage) {
            onSkinChanged();
        }
    }

    /**
     * The album whose song is added when a row is tapped in adding mode.
     */
    public void setAlbumInfo(AlbumInfo data) {
        albumInfo = data;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onSkinChanged() {
    }
}
