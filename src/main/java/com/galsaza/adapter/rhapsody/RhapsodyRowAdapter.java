/*
 * Backs every Napster list with one row layout. getView fills the picture, name, second line and
 * more button from whatever item sits at the position, and the static helpers title, subtitle and
 * art pick those values by the item's runtime type. Subclasses change behaviour only through the
 * hooks showTitle, showSubtitle, hasMore and onMore, or by wrapping getView. The setters for data,
 * alarm mode, edit mode and row limit each call notifyDataSetChanged, so the list redraws.
 */
package com.galsaza.adapter.rhapsody;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.R;
import com.galsaza.model.rhapsody.FeaturedItem;
import com.galsaza.model.rhapsody.Genre;
import com.galsaza.model.rhapsody.Playlist;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyMusicItem;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.model.rhapsody.Station;
import com.utils.glide.GlideMgtUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of Napster items (tracks, albums, artists, posts, playlists, stations, genres) on a page:
 * picture, name, and the artist or description under it; rows that have options show a more
 * button, which hands the row to onMore.
 */
public abstract class RhapsodyRowAdapter<T> extends BaseAdapter {
    /**
     * String.format fills this with an album id; it serves albums and tracks that carry an album.
     */
    private static final String ALBUM_ART = "https://api.napster.com/imageserver/v2/albums/%s/images/500x500.png";
    private static final String ARTIST_ART = "https://api.napster.com/imageserver/v2/artists/%s/images/500x500.png";

    protected final Fragment fragment;
    /**
     * Holds the caller's list itself rather than a copy, so later changes to that list appear
     * after the next redraw.
     */
    protected List<T> items = new ArrayList<>();
    /** in alarm picking the rows have no options */
    protected boolean alarmMode;
    protected boolean editMode;
    /** at most this many rows (0: all) */
    protected int maxCount;

    protected RhapsodyRowAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setData(List<T> list) {
        // Null becomes an empty list, so getCount returns 0 rather than throwing.
        items = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return items;
    }

    public void setAlarmMode(boolean alarmMode) {
        this.alarmMode = alarmMode;
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A positive limit caps the count: a limit of 5 gives 5 rows with 12 items and 3 rows with
        // 3 items; 0 or a negative value shows all items.
        return maxCount > 0 ? Math.min(maxCount, items.size()) : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Whether the row offers its options (the more button). */
    protected boolean hasMore() {
        return false;
    }

    /** The more button of a row was tapped. */
    protected void onMore(int position) {
    }

    protected boolean showTitle() {
        return true;
    }

    protected boolean showSubtitle() {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled field by field below, including visibility and the more
        // button's handler, so nothing from its previous item remains.
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.rhapsody_row, parent, false);
        Object item = items.get(position);
        TextView title = (TextView) row.findViewById(R.id.rhapsody_row_title);
        title.setText(title(item));
        title.setVisibility(showTitle() ? View.VISIBLE : View.GONE);
        TextView subtitle = (TextView) row.findViewById(R.id.rhapsody_row_subtitle);
        subtitle.setText(subtitle(item));
        // The line is hidden when the subclass turns it off, or when the item has no second line,
        // as with an artist or a playlist.
        subtitle.setVisibility(showSubtitle() && subtitle(item).length() > 0 ? View.VISIBLE : View.GONE);
        ImageView cover = (ImageView) row.findViewById(R.id.rhapsody_row_cover);
        String art = art(item);
        // An empty art string comes from types without a picture or from a track without an album,
        // and falls back to the bundled artwork.
        if (art.isEmpty()) {
            cover.setImageResource(R.drawable.defaultrahpsodyartwork_002);
        } else {
            GlideMgtUtil.loadStringRes(parent.getContext(), cover, art, GlideMgtUtil.defConfig, null);
        }
        View more = row.findViewById(R.id.rhapsody_row_more);
        // Alarm mode always hides the button, whatever hasMore returns.
        more.setVisibility(hasMore() && !alarmMode ? View.VISIBLE : View.GONE);
        // The handler is bound on each draw, so the captured position matches the item now in this
        // row.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMore(position);
            }
        });
        return row;
    }

    /**
     * Items of other types, such as the String titles used by menu adapters, fall back to
     * String.valueOf, which returns the string itself.
     */
    static String title(Object item) {
        if (item instanceof RhapsodyTrack) return ((RhapsodyTrack) item).name;
        if (item instanceof RhapsodyAlbum) return ((RhapsodyAlbum) item).name;
        if (item instanceof RhapsodyArtist) return ((RhapsodyArtist) item).name;
        if (item instanceof Playlist) return ((Playlist) item).name;
        if (item instanceof Station) return ((Station) item).name;
        if (item instanceof Genre) return ((Genre) item).name;
        if (item instanceof RhapsodyMusicItem) return ((RhapsodyMusicItem) item).title;
        if (item instanceof FeaturedItem) {
            FeaturedItem post = (FeaturedItem) item;
            // A post with a null or empty title shows its name instead.
            return post.title != null && post.title.length() > 0 ? post.title : post.name;
        }
        return String.valueOf(item);
    }

    static String subtitle(Object item) {
        String text = null;
        if (item instanceof RhapsodyTrack) text = ((RhapsodyTrack) item).artistName;
        else if (item instanceof RhapsodyAlbum) text = ((RhapsodyAlbum) item).artistName;
        else if (item instanceof Station) text = ((Station) item).description;
        else if (item instanceof FeaturedItem) text = ((FeaturedItem) item).name;
        // Types without a second line, and null fields, yield an empty string, which getView
        // hides.
        return text == null ? "" : text;
    }

    /**
     * Album and artist pictures are built from ids, and stations and posts carry their own URL;
     * anything else returns an empty string.
     */
    static String art(Object item) {
        if (item instanceof RhapsodyTrack && ((RhapsodyTrack) item).album != null) {
            return String.format(ALBUM_ART, ((RhapsodyTrack) item).album.id);
        }
        if (item instanceof RhapsodyAlbum) return String.format(ALBUM_ART, ((RhapsodyAlbum) item).id);
        if (item instanceof RhapsodyArtist) return String.format(ARTIST_ART, ((RhapsodyArtist) item).id);
        if (item instanceof Station && ((Station) item).image != null) return ((Station) item).image.url;
        if (item instanceof FeaturedItem && ((FeaturedItem) item).imageUrl != null) return ((FeaturedItem) item).imageUrl;
        return "";
    }
}
