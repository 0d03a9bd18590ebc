/*
 * Lets the user put a release's tracks into one of their Qobuz playlists, or into a new playlist
 * created on the spot. A host sets the release, the track list and an entry mode; then the first
 * onCreateView builds the views, joins the track ids into a comma-separated string and requests
 * the user's playlists, whose result fills the list via the fragment's handler. Tapping a listed
 * playlist adds the tracks to it, while the add button opens a name prompt and then a privacy
 * choice that creates a playlist holding either the whole album or the single track. Every add or
 * create result, success or error, ends on the handler by either closing the pages and opening
 * AllPlayControlActivity or finishing the host activity.
 */
package com.galsaza.view.pagesmsccontent.qobuz.playlist;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.adapter.qobuz.QobuzPlaylistAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.InputDialog;
import com.galsaza.view.dialog.OptionDialog;
import com.galsaza.view.pagesmsccenter.AllPlayControlActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class FragAddPlaylist extends FragQobuzBase {

    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    private ListView listView5 = null;
    private TextView emptyView = null;
    private QobuzPlaylistAdapter playlistAdapter = null;
    /**
     * Built with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment; every network callback here hands its UI work to it.
     */
    private Handler handler18 = new Handler();
    /**
     * Comma-joined track ids built once by buildTrackIds in initViews; addTracksToPlaylist and
     * addSelectedTracks both send this string rather than reading the tracks list.
     */
    StringBuffer trackIds = new StringBuffer();
    private Resources resources = null;
    /**
     * Supplies the default playlist name, plus the album id and title used when more than one
     * track is being added.
     */
    private QobuzNewReleasesItem release = new QobuzNewReleasesItem();
    /**
     * Items are cast to NewReleaseDetailTracks, so every entry must be of that type. When creating
     * a playlist, its size chooses the path: one track sends track ids, more than one sends the
     * album id.
     */
    private List<QobuzBaseItem> tracks = new ArrayList<QobuzBaseItem>();
    /**
     * Replaced by the loaded results and read by position on item click, so it must stay the same
     * list the adapter shows; items are cast to QobuzPlaylistItem.
     */
    private List<QobuzBaseItem> playlists = new ArrayList<QobuzBaseItem>();
    InputDialog inputDialog = null;
    /**
     * Only the value 1, together with AppConfig.returnToPlayView, switches the exit path from
     * finishing the activity to closing the pages.
     */
    private int entryMode;

    /**
     * Opens the new-playlist name prompt, prefilled as "artist - title" from the release; for
     * example, artist "A" and title "B" give "A - B".
     */
    private void applyRefreshMode() {
        inputDialog = new InputDialog(getActivity(), R.style.CustomDialog);
        inputDialog.setTitle(SkinResources.getString("qobuz_New_playlist"));
        inputDialog.setMessage(SkinResources.getString("qobuz_Enter_a_name_for_this_playlist"));
        inputDialog.setInputText(release.artist_name + " - " + release.title);
        inputDialog.setCancelButton(SkinResources.getString("qobuz_Cancel"), ThemeColors.buttonTextColor);
        inputDialog.setConfirmButton(SkinResources.getString("qobuz_Create"), ThemeColors.buttonTextColor);
        inputDialog.setInputVisible(true);
        inputDialog.setListener(new InputDialog.InputDialogListener() {
            @Override
            public void onConfirm(String newPlaylistName) {
                inputDialog.dismiss();
                // A blank name just closes the prompt and nothing is created.
                if (StringUtils.isEmpty(newPlaylistName)) {
                    return;
                }

                // The name is carried into the privacy dialog, where the actual create request is
                // made.
                showPrivacyDialog(newPlaylistName);
            }

            @Override
            public void onCancel() {
                inputDialog.dismiss();
            }
        });
        inputDialog.setTextListener(new InputDialog.InputDialogTextListener() {
            @Override
            public void onTextChanged(CharSequence s, Button callerButton) {
            }
        });
        inputDialog.show();
    }

    /**
     * Opens AllPlayControlActivity with a slide-up entry animation over the current
     * MusicContentPagersActivity; the null check skips this once the fragment is detached.
     */
    private void showLogoutDialog() {
        {
            if (getActivity() != null) {
                MusicContentPagersActivity act = (MusicContentPagersActivity) getActivity();
                Intent intent = new Intent(act, AllPlayControlActivity.class);
                act.startActivity(intent);
                act.overridePendingTransition(R.anim.dlg_bottom_in, 0);
            }
        }
    }

    /**
     * Shows either the custom loading dialog or the app-wide progress dialog, chosen by
     * AppConfig.useCustomDialog. onPlaylistsLoaded must close it using the same flag.
     */
    private void requestPlaylists() {
        if (AppConfig.useCustomDialog) {
            {
                dialogItem.cxt = this.getActivity();
                dialogItem.message = SkinResources.getString("");
                dialogItem.visible = true;
                dialogItem.bNavigationBackClick = true;
                dialogItem.bAutoDefineDialog = true;
                showProgressDialog(dialogItem);
            }
        } else {
            WAApplication.appInstance.showLoading(this.getActivity(), true, SkinResources.getString("qobuz_Please_wait"));
        }

        // Hidden before the request so a previous "No Results" state does not show while loading;
        // the error callback makes it visible again.
        emptyView.setVisibility(View.GONE);
        // The result arrives through playlistCallback, whose UI work ends up posted to handler18.
        QobuzApi.getUserPlaylists(true, playlistCallback);
    }

    @Override
    public void initViews() {
        resources = WAApplication.appInstance.getResources();
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        listView5 = (ListView) rootView.findViewById(R.id.vlist);
        emptyView = (TextView) rootView.findViewById(R.id.vempty);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        emptyView.setText(SkinResources.getString("qobuz_No_Results"));
        titleView.setText(SkinResources.getString("tidal_Add_to_Playlist").trim());
        initPageView(rootView);
        moreButton.setVisibility(View.VISIBLE);
        Drawable addicon = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_mymusic_edit_add);
        addicon = SkinResources.wrapDrawable(addicon);
        ColorStateList bts = SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected);
        // The icon and text colours are applied only when both the wrapped drawable and the colour
        // list were created; otherwise the button keeps its layout look.
        if (bts != null && addicon != null) {
            moreButton.setTextColor(bts);
            addicon = SkinResources.tintDrawable(addicon, bts);
            moreButton.setBackground(addicon);
        }
        // The adapter exists before bindListeners registers its click listener and before the
        // playlist request, which onPlaylistsLoaded relies on.
        playlistAdapter = new QobuzPlaylistAdapter(this.getActivity(), this);
        // Because this runs only here, setTracks must be called before the view is first created;
        // tracks set later do not change trackIds.
        buildTrackIds();
        requestPlaylists();
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyRefreshMode();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With returnToPlayView and entry mode 1, an empty back stack closes the pages
                // instead of finishing; a non-empty back stack, or any other mode, finishes the
                // activity.
                if (AppConfig.returnToPlayView && entryMode == 1) {
                    if (FragAddPlaylist.this.getActivity().getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                        ((MusicContentPagersActivity) FragAddPlaylist.this.getActivity()).closePages(true);
                        return;
                    }
                }

                FragAddPlaylist.this.getActivity().finish();
            }
        });


        playlistAdapter.setOnItemClickListener(new QobuzPlaylistAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {

                // With no tracks set, a tap does nothing.
                if (tracks != null && tracks.size() > 0) {
                    String playlistId = ((QobuzPlaylistItem) playlists.get(position)).id;
                    String message = "";
                    // The toast names the release when there are several tracks, for example "B
                    // added to Mix", or the single track's title when there is one.
                    if (tracks.size() > 1) {
                        message = release.title + " " + SkinResources.getString("qobuz_added_to") + " " + ((QobuzPlaylistItem) playlists.get(position)).name;
                    } else {
                        message = ((NewReleaseDetailTracks) tracks.get(0)).title + " " + SkinResources.getString("qobuz_added_to") + " " + ((QobuzPlaylistItem) playlists.get(position)).name;
                    }

                    // Adds every id in trackIds to the chosen existing playlist, whether there is
                    // one track or many.
                    addSelectedTracks(playlistId, message);

                }


            }

        });
    }

    @Override
    public void initData() {
        // No further loading is needed here because the playlist request already started in
        // initViews.
        doNothing();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated and wired only once. When the fragment's view is recreated, the
        // cached rootView is returned without running initViews, bindListeners or initData again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qobuz_addplaylist, null);
            initViews();
            bindListeners();
            initData();
        }
        return rootView;
    }

    private void doNothing() {
    }

    /**
     * Created with the instance, so it exists before requestPlaylists uses it. onError hides the
     * loader via the handler and shows the empty view; onSuccess passes the list to
     * onPlaylistsLoaded, which does its own posting.
     */
    QobuzApi.LoadCallback playlistCallback = new QobuzApi.LoadCallback() {
        @Override
        public void onError(Throwable t, int errorCode) {
            handler18.post(new Runnable() {
                @Override
                public void run() {
                    // Closes whichever loader requestPlaylists opened, chosen by the same flag.
                    if (AppConfig.useCustomDialog) {
                        hideLoading();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                    emptyView.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onSuccess(List<QobuzBaseItem> results) {
            onPlaylistsLoaded(results);
        }
    };

    /**
     * Offers three privacy options, each creating a new playlist named playListName and reporting
     * with a toast message built the same way as on a list tap. The isPublic and isCollaborative
     * pairs are Private (0, 0), Public (1, 0) and Collaborative (0, 1).
     */
    private void showPrivacyDialog(String playListName) {

        int color = resources.getColor(R.color.color_44a1dc);
        OptionDialog dialog = new OptionDialog(getActivity());
        dialog.initView();
        dialog.setShowCancel(true);
        dialog.setCancelTextColor(color);
        dialog.setShowTitle(true);
        dialog.setTitleText("");
        dialog.setCancelText(SkinResources.getString("qobuz_Cancel"));
        dialog.addOption(SkinResources.getString("qobuz_Private"), resources.getColor(R.color.color_44a1dc), new OptionDialog.OptionDialogListener() {

            @Override
            public void onOptionClick(int callerID) {
                if (tracks != null && tracks.size() > 0) {
                    String message = "";
                    if (tracks.size() > 1) {
                        message = release.title + " " + SkinResources.getString("qobuz_added_to") + " " + playListName;
                        // More than one track creates the playlist from the release's album id
                        // instead of from the track ids.
                        addAlbumToPlaylist(release.id, playListName, 0, 0, message);
                    } else {
                        message = ((NewReleaseDetailTracks) tracks.get(0)).title + " " + SkinResources.getString("qobuz_added_to") + " " + playListName;
                        // A single track creates the playlist from trackIds, which then holds at
                        // most that one id.
                        addTracksToPlaylist(trackIds.toString(), playListName, 0, 0, message);
                    }

                }
            }

        });

        dialog.addOption(SkinResources.getString("qobuz_Public"), resources.getColor(R.color.color_44a1dc), new OptionDialog.OptionDialogListener() {

            @Override
            public void onOptionClick(int callerID) {
                if (tracks != null && tracks.size() > 0) {
                    String message = "";
                    if (tracks.size() > 1) {
                        message = release.title + " " + SkinResources.getString("qobuz_added_to") + " " + playListName;
                        addAlbumToPlaylist(release.id, playListName, 1, 0, message);
                    } else {
                        message = ((NewReleaseDetailTracks) tracks.get(0)).title + " " + SkinResources.getString("qobuz_added_to") + " " + playListName;
                        addTracksToPlaylist(trackIds.toString(), playListName, 1, 0, message);
                    }
                }
            }

        });

        dialog.addOption(SkinResources.getString("qobuz_Collaborative"), resources.getColor(R.color.color_44a1dc), new OptionDialog.OptionDialogListener() {

            @Override
            public void onOptionClick(int callerID) {
                if (tracks != null && tracks.size() > 0) {
                    String message = "";
                    if (tracks.size() > 1) {
                        message = release.title + " " + SkinResources.getString("qobuz_added_to") + " " + playListName;
                        addAlbumToPlaylist(release.id, playListName, 0, 1, message);
                    } else {
                        message = ((NewReleaseDetailTracks) tracks.get(0)).title + " " + SkinResources.getString("qobuz_added_to") + " " + playListName;
                        addTracksToPlaylist(trackIds.toString(), playListName, 0, 1, message);
                    }
                }
            }

        });

        // Cancelling here finishes the whole host activity, unlike cancelling the name prompt,
        // which only closes that prompt.
        dialog.setCancelListener(new OptionDialog.OptionDialogCancelListener() {

            @Override
            public void onCancel() {
                FragAddPlaylist.this.getActivity().finish();
            }

        });

        dialog.showDialog();
    }

    /**
     * Joins non-empty track ids with commas; for example, ids "11", "", "12" give "11,12". An
     * empty or null list leaves trackIds unchanged, and it starts out empty.
     */
    private void buildTrackIds() {
        if (tracks != null && tracks.size() > 0) {
            trackIds = new StringBuffer();
            for (int i = 0; i < tracks.size(); i++) {
                NewReleaseDetailTracks track = (NewReleaseDetailTracks) tracks.get(i);
                // Empty ids are skipped and a comma is added only between kept ids, so the string
                // has no leading, trailing or doubled commas.
                if (!StringUtils.isEmpty(track.id)) {
                    if (trackIds.length() > 0) {
                        trackIds.append(",");
                    }
                    trackIds.append(track.id);
                }
            }
        }
    }

    /**
     * Read when the back button is tapped and when an add request finishes, so setting it any time
     * before those takes effect.
     */
    public void setEntryMode(int mode) {
        entryMode = mode;
    }

    /**
     * Creates a playlist from a comma-separated id string with an empty description. Both outcomes
     * run via handler18; success shows the message first, and both then leave the page the same
     * way.
     */
    private void addTracksToPlaylist(String tracks, String playListName, int isPublic, int isCollaborative, final String message) {

        QobuzApi.createPlaylistWithTracks(playListName, "", isPublic, isCollaborative, tracks, new QobuzApi.LoadCallback() {
            @Override
            public void onError(Throwable t, int errorCode) {
                handler18.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the fragment has been detached by the time the result arrives,
                        // nothing is shown or closed.
                        if (FragAddPlaylist.this.getActivity() == null) return;
                        // Closes the pages and then opens AllPlayControlActivity from the same
                        // activity that closePages was called on.
                        if (AppConfig.returnToPlayView && entryMode == 1) {
                            ((MusicContentPagersActivity) FragAddPlaylist.this.getActivity()).closePages(true);
                            showLogoutDialog();
                        } else {
                            FragAddPlaylist.this.getActivity().finish();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(List<QobuzBaseItem> results) {
                handler18.post(new Runnable() {
                    @Override
                    public void run() {
                        if (FragAddPlaylist.this.getActivity() == null) return;
                        WAApplication.appInstance.showToast(FragAddPlaylist.this.getActivity(), true, message);
                        if (AppConfig.returnToPlayView && entryMode == 1) {
                            ((MusicContentPagersActivity) FragAddPlaylist.this.getActivity()).closePages(true);
                            showLogoutDialog();
                        } else {
                            FragAddPlaylist.this.getActivity().finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on whatever thread the callback uses; the early returns close the loader without
     * touching the list, and otherwise all view work is posted to handler18.
     */
    private void onPlaylistsLoaded(final List<QobuzBaseItem> results) {
        if (playlistAdapter == null) {
            if (AppConfig.useCustomDialog) {
                hideLoading();
            } else {
                WAApplication.appInstance.showLoading(this.getActivity(), false, null);
            }
            return;
        }

        if (null == handler18) {
            if (AppConfig.useCustomDialog) {
                hideLoading();
            } else {
                WAApplication.appInstance.showLoading(this.getActivity(), false, null);
            }
            return;
        }

        handler18.post(new Runnable() {
            @Override
            public void run() {
                // Kept in step with the adapter data so a tapped position maps to the same
                // playlist.
                playlists = results;

                if (AppConfig.useCustomDialog) {
                    hideLoading();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }

                playlistAdapter.setData(results);
                playlistAdapter.notifyDataSetChanged();
                // The adapter is attached to the list only here, after a successful load, so the
                // list stays empty until then.
                listView5.setAdapter(playlistAdapter);
            }
        });
    }

    /**
     * Read when the name prompt opens and when messages and album requests are built, not at view
     * creation, so a later call still takes effect.
     */
    public void setRelease(QobuzNewReleasesItem release) {
        this.release = release;
    }

    /**
     * Read at view creation by buildTrackIds, and later for the size checks and toast titles;
     * replacing it after the view exists leaves trackIds built from the earlier list.
     */
    public void setTracks(List<QobuzBaseItem> tracks) {
        this.tracks = tracks;
    }

    /**
     * Follows the same flow as addTracksToPlaylist, except the new playlist is filled from the
     * album id.
     */
    private void addAlbumToPlaylist(String albumId, String playListName, int isPublic, int isCollaborative, final String message) {

        QobuzApi.createPlaylistWithAlbum(playListName, "", isPublic, isCollaborative, albumId, new QobuzApi.LoadCallback() {
            @Override
            public void onError(Throwable t, int errorCode) {
                handler18.post(new Runnable() {
                    @Override
                    public void run() {
                        if (FragAddPlaylist.this.getActivity() == null) return;
                        if (AppConfig.returnToPlayView && entryMode == 1) {
                            ((MusicContentPagersActivity) FragAddPlaylist.this.getActivity()).closePages(true);
                            showLogoutDialog();
                        } else {
                            FragAddPlaylist.this.getActivity().finish();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(List<QobuzBaseItem> results) {
                handler18.post(new Runnable() {
                    @Override
                    public void run() {
                        if (FragAddPlaylist.this.getActivity() == null) return;
                        WAApplication.appInstance.showToast(FragAddPlaylist.this.getActivity(), true, message);
                        if (AppConfig.returnToPlayView && entryMode == 1) {
                            ((MusicContentPagersActivity) FragAddPlaylist.this.getActivity()).closePages(true);
                            showLogoutDialog();
                        } else {
                            FragAddPlaylist.this.getActivity().finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Adds trackIds to an existing playlist by id; the outer check means an empty track list sends
     * nothing and the page stays open.
     */
    private void addSelectedTracks(String playlistId, final String message) {
        if (tracks != null && tracks.size() > 0) {
            QobuzApi.addTracksToPlaylist(playlistId, trackIds.toString(), new QobuzApi.LoadCallback() {
                @Override
                public void onError(Throwable t, int errorCode) {
                    handler18.post(new Runnable() {
                        @Override
                        public void run() {
                            if (FragAddPlaylist.this.getActivity() != null) {
                                if (AppConfig.returnToPlayView && entryMode == 1) {
                                    ((MusicContentPagersActivity) FragAddPlaylist.this.getActivity()).closePages(true);
                                    showLogoutDialog();
                                } else {
                                    FragAddPlaylist.this.getActivity().finish();
                                }
                            }
                        }
                    });

                }

                @Override
                public void onSuccess(List<QobuzBaseItem> playlists) {
                    // Unlike the other callbacks, this one checks the handler and returns early,
                    // so no toast or exit happens if it is missing.
                    if (handler18 == null) return;
                    handler18.post(new Runnable() {
                        @Override
                        public void run() {
                            if (FragAddPlaylist.this.getActivity() != null) {
                                WAApplication.appInstance.showToast(FragAddPlaylist.this.getActivity(), true, message);
                                if (AppConfig.returnToPlayView && entryMode == 1) {
                                    ((MusicContentPagersActivity) FragAddPlaylist.this.getActivity()).closePages(true);
                                    showLogoutDialog();
                                } else {
                                    FragAddPlaylist.this.getActivity().finish();
                                }

                            }
                        }
                    });
                }
            });
        }
    }
}
