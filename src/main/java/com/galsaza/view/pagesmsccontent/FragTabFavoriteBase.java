package com.galsaza.view.pagesmsccontent;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlayService;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMyLocalFolder;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;
import com.zalsabex.SkinResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teleal.cling.c.a.a.n;
import org.teleal.cling.c.a.a.x.b_2;
import org.teleal.cling.support.playqueue.callback.model.a;

/**
 * Base of the track-list pages (favourites, presets): an empty state, the options a row's more
 * button offers for its track (preset it, add it to a playlist), and the preset mode that puts a
 * list into a speaker preset slot (doPresetAlbums, which the preset helper provides).
 */
public abstract class FragTabFavoriteBase extends FragTabBackBase {

    /** The options a row's more button offers, by their shown names. */
    public static class OptionsDialog {
        public final List<String> options = new ArrayList<>();
        /** The option a page that already holds the tracks takes away: adding to a playlist. */
        public final String removableOption = SkinResources.getString("content_Add_to_playlist");
        List<AlbumInfo> albums;
        int position;
        AlertDialog shown;

        public boolean isShowing() {
            return shown != null && shown.isShowing();
        }

        public void dismiss() {
            if (isShowing()) shown.dismiss();
        }
    }

    protected final OptionsDialog optionsDialog = new OptionsDialog();
    private final String presetOption = SkinResources.getString("content_Preset");
    private boolean optionsEnabled;
    private boolean presetOptionEnabled = true;
    private boolean playlistOptionEnabled = true;

    /** Lays the page out for the app's configuration. */
    public void applyConfigLayout() {
    }

    /** Recolours the page after the skin changed. */
    public void onSkinChanged() {
    }

    protected void setEmptyVisible(View parent, boolean isShow) {
        if (parent == null) return;
        View empty = parent.findViewById(R.id.emtpy_layout);
        if (empty != null) empty.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    protected void setEmptyText(View parent, String text) {
        if (parent == null) return;
        View label = parent.findViewById(R.id.emtpy_textview);
        if (label instanceof TextView) ((TextView) label).setText(text);
    }

    /** The header's back button closes the page. */
    protected void bindBackButton(Button back) {
        if (back != null) back.setOnClickListener(v -> onBack());
    }

    /** The tracks, and the one of them, that the options act on. */
    protected void setOptionAlbums(List<AlbumInfo> albums, int position) {
        optionsDialog.albums = albums;
        optionsDialog.position = position;
    }

    protected void setOptionsEnabled(boolean enabled) {
        optionsEnabled = enabled;
    }

    protected void setPresetOptionEnabled(boolean enabled) {
        presetOptionEnabled = enabled;
    }

    protected void setPlaylistOptionEnabled(boolean enabled) {
        playlistOptionEnabled = enabled;
    }

    /** Lists the options enabled for the track now chosen. */
    protected void initOptions() {
        optionsDialog.options.clear();
        if (presetOptionEnabled) optionsDialog.options.add(presetOption);
        if (playlistOptionEnabled) optionsDialog.options.add(optionsDialog.removableOption);
    }

    /** Shows the options for the chosen track: preset it, or add it to one of My Playlists. */
    protected void showOptions(View anchor) {
        if (!optionsEnabled || getActivity() == null || optionsDialog.options.isEmpty()) return;
        final String[] names = optionsDialog.options.toArray(new String[0]);
        optionsDialog.shown = new AlertDialog.Builder(getActivity())
                .setItems(names, (d, which) -> {
                    if (names[which].equals(presetOption)) presetChosenTrack();
                    else if (names[which].equals(optionsDialog.removableOption)) addChosenTrackToPlaylist();
                })
                .show();
    }

    /** Opens My Playlists in add mode: the playlist tapped there gets the chosen track. */
    private void addChosenTrackToPlaylist() {
        List<AlbumInfo> albums = optionsDialog.albums;
        if (albums == null || optionsDialog.position < 0 || optionsDialog.position >= albums.size()) return;
        FragTabMyLocalFolder playListFragment = new FragTabMyLocalFolder();
        playListFragment.setAddingSong(true);
        playListFragment.setAlbumInfo(albums.get(optionsDialog.position));
        playListFragment.setShowBack(true);
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, playListFragment, true);
        FragmentNavigator.hideFragment(getActivity(), this);
    }

    private void presetChosenTrack() {
        List<AlbumInfo> albums = optionsDialog.albums;
        if (albums == null || optionsDialog.position < 0 || optionsDialog.position >= albums.size()) return;
        AlbumInfo track = albums.get(optionsDialog.position);
        PresetModeItem item = new PresetModeItem();
        item.activity = getActivity();
        item.parent = rootView;
        item.title = track.title;
        item.searchUrl = "";
        item.strImgUrl = track.albumArtURI;
        List<AlbumInfo> one = new ArrayList<>();
        one.add(track);
        item.albumlist = one;
        item.queueName = track.title;
        item.sourceType = track.sourceType;
        showPresetMode(item);
    }

    /** After the page started playback: its options for a track are done with. */
    protected void onPlayStarted() {
        optionsDialog.dismiss();
    }

    /** Puts the item's tracks into a speaker preset slot the user picks. */
    protected void showPresetMode(PresetModeItem item) {
        doPresetAlbums(item);
    }

    /** The preset helper (PubPresetFuc) picks the slot and writes it. */
    public void doPresetAlbums(PresetModeItem item) {
        new PubPresetFuc().doPresetAlbums(item);
    }

    /** As doPresetAlbums, saving the slots without keeping a copy of the tracks on the speaker. */
    public void doPresetAlbumsNoBackup(PresetModeItem item) {
        new PubPresetFuc().doPresetAlbumsNoBackup(item);
    }

    /** Puts a radio station (its URL and metadata) into a speaker preset slot the user picks. */
    public void doPresetRadios(PresetModeItem item) {
        new PubPresetFuc().doPresetRadios(item);
    }

    /** Shows the loading indicator while a preset is being saved. */
    public void presetKeyLoadingPreparing() {
        WAApplication.appInstance.showLoading(getHostActivity(), 10000L, null);
    }

    /**
     * Keeps a copy of the tracks on the speaker under the queue's name, then saves the preset
     * slots, the one at slot (1-based) now naming that queue.
     */
    protected void presetMusics(a queue, List albumlist, final List<b_2> presets, final int slot, final ServiceCallback callback) {
        DeviceService service = WAApplication.appInstance.getPlayController();
        if (service == null) {
            callback.onFailure(new IllegalStateException("no speaker"));
            return;
        }
        String context = n.build(queue.a, queue.b, queue.c, queue.m, 1, queue.p, n.tracks(albumlist));
        service.makeBackupQueue(context, new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                PlayService.savePresets(presets, slot, callback);
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onFailure(throwable);
            }
        });
    }

    /** Saves the preset slots; the one at slot (1-based) carries the station's own URL. */
    protected void presetKeyMapping(a queue, List<b_2> presets, int slot, ServiceCallback callback) {
        PlayService.savePresets(presets, slot, callback);
    }
}
