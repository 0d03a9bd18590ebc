/*
 * Builds, in code, the vertical header of a Spotify detail page and lets the host attach listeners
 * to its buttons. The constructor lays out the cover, the name, the artist when there is one, a
 * row of play, sort and more buttons, and a like label. It then asks SpotifyApiManager whether the
 * entry is saved; the answer is posted back to the view before setLiked updates the label.
 * likeOrUnlike flips the saved state through the same manager and changes the label only after the
 * call succeeds.
 */
package com.zentalia.lpmsspotifyui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lpms.spotify.SpotifyApiManager;
import com.lpms.spotify.callback.SpotifyRequestCallback;
import com.musicsdk.config.MusicConfig;
import com.utils.glide.GlideMgtUtil;
import com.zalsabex.SkinResources;
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem;

/**
 * The head of a Spotify detail page: the entry's cover, name and artist, and its buttons: play,
 * sort and more, and whether the entry is in the account's library (read when the header is made,
 * toggled by likeOrUnlike).
 */
public class SpotifyDetailHeaderView extends LinearLayout {
    private final SpotifyPlayItem item;
    private final Button play;
    private final Button sort;
    private final Button more;
    /** shows whether the entry is in the account's library */
    private final TextView like;
    private boolean liked;

    public SpotifyDetailHeaderView(SpotifyPlayItem item, Fragment host) {
        // Falls back to MusicConfig.context when the fragment is not attached to an activity.
        super(host.getActivity() != null ? host.getActivity() : MusicConfig.context);
        this.item = item;
        Context context = getContext();
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ImageView cover = new ImageView(context);
        // Converts 160 dp to pixels: at density 2.0 the cover is 320 by 320 px.
        int size = (int) (160 * getResources().getDisplayMetrics().density);
        addView(cover, new LayoutParams(size, size));
        // With a null or empty image address no load is started, and the ImageView stays blank.
        if (item.getTrackImage() != null && !item.getTrackImage().isEmpty()) {
            GlideMgtUtil.loadStringRes(context, cover, item.getTrackImage(), GlideMgtUtil.defConfig, null);
        }
        TextView name = new TextView(context);
        name.setText(item.getTrackName());
        name.setTextSize(18);
        addView(name);
        if (item.getTrackArtist() != null) {
            TextView artist = new TextView(context);
            artist.setText(item.getTrackArtist());
            addView(artist);
        }
        LinearLayout buttons = new LinearLayout(context);
        play = button(buttons, SkinResources.getString("Play"));
        sort = button(buttons, SkinResources.getString("Sort"));
        more = button(buttons, "...");
        addView(buttons);
        like = new TextView(context);
        addView(like);
        // The saved state is read asynchronously; until the answer arrives, liked is false and the
        // label is empty.
        SpotifyApiManager.isSaved(item, new SpotifyRequestCallback() {
            @Override
            public void onSuccess(String response) {
                // post runs the update on the view's thread, because the callback may arrive
                // elsewhere; any response containing the text true counts as saved.
                post(() -> setLiked(response != null && response.contains("true")));
            }

            // On error the label stays empty and liked keeps its value.
            @Override
            public void onError(Exception e) {
            }
        });
    }

    private Button button(LinearLayout row, String text) {
        Button b = new Button(getContext());
        b.setText(text);
        row.addView(b);
        return b;
    }

    /**
     * Keeps the field and the label in step; likeOrUnlike reads the field to choose the next
     * request.
     */
    private void setLiked(boolean liked) {
        this.liked = liked;
        like.setText(liked ? SkinResources.getString("Liked") : "");
    }

    public void setOnPlayClickListener(View.OnClickListener listener) {
        play.setOnClickListener(listener);
    }

    public void setOnSortClickListener(View.OnClickListener listener) {
        sort.setOnClickListener(listener);
    }

    /** The more button (a page whose entry has no menu toggles like with it). */
    public void setOnMoreClickListener(View.OnClickListener listener) {
        more.setOnClickListener(listener);
    }

    public void setSortEnable(boolean enabled) {
        sort.setEnabled(enabled);
    }

    public void setPlayEnable(boolean enabled) {
        play.setEnabled(enabled);
    }

    /** Puts the entry into the account's library, or takes it out when it is there. */
    public void likeOrUnlike() {
        // The target state is captured before the request, so a later success sets exactly that
        // value; on error nothing changes, and a second tap before the answer sends the same
        // request again.
        final boolean wanted = !liked;
        SpotifyApiManager.setSaved(item, wanted, new SpotifyRequestCallback() {
            @Override
            public void onSuccess(String response) {
                post(() -> setLiked(wanted));
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }
}
