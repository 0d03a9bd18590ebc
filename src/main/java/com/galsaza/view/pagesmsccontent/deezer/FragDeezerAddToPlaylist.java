/*
 * Lets the user choose which Deezer playlist a track goes into, or create a new one, and sends
 * that choice as a URL request through DeezerApi.fetchEntry. The host passes in the target entry
 * with setPlaylist and the caller context with setSourceType before the fragment resumes. onResume
 * then loads that entry, and handlePlaylistLoaded fills the list from the tracks of its first
 * action and stores the loaded entry as the playlist. Tapping a row either asks the server for a
 * creation form, which opens a name dialog, or adds the track directly; a confirmed name also goes
 * through AddToPlaylistCallback, which shows the server message and leaves the screen. Each of the
 * three callbacks re-sends its request up to three times after errors, then calls loginAndRun.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerApi;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.deezer.AdapterCallbacks;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.InputDialog;
import com.galsaza.view.pagesmsccenter.AllPlayControlActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.AppConfig;
import config.ThemeColors;

import java.net.URLEncoder;
import java.util.List;

public class FragDeezerAddToPlaylist extends FragDeezerBase {
    private Button backButton;

    private Button moreButton;
    private TextView titleView;
    View headerView;

    /**
     * A value of 1 together with AppConfig.useMusicPager makes back and a finished add reveal the
     * music pager instead of popping the fragment stack.
     */
    private int sourceType;

    /**
     * Starts as the entry given to setPlaylist and is replaced by the loaded entry once it has
     * rows, so later request URLs are built from the loaded entry's url.
     */
    private DeezerEntry playlist = null;

    PlaylistAdapter adapter = null;

    /**
     * Shared by the back and more buttons, telling them apart by view identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                // In pager mode the pager is shown over this fragment instead of navigating back,
                // and the cast assumes the host is a MusicContentPagersActivity.
                if (AppConfig.useMusicPager && sourceType == 1) {
                    MusicContentPagersActivity activity = (MusicContentPagersActivity) getActivity();
                    activity.setPagerVisible(true);
                } else
                    FragmentNavigator.goBack(FragDeezerAddToPlaylist.this.getActivity());
            } else if (v == moreButton) {
                // Although initViews hides the more button, it stays wired to open a new search
                // fragment on the back stack.
                FragDeezerSearch fragDeezerSearch = new FragDeezerSearch();
                replaceFragment(FragDeezerAddToPlaylist.this.getActivity(), R.id.vfrag, fragDeezerSearch, true);
            }
        }

    };

    /**
     * Opens the full play control screen sliding in from the bottom; the null check skips this
     * once the fragment is detached.
     */
    private void openPlayControl() {
        if (getActivity() != null) {
            MusicContentPagersActivity parent = (MusicContentPagersActivity) getActivity();
            parent.startActivity(new Intent(parent, AllPlayControlActivity.class));
            parent.overridePendingTransition(R.anim.dlg_bottom_in, 0);
        }
    }

    @Override
    public void initViews() {
        headerView = rootView.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);

        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        titleView.setText(SkinResources.getString("deezer_Add_to_Playlist"));

        backButton = (Button) rootView.findViewById(R.id.vback);

        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);

        // Must run before the list is looked up, since the base page setup works on the same root
        // view.
        initPageView(rootView);

        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        listView.getRefreshableView().setDividerHeight(0);
        // The adapter stays empty until handlePlaylistLoaded supplies rows, so the list shows
        // nothing until then.
        adapter = new PlaylistAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void applyTheme() {
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        adapter.setOnItemClickListener(new AdapterCallbacks.ItemClickListener<DeezerEntry>() {

            @Override
            public void onItemClick(int position, List<DeezerEntry> items) {
                DeezerEntry deezerTrack = items.get(position);
                // A null row entry is ignored so no request is built from it.
                if (deezerTrack == null) {
                    return;
                }

                // Uses the fragment's current playlist field, which by now may be the entry loaded
                // in onResume.
                addTrackToPlaylist(deezerTrack, FragDeezerAddToPlaylist.this.playlist);
            }

        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so setup and listener binding run only
        // once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);

            initViews();
            bindListeners();
            applyTheme();
        }

        return rootView;
    }

    /**
     * Created lazily and reused on every resume, which is why its retry counter is reset when it
     * gives up.
     */
    private PlaylistLoadCallback playlistLoadCallback = null;

    @Override
    public void onResume() {
        super.onResume();

        // Without a playlist from setPlaylist nothing is loaded and the list stays empty.
        if (playlist == null) {
            return;
        }

        if (playlistLoadCallback == null) {
            playlistLoadCallback = new PlaylistLoadCallback();
        }

        showLoading(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Loading____"), true, 15000L);
        // The value fetchEntry returns is treated as cached data with true, so an empty return
        // leaves the loading indicator up until the callback brings the network result with false.
        handlePlaylistLoaded(DeezerApi.fetchEntry(playlist.url, playlistLoadCallback), true);
    }

    /**
     * Receives the network answer for the playlist load started in onResume.
     */
    class PlaylistLoadCallback implements DeezerApi.ResultCallback<DeezerEntry> {

        private int retryCount = 0;

        @Override
        public void onSuccess(DeezerEntry result) {
            if (result == null) {
                return;
            }

            // A successful answer clears the error count so later failures again get three
            // retries.
            this.retryCount = 0;
            handlePlaylistLoaded(result, false);
        }

        @Override
        public void onError(Throwable error) {
            this.retryCount = this.retryCount + 1;
            // Counts 1 to 3 re-send the same request; the fourth consecutive error gives up, so
            // there are at most four attempts.
            if (this.retryCount <= 3) {
                DeezerApi.fetchEntry(playlist.url, this);
            } else {
                this.retryCount = 0;
                AppLogger.error("MUZO-UI", "FragDeezerAddToPlaylist中获取insertAction失败超过3次");
                loginAndRun(null);
            }
        }

    }

    /**
     * Builds a name prompt for a new playlist, where entry is the creation form returned by the
     * server and its url is the endpoint that takes the name.
     */
    private void showCreatePlaylistDialog(final DeezerEntry entry) {
        if (entry == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        final InputDialog dialog = new InputDialog(getActivity(), R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setTitle(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Create_New_Playlist"));
        dialog.setMessage(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Please_enter_a_name"));
        dialog.setCancelButton(SkinResources.getString("deezer_Cancel"), ThemeColors.buttonGradientStart);
        dialog.setConfirmButton(SkinResources.getString("deezer_Create"), ThemeColors.buttonGradientStart);
        dialog.setCancelable(false);
        // Hides the keyboard on every dismissal, including dismissals not made by the two buttons.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                hideKeyboard(dialog.editText);
            }
        });
        dialog.setListener(new InputDialog.InputDialogListener() {

            @Override
            public void onConfirm(String text) {
                hideKeyboard(dialog.editText);

                dialog.dismiss();
                // The button is disabled while the field is empty, but text made only of spaces
                // still gets here and is rejected after trimming.
                if (StringUtils.isBlank(text.trim())) {
                    Toast.makeText(getActivity(), SkinResources.getString(WAApplication.appInstance, 0, "deezer_Name_can_t_be_blank"), Toast.LENGTH_SHORT).show();
                    return;
                }

                // For the name "My Mix" URLEncoder gives "My+Mix", so the request goes to
                // entry.url + "?name=My+Mix".
                String url = entry.url + "?name=" + URLEncoder.encode(text).trim();
                DeezerApi.fetchEntry(url, new AddToPlaylistCallback(url));
            }

            @Override
            public void onCancel() {
                hideKeyboard(dialog.editText);
                dialog.dismiss();
            }
        });

        // Keeps the confirm button disabled and grey while the field is empty, and enabled and
        // blue once it holds any character.
        dialog.setTextListener(new InputDialog.InputDialogTextListener() {
            @Override
            public void onTextChanged(CharSequence text, Button positiveButton) {
                if (text.length() <= 0) {
                    positiveButton.setTextColor(WAApplication.appInstance.getResources().getColor(R.color.gray_light));
                    positiveButton.setEnabled(false);
                } else {
                    positiveButton.setTextColor(WAApplication.appInstance.getResources().getColor(R.color.blue_txt_normal));
                    positiveButton.setEnabled(true);
                }
            }
        });

        dialog.show();
    }

    /**
     * Handles the reply to a create-playlist row; a fresh instance is made for each request, so
     * its retry count starts at zero each time.
     */
    class CreatePlaylistCallback implements DeezerApi.ResultCallback<DeezerEntry> {

        private String url = null;

        public CreatePlaylistCallback(String url) {
            this.url = url;
        }

        private int retryCount = 0;

        @Override
        public void onSuccess(DeezerEntry result) {
            if (result == null) {
                return;
            }

            this.retryCount = 0;
            // The returned entry is the creation form whose url the name dialog later extends.
            showCreatePlaylistDialog(result);
        }

        @Override
        public void onError(Throwable error) {
            this.retryCount = this.retryCount + 1;
            if (this.retryCount <= 3) {
                // A blank url means there is nothing to re-send, so the error is dropped without
                // retrying.
                if (!StringUtils.isBlank(url)) {
                    DeezerApi.fetchEntry(url, this);
                }
            } else {
                AppLogger.error("MUZO-UI", "FragDeezerAddToPlaylist中createNewPlaylist失败超过3次");
                loginAndRun(null);
            }
        }

    }

    /**
     * Handles the final add or create request, with a fresh instance per request.
     */
    class AddToPlaylistCallback implements DeezerApi.ResultCallback<DeezerEntry> {

        private String url = null;

        public AddToPlaylistCallback(String url) {
            this.url = url;
        }

        private int retryCount = 0;

        @Override
        public void onSuccess(DeezerEntry result) {
            if (result == null) {
                return;
            }

            this.retryCount = 0;
            // The toast text is whatever message the server put in the result.
            WAApplication.appInstance.showToast(getActivity(), true, result.message);
            // Mirrors the back button: pager mode shows the pager and opens play control,
            // otherwise the fragment is popped.
            if (AppConfig.useMusicPager && sourceType == 1) {
                MusicContentPagersActivity activity = (MusicContentPagersActivity) getActivity();
                if (activity != null) {
                    activity.setPagerVisible(true);
                }
                openPlayControl();
            } else
                FragmentNavigator.goBack(FragDeezerAddToPlaylist.this.getActivity());
        }

        @Override
        public void onError(Throwable error) {
            this.retryCount = this.retryCount + 1;
            if (this.retryCount <= 3) {
                if (!StringUtils.isBlank(url)) {
                    DeezerApi.fetchEntry(url, this);
                }
            } else {
                AppLogger.error("MUZO-UI", "FragDeezerAddToPlaylist中AddToPlaylistList失败超过3次");
                loginAndRun(null);
            }
        }

    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * A null entry is ignored, keeping any playlist set before.
     */
    public void setPlaylist(DeezerEntry entry) {
        if (entry == null) {
            return;
        }

        this.playlist = entry;
    }

    /**
     * Both branches build the same URL from the playlist url and the row title; only the callback
     * differs.
     */
    private void addTrackToPlaylist(DeezerEntry track, DeezerEntry playlist) {
        if (track == null || playlist == null) {
            return;
        }

        // A title such as "New Playlist" lowercases to "new playlist" and contains "new", so it
        // takes the create path, which first fetches a name form.
        if (track.title.toLowerCase().contains("new")) {
            String url = playlist.url + "?p=" + track.title;
            DeezerApi.fetchEntry(url, new CreatePlaylistCallback(url));
        } else {
            String url = playlist.url + "?p=" + track.title;
            DeezerApi.fetchEntry(url, new AddToPlaylistCallback(url));
        }
    }

    /**
     * Holds the rows from the loaded playlist; clicks are passed to the listener with the whole
     * list rather than through getItem, which returns null.
     */
    class PlaylistAdapter extends AdapterCallbacks {

        private List<DeezerEntry> tracks = null;

        public void setTracks(List<DeezerEntry> tracks) {
            this.tracks = tracks;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tracks == null ? 0 : tracks.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextView titleText = null;
            // The row's title view is stored as the tag so recycled rows skip the lookup.
            if (convertView == null) {
                convertView = LayoutInflater.from(FragDeezerAddToPlaylist.this.getActivity()).inflate(R.layout.add_to_playlist_item, null);
                titleText = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(titleText);
            } else {
                titleText = (TextView) convertView.getTag();
            }

            // Only the first row is centred horizontally; every other row is only centred
            // vertically.
            if (position == 0) {
                titleText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            } else {
                titleText.setGravity(Gravity.CENTER_VERTICAL);
            }
            // Rows show each entry's name, while addTrackToPlaylist decides and builds its URL
            // from the title.
            titleText.setText(tracks.get(position).name);
            titleText.setTextColor(ThemeColors.titleColor);
            // A new listener is set on each bind so the click reports the row's current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, tracks);
                    }
                }
            });
            convertView.setBackgroundResource(R.drawable.select_playing_item_bg);
            return convertView;
        }
    }

    /**
     * Needs the fragment to be attached, since it reads the input service from the activity.
     */
    protected void hideKeyboard(EditText et) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    /**
     * Called once with the value fetchEntry returns and again with the callback result, so the
     * list may be filled twice.
     */
    private void handlePlaylistLoaded(DeezerEntry entry, boolean isFromCache) {
        if (entry == null || entry.actions == null || entry.actions.size() == 0) {
            // Only a network result hides the loading indicator when empty, so an empty cached
            // value keeps it showing while the request is still pending.
            if (!isFromCache) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
            return;
        }

        WAApplication.appInstance.showLoading(getActivity(), false, null);
        // Only the first action is read; its tracks become the list rows.
        DeezerEntry playlistEntry = entry.actions.get(0);
        // An entry whose first action has no rows leaves both the list and the stored playlist
        // unchanged.
        if (playlistEntry.tracks != null && playlistEntry.tracks.items.size() != 0) {
            this.playlist = entry;
            adapter.setTracks(playlistEntry.tracks.items);
        }
    }
}
