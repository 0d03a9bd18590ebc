/*
 * The rows of the Qobuz detail page: its sections (the first holds the tracks of an album or a
 * playlist, or an artist's albums), one row each. A track row plays the list from that track; an
 * album row opens that album's page. "Reveal" rows (albums and artists) show the track's number and
 * performer, "Normal List" rows (playlists) the track's artist and album.
 */
package com.galsaza.view.pagesmsccontent.qobuz.detail

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galsaza.R
import com.galsaza.model.qobuz.QobuzBaseItem
import com.galsaza.model.qobuz.artist.ArtistAlbumItem
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailItem
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem
import com.galsaza.model.qobuz.search.SearchTracksItem
import com.galsaza.utils.DateFormatUtils
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase

/**
 * Shows every section's items as one flat run of two-line rows. page supplies the host activity
 * for album pages and playTrack for track rows.
 */
class QobuzDetailAdapter(private val page: FragQobuzDetail) : RecyclerView.Adapter<QobuzDetailAdapter.RowHolder>() {

    /** One section of rows. */
    class QobuzDetailData(val data: MutableList<QobuzBaseItem>)

    class RowHolder(val row: LinearLayout, val title: TextView, val subtitle: TextView) : RecyclerView.ViewHolder(row)

    /**
     * Sections are kept in order, and row positions count through section 0, then section 1, and
     * so on.
     */
    val data: MutableList<QobuzDetailData> = ArrayList()
    /**
     * Any value other than "Reveal" drops the row numbers from track titles.
     */
    private var mode = "Reveal"
    private var parentItem: QobuzBaseItem? = null

    fun setMode(mode: String) {
        this.mode = mode
    }

    fun setParentItem(item: QobuzBaseItem?) {
        parentItem = item
    }

    /**
     * The sections of a request's answer: an album's tracks, an artist's albums, or the rows as
     * they came. The album or artist the page shows takes the details the answer brings.
     */
    fun sections(items: List<QobuzBaseItem>): List<QobuzDetailData> {
        // Only a QobuzNewReleasesItem parent takes details from the answer; any other parent is
        // left unchanged.
        val parent = parentItem as? QobuzNewReleasesItem
        val first = items.firstOrNull()
        // Only the first item's type decides the case; in the first two cases the remaining items
        // are ignored.
        return when (first) {
            is NewReleaseDetailItem -> {
                first.mAlbumInfoItem?.let { info ->
                    if (parent != null && parent.media_count.isNullOrEmpty()) parent.media_count = info.media_count
                    if (parent != null && parent.tracks_count.isNullOrEmpty()) parent.tracks_count = info.tracks_count
                    if (parent != null && parent.duration == 0L) parent.duration = info.duration
                }
                // Tracks are copied, so later appends from addData do not change the item's own
                // list.
                listOf(QobuzDetailData(ArrayList(first.mTracksList)))
            }
            is ArtistAlbumItem -> {
                if (parent != null) {
                    // For example, an albums_count of "12" gives 12, while an empty or non-numeric
                    // count falls back to the number of albums in the list.
                    parent.artist_albums_count = first.albums_count.toIntOrNull() ?: first.mArtistAlbumTrackses.size
                    parent.biography_content = first
                }
                listOf(QobuzDetailData(ArrayList(first.mArtistAlbumTrackses)))
            }
            else -> listOf(QobuzDetailData(ArrayList(items)))
        }
    }

    /**
     * A null argument clears every row.
     */
    fun setNewData(sections: List<QobuzDetailData>?) {
        data.clear()
        sections?.let { data.addAll(it) }
        notifyDataSetChanged()
    }

    /** A further page of the first section. */
    fun addData(section: QobuzDetailData?) {
        if (section == null) return
        // With no sections yet, an empty first section is made so the page has somewhere to go.
        if (data.isEmpty()) data.add(QobuzDetailData(ArrayList()))
        // Appends always go to the first section, even when there are more.
        data[0].data.addAll(section.data)
        notifyDataSetChanged()
    }

    fun refreshItem(position: Int) {
        // Positions outside the rows are ignored.
        if (position in 0 until itemCount) notifyItemChanged(position)
    }

    override fun getItemCount(): Int = data.sumOf { it.data.size }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val row = LinearLayout(parent.context)
        row.orientation = LinearLayout.VERTICAL
        // 12 dp converted to pixels; at density 2.0 this gives 24 px at the sides and 12 px at the
        // top and bottom.
        val pad = (12 * parent.resources.displayMetrics.density).toInt()
        row.setPadding(pad, pad / 2, pad, pad / 2)
        val title = TextView(parent.context)
        val subtitle = TextView(parent.context)
        row.addView(title)
        row.addView(subtitle)
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return RowHolder(row, title, subtitle)
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        // Null means the position lies beyond all sections; the row is then left as it was.
        val item = itemAt(position) ?: return
        when (item) {
            is NewReleaseDetailTracks -> {
                // The number counts over the whole flat list, so with sections of sizes 3 and 2,
                // the second section's first track shows 4.
                holder.title.text = if (mode == "Reveal") "${position + 1}. ${item.title}" else item.title
                holder.subtitle.text = "${item.performer_name}  ${DateFormatUtils.formatDuration(item.duration)}"
            }
            is SearchTracksItem -> {
                holder.title.text = if (mode == "Reveal") "${position + 1}. ${item.title}" else item.title
                holder.subtitle.text = "${item.album_artist_name} \u00B7 ${item.album_title}"
            }
            is QobuzNewReleasesItem -> {
                holder.title.text = item.title
                holder.subtitle.text = item.released_at
            }
            else -> {
                holder.title.text = item.title
                holder.subtitle.text = ""
            }
        }
        // The position is read at click time, so it reflects any moves since the row was bound.
        holder.itemView.setOnClickListener { onRowClick(holder.bindingAdapterPosition) }
    }

    private fun onRowClick(position: Int) {
        val item = itemAt(position) ?: return
        if (item is QobuzNewReleasesItem) {
            val album = FragQobuzDetail()
            album.setBaseItem(item)
            FragQobuzBase.replaceFragment(page.getHostActivity(), R.id.vfrag, album, true)
        } else {
            // playTrack gets the flat position, not the index within a section.
            page.playTrack(position)
        }
    }

    /**
     * Walks the sections, subtracting each one's size. With sizes 3 and 5, position 4 passes the
     * first section and gives index 1 of the second.
     */
    private fun itemAt(position: Int): QobuzBaseItem? {
        var index = position
        for (section in data) {
            if (index < section.data.size) return section.data[index]
            index -= section.data.size
        }
        return null
    }
}
