package com.musicsdk.tidalui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.zentalia.lpmstidal.bean.TidalHeader;
import com.zentalia.lpmstidalui.page.FragTidalAccount;
import com.zentalia.lpmstidalui.page.FragTidalCommon;
import com.zentalia.lpmstidalui.page.FragTidalMyMusic;
import com.zentalia.lpmstidalui.page.FragTidalHome;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of Tidal's home pages. A home row opens the page of its sections, a section (a
 * genre, a mood, What's New's new ones...) the list of what it holds, by kind where it holds
 * several; My Music's own playlists open My Music's page (FragTidalMyMusic), its last row the
 * account page.
 */
public class TidalHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Fragment host;
    private List<TidalHeader> data = new ArrayList<>();
    private String layoutType;

    public TidalHomeAdapter(Fragment host) {
        this.host = host;
    }

    public void setData(List<TidalHeader> headers, String layoutType) {
        this.data = headers == null ? new ArrayList<TidalHeader>() : headers;
        this.layoutType = layoutType;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding(24, 32, 24, 32);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final TidalHeader header = data.get(position);
        ((TextView) holder.itemView).setText(header.getHeadTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(header);
            }
        });
    }

    private void open(TidalHeader header) {
        String path = header.getPath();
        if (path.endsWith("/account")) {
            FragmentNavigator.addFragment(host, new FragTidalAccount(), true);
            return;
        }
        if (header.isHomeData() && !path.contains("/")) {
            FragTidalHome page = new FragTidalHome();
            page.setHeader(header);
            FragmentNavigator.addFragment(host, page, true);
            return;
        }
        if (header.isMyPlaylists()) {
            // the account's own playlists: My Music's page, with its new-playlist row
            FragTidalMyMusic myMusic = new FragTidalMyMusic();
            myMusic.setTidalHeader(header);
            FragmentNavigator.addFragment(host, myMusic, true);
            return;
        }
        FragTidalCommon page = new FragTidalCommon();
        // a section the home page already pointed at one kind (a mood's playlists) is one list
        boolean byKind = header.getItemType() == 0 && (header.isHasPlaylists() || header.isHasAlbums() || header.isHasTracks() || header.isHasArtists());
        page.setHeader(header, byKind, true);
        FragmentNavigator.addFragment(host, page, true);
    }
}
