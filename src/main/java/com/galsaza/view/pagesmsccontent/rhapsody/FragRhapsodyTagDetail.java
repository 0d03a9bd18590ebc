/*
 * Builds a genre detail page from stacked list headers and a playlist list. The headers are a grid
 * of child-genre tiles, an optional full-width tile for an odd last child, a four-tile featured
 * grid (new releases, featured, popular albums, stations) and a "Playlists" title row. setTagInfo
 * must be called before loadContent runs. loadContent sets the title and adds the child tiles at
 * once, then posts the featured section after 100 ms and the title row plus playlist request after
 * 200 ms, which fixes the header order. Each featured callback stores its list in a field and sets
 * the image of its own tile. Tapping a tile opens a page built from that stored list, and playlist
 * taps subtract the header count to find the playlist.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResources;
import com.zalsabex.SkinTextHelper;
import com.galsaza.R;
import com.galsaza.action.rhapsody.ListCallback;
import com.galsaza.action.rhapsody.NapsterApi;
import com.galsaza.adapter.rhapsody.FeaturedAdapter;
import com.galsaza.adapter.rhapsody.TagAdapter;
import com.galsaza.adapter.rhapsody.TagChildAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.FeaturedItem;
import com.galsaza.model.rhapsody.Genre;
import com.galsaza.model.rhapsody.Playlist;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.Station;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import java.util.List;
import java.util.Observable;

public class FragRhapsodyTagDetail extends FragRhapsodyBase {
    private Button backButton = null, moreButton = null;
    private TextView titleView = null;
    private TagAdapter tagAdapter;
    private List<Playlist> tagList;
    private Genre tagInfo = null;
    private ExpendGridView childTagsGrid = null;
    View headerView;
    TextView emptyView;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            }

            else if (v == moreButton) {
                FragRhapsodySearch frag = new FragRhapsodySearch();
                addFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    };

    /**
     * Both outcomes hide the loading indicator. emptyView is the "Playlists" title row, so it is
     * made visible only when at least one playlist arrives.
     */
    ListCallback playlistsCallback = new ListCallback<Playlist>() {

        @Override
        public void onFailure(Throwable error) {
            emptyView.setVisibility(View.INVISIBLE);
            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }

        @Override
        public void onSuccess(List<Playlist> list) {
            if (list == null || list.size() == 0) {
                emptyView.setVisibility(View.INVISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            // tagList is what the item-click handler indexes into, so it must match the adapter's
            // data.
            tagList = list;
            tagAdapter.setData(list);
            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }
    };

    private void addChildTags() {
        // With no child genres no tile header is added, and the featured grid becomes the first
        // header.
        if (tagInfo.children == null || tagInfo.children.size() <= 0)
            return;

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View contentV = inflater.inflate(R.layout.layout_child_tags, null);

        childTagsGrid = (ExpendGridView) contentV.findViewById(R.id.child_tags_grid);

        // with an odd count the last tag is shown as a separate full-width row
        int removeLast = -1;
        // With 5 children, removeLast is 4. The adapter is given index 4, and child 4 is added
        // below the grid as its own full-width row, so the two-column grid stays even.
        if (tagInfo.children.size() % 2 != 0)
            removeLast = tagInfo.children.size() - 1;

        final TagChildAdapter childAdapter = new TagChildAdapter(tagInfo.children, removeLast);
        childAdapter.setOnTagClickListener(new TagChildAdapter.OnTagClickListener() {

            @Override
            public void onTagClick(int position, List<Genre> list) {
                // Each child tile opens a new detail page for that child genre on the same
                // container, added to the back stack.
                Genre childTag = list.get(position);

                FragRhapsodyTagDetail frag = new FragRhapsodyTagDetail();
                frag.setTagInfo(childTag);
                addFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
        childTagsGrid.setAdapter(childAdapter);

        // This header is added before the featured and playlist headers, so it sits at the top of
        // the list.
        listView.getRefreshableView().addHeaderView(contentV);

        if (removeLast != -1) {

            int count = tagInfo.children.size();

            final Genre lastTag = tagInfo.children.get(count - 1);

            RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.rhapsody_tag_item, null);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FragRhapsodyTagDetail frag = new FragRhapsodyTagDetail();
                    frag.setTagInfo(lastTag);
                    addFragment(getActivity(), R.id.vfrag, frag, true);

                }
            });
            // The side and bottom margins go on the tile's first child, which is its background
            // layout, not on the row itself.
            RelativeLayout bg = (RelativeLayout) itemView.getChildAt(0);

            RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) bg.getLayoutParams();
            bgParams.leftMargin = (int) resources.getDimension(R.dimen.width_10);

            bgParams.rightMargin = (int) resources.getDimension(R.dimen.width_10);

            bgParams.bottomMargin = (int) resources.getDimension(R.dimen.width_10);

            bg.setLayoutParams(bgParams);

            TextView tagView = (TextView) itemView.findViewById(R.id.featured_tag);

            tagView.setText(lastTag.name);
            // The skin drawable is tinted with the theme title color. If the drawable or the tint
            // result is null, the layout's own background is kept.
            Drawable d = SkinResources.getDrawable(WAApplication.appInstance, 0, "sourcehome_raphsody_004");
            if (d != null) {
                d = SkinResources.tintDrawable(WAApplication.appInstance, d, ThemeColors.titleColor);
                if (d != null)
                    tagView.setBackground(d);
            }

            tagView.setTextColor(ThemeColors.titleColor);
            listView.getRefreshableView().addHeaderView(itemView);

        }

    }

    /**
     * Adds the "Playlists" title row as a fixed-height, bold, centered header. It starts visible
     * and is then shown or hidden by playlistsCallback.
     */
    private void addPlaylistsHeader() {
        emptyView = new TextView(getActivity());
        emptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) resources.getDimension(R.dimen.width_40)));
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_18));
        emptyView.setTextColor(ThemeColors.titleColor);
        emptyView.getPaint().setFakeBoldText(true);
        emptyView.setGravity(Gravity.CENTER);
        SkinTextHelper.setText(emptyView, SkinResources.getString("napster_Playlists").toUpperCase(), 0);
        listView.getRefreshableView().addHeaderView(emptyView);
    }

    private List<RhapsodyAlbum> albumList = null;

    /**
     * Fills tile 0 (new releases). The list is stored even when empty, but only a non-empty list
     * sets the tile image, built from the first album's id.
     */
    private ListCallback albumCallback = new ListCallback<RhapsodyAlbum>() {
        private int failureCount = 0;

        @Override
        public void onFailure(Throwable error) {
            // Failures are only counted here; no new request is sent.
            failureCount++;
            if (failureCount >= 3)
                return;
        }

        @Override
        public void onSuccess(List<RhapsodyAlbum> list) {
            failureCount = 0;
            albumList = list;

            if (albumList == null || albumList.size() == 0)
                return;

            String pattern = "https://api.napster.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1";
            String url = String.format(pattern, albumList.get(0).id);

            featuredAdapter.setImageUrl(0, url);

        }

    };

    private List<FeaturedItem> featuredList = null;

    /**
     * Fills tile 1 (featured) with the first item's imageUrl as it is. An empty result leaves the
     * tile image unchanged.
     */
    private ListCallback featuredCallback = new ListCallback<FeaturedItem>() {
        private int failureCount = 0;

        @Override
        public void onFailure(Throwable error) {
            failureCount++;
            if (failureCount >= 3)
                return;
        }

        @Override
        public void onSuccess(List<FeaturedItem> list) {
            failureCount = 0;
            featuredList = list;

            if (featuredList == null || featuredList.size() == 0)
                return;

            String url = featuredList.get(0).imageUrl;

            featuredAdapter.setImageUrl(1, url);
        }

    };

    private List<RhapsodyAlbum> popularList = null;

    /**
     * Fills tile 2 (popular albums) with an image URL built from the first album's id, in the same
     * way as the new-releases tile.
     */
    private ListCallback popularCallback = new ListCallback<RhapsodyAlbum>() {
        private int failureCount = 0;

        @Override
        public void onFailure(Throwable error) {
            failureCount++;
            if (failureCount >= 3)
                return;
        }

        @Override
        public void onSuccess(List<RhapsodyAlbum> list) {
            failureCount = 0;
            popularList = list;

            if (popularList == null || popularList.size() == 0)
                return;

            String pattern = "https://api.napster.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1";
            String url = String.format(pattern, popularList.get(0).id);

            featuredAdapter.setImageUrl(2, url);
        }

    };

    private List<Station> stationList = null;

    /**
     * Fills tile 3 (stations) from the first station's image URL. The stored list is later passed
     * to FragRhapsodyStations.
     */
    private ListCallback stationListCallback = new ListCallback<Station>() {
        private int failureCount = 0;

        @Override
        public void onFailure(Throwable error) {
            failureCount++;
            if (failureCount >= 3)
                return;

        }

        @Override
        public void onSuccess(List<Station> list) {
            stationList = list;
            if (stationList == null || stationList.size() == 0)
                return;

            String url = stationList.get(0).image.url;

            featuredAdapter.setImageUrl(3, url);
        }

    };

    private void addFeaturedSection() {
        // Without genres the section is skipped, and the four list fields stay null.
        if (tagInfo.genres == null || tagInfo.genres.size() == 0)
            return;

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View contentV = inflater.inflate(R.layout.rhapsody_tag_new_featured_popular_stations, null);

        featuredGrid = (ExpendGridView) contentV.findViewById(R.id.genre_4_option);

        featuredAdapter = new FeaturedAdapter(this);

        featuredAdapter.setOnOptionClickListener(new FeaturedAdapter.OnOptionClickListener() {

            @Override
            public void onOptionClick(int position) {
                // Each tile opens its page with the list stored by its callback. If that request
                // has not returned yet, the list passed is null.
                if (position == 0) {
                    FragRhapsodyNewReleases frag = new FragRhapsodyNewReleases();
                    frag.setReleases(albumList);
                    frag.setTag(tagInfo);
                    addFragment(getActivity(), R.id.vfrag, frag, true);
                }

                else if (position == 1) {
                    FragRhapsodyFeatured frag = new FragRhapsodyFeatured();
                    frag.setDataList(featuredList);
                    frag.setPageType(2);
                    addFragment(getActivity(), R.id.vfrag, frag, true);
                }

                else if (position == 2) {
                    FragRhapsodyPopular frag = new FragRhapsodyPopular();
                    frag.setTag(tagInfo);
                    frag.setAlbums(popularList);
                    addFragment(getActivity(), R.id.vfrag, frag, true);
                }

                else if (position == 3) {
                    // A non-empty stationList lets FragRhapsodyStations show it without fetching.
                    // A null or empty one makes that page fetch the stations itself.
                    FragRhapsodyStations frag = new FragRhapsodyStations();
                    frag.setStations(stationList);
                    frag.setTagInfo(tagInfo);
                    addFragment(getActivity(), R.id.vfrag, frag, true);
                }

            }
        });

        featuredGrid.setAdapter(featuredAdapter);

        // This header is added after the child-tag headers, because the call runs from a runnable
        // posted after addChildTags.
        listView.getRefreshableView().addHeaderView(contentV);

        // All four requests use the first genre's id and run at the same time; each callback fills
        // only its own tile.
        NapsterApi.getNewReleases(tagInfo.genres.get(0).id, 100, albumCallback);
        NapsterApi.getFeatured(tagInfo.genres.get(0).id, 100, featuredCallback);
        NapsterApi.getPopularAlbums(tagInfo.genres.get(0).id, 100, popularCallback);
        NapsterApi.getGenreStations(tagInfo.genres.get(0).id, stationListCallback);
    }

    @Override
    protected void loadContent() {
        super.loadContent();

        // With no genre, the page keeps its empty list and default title.
        if (tagInfo == null)
            return;

        titleView.setText(tagInfo.name);

        addChildTags();

        // The 100 ms and 200 ms delays post the featured section before the title row. Because
        // headers appear in the order they are added, the title row lands directly above the
        // playlists.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addFeaturedSection();
            }
        }, 100);

        String info = SkinResources.getString("playview_Loading____");
        showLoading(info, true, 5000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addPlaylistsHeader();
                NapsterApi.getTagPlaylists(tagInfo.id, 100, playlistsCallback);
            }
        }, 200);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initViews() {
        headerView = rootView.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);

        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);

        listView = (PTRListView) rootView.findViewById(R.id.vlist);

        listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.transparent)));
        tagAdapter = new TagAdapter(this);
        listView.setAdapter(tagAdapter);
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Header rows take the first positions. With child tiles, an odd-child row, the
                // featured grid and the title row (4 headers), position 4 gives playlist 0, and
                // taps on headers give a negative index and are ignored.
                int index = position - listView.getRefreshableView().getHeaderViewsCount();
                if (index < 0 || index >= tagList.size())
                    return;

                Playlist playlist = tagList.get(index);
                FragRhapsodyPlaylistTracks frag = new FragRhapsodyPlaylistTracks();
                frag.setPlaylist(playlist);
                addFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initViews();
            bindListeners();
            initData();
        }
        return rootView;
    }

    @Override
    public void initData() {
        onContentReady();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the first visible position and that row's pixel offset for onResume. The offset is
        // 0 when no row is laid out.
        savedFirstPosition = listView.getRefreshableView().getFirstVisiblePosition();
        View v = listView.getRefreshableView().getChildAt(0);
        savedTop = (v == null) ? 0 : v.getTop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the scroll position saved in onPause, or the top of the list if the page has
        // not been paused yet.
        listView.getRefreshableView().setSelectionFromTop(savedFirstPosition, savedTop);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (!(data instanceof MessageMenuObject))
            return;

        MessageMenuObject messageObj = ((MessageMenuObject) data);

        // On a fragment-hide message, the playlist adapter is refreshed through the handler.
        // Nothing happens if the handler is null.
        if (messageObj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            if (handler == null)
                return;

            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (tagAdapter != null)
                        tagAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Must be called before loadContent runs. Both the title and every request depend on this
     * genre.
     */
    public void setTagInfo(Genre tagInfo) {
        this.tagInfo = tagInfo;
    }

    private void onContentReady() {

    }

    int savedFirstPosition = 0;
    int savedTop = 0;
    private ExpendGridView featuredGrid = null;
    private FeaturedAdapter featuredAdapter = null;

}
