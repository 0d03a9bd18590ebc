/*
 * Builds an artist page that shows a header (album count, rounded cover and a blurred banner), a
 * two-column discography grid and a two-column similar-artists grid. After the enter animation, it
 * requests the artist's albums and similar artists at the same time, and each result is posted to
 * handler11 so the views are updated on the handler's thread. The albumsLoaded and relatedLoaded
 * flags make the loading indicator close only after both requests have finished, whether they
 * succeed or fail. The more button queries the artist group to work out whether the artist is a
 * favorite, then opens an options popup whose choices add or remove the favorite or open the
 * biography. setReleaseItem must be called before the view is created, because both setup and
 * loading read releaseItem.
 */
package com.galsaza.view.pagesmsccontent.qobuz.artist;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.views.view.blur.BitmapBlurHelper;
import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.adapter.qobuz.AlbumAdapter;
import com.galsaza.adapter.qobuz.SimilarArtistAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.CusDialogProgItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.artist.ArtistAlbumItem;
import com.galsaza.model.qobuz.artist.ArtistAlbumTracks;
import com.galsaza.model.qobuz.artist.SimilarArtistItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.observable.MessageBus;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.QobuzMessage;
import com.galsaza.model.qobuz.search.SearchArtistsItem;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.dialog.SongOptionsDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.cover.CoverLoader;
import com.galsaza.view.pagesmsccontent.qobuz.BiographyActivity;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.discography.FragDiscographyDetail;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * One artist page, keyed by the artist_id and artist_name of releaseItem; taps on albums and
 * similar artists replace this page inside R.id.vfrag.
 */
public class FragQobuzSeeArtist extends FragQobuzBase {

    private ExpendGridView albumGrid = null;
    private View albumGridLayout = null;
    private TextView emptyView = null;
    private ExpendGridView similarGrid = null;
    private View similarGridLayout = null;
    private Resources resources = null;
    /**
     * Created when the fragment is constructed, so posted runnables run on that thread's looper;
     * every callback routes its view work through it.
     */
    private Handler handler11 = new Handler();

    private TextView titleView = null;
    private TextView albumCountView = null;
    private Button backButton = null;
    private ImageView headerBgView = null;
    private ImageView iconView = null;
    private Button moreButton = null;

    private QobuzNewReleasesItem releaseItem = null;

    private TextView similarTitleView = null;
    private TextView albumsMoreView = null;
    private TextView discographyTitleView = null;
    private TextView similarMoreView = null;

    /**
     * Starts as an empty instance so the header, popup and biography can read its fields before
     * the first album result arrives; it is replaced by the first item of a successful album load.
     */
    private ArtistAlbumItem albumItem = new ArtistAlbumItem();
    /**
     * Holds the same list that is handed to albumAdapter, so a grid position indexes straight into
     * it when an album is tapped or the discography page is opened.
     */
    private List<QobuzBaseItem> albumTracks = new ArrayList<QobuzBaseItem>();
    /**
     * Reassigned in showSimilarArtists along with the adapter, which keeps grid positions and this
     * list in step.
     */
    private List<QobuzBaseItem> similarItems = new ArrayList<QobuzBaseItem>();

    private AlbumAdapter albumAdapter = null;
    private SimilarArtistAdapter similarAdapter = null;

    /**
     * Paired with relatedLoaded: each load clears its own flag when it starts and sets it when its
     * callback ends, and the loading indicator is hidden only once both flags are true.
     */
    boolean albumsLoaded = false;
    boolean relatedLoaded = false;

    /**
     * Makes updateHeader run only once per fragment instance, even if the albums are loaded again.
     */
    private boolean headerLoaded = false;

    /**
     * The album result arrives as a list whose first element is an ArtistAlbumItem carrying the
     * artist summary and its album list in mArtistAlbumTrackses; further elements are not read.
     */
    QobuzApi.LoadCallback albumsCallback = new QobuzApi.LoadCallback() {

        @Override
        public void onSuccess(List<QobuzBaseItem> items) {
            // An empty or null result leaves albumItem and albumTracks as they were and skips the
            // header and grid update, but still marks the album load as finished below.
            if (items != null && items.size() > 0) {
                albumItem = (ArtistAlbumItem) items.get(0);
                albumTracks = ((ArtistAlbumItem) items.get(0)).mArtistAlbumTrackses;

                // Header and grid changes are posted so they run on the handler's thread; the
                // header runs first because it reads the albumItem that was just stored.
                handler11.post(new Runnable() {
                    @Override
                    public void run() {
                        updateHeader();
                        showAlbums(albumTracks);
                    }
                });
            }

            // The flag is set even without data, so a request that returns nothing cannot keep the
            // loading indicator open.
            albumsLoaded = true;
            if (albumsLoaded == true && relatedLoaded == true) {
                if (AppConfig.useCustomDialog) {
                    hideLoading();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }
        }

        @Override
        public void onError(Throwable e, int errorResponse) {
            // A failure counts as finished too; for example, if the similar-artists call already
            // succeeded, this error is what closes the loading indicator.
            albumsLoaded = true;
            if (albumsLoaded == true && relatedLoaded == true) {
                if (AppConfig.useCustomDialog) {
                    hideLoading();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }
        }
    };

    /**
     * Passes the result straight to showSimilarArtists, which also handles a null or empty list by
     * hiding the similar section.
     */
    QobuzApi.LoadCallback relatedCallback = new QobuzApi.LoadCallback() {

        @Override
        public void onSuccess(final List<QobuzBaseItem> items) {
            // The list is captured as final so the posted runnable can use it after this callback
            // returns.
            handler11.post(new Runnable() {
                @Override
                public void run() {
                    showSimilarArtists(items);
                }
            });

            relatedLoaded = true;
            if (albumsLoaded == true && relatedLoaded == true) {
                if (AppConfig.useCustomDialog) {
                    hideLoading();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }
        }

        @Override
        public void onError(Throwable e, int errorResponse) {
            relatedLoaded = true;
            if (albumsLoaded == true && relatedLoaded == true) {
                if (AppConfig.useCustomDialog) {
                    hideLoading();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }
        }
    };

    /**
     * Only this load opens the loading indicator, either the custom progress dialog or the
     * application's loading view depending on AppConfig.useCustomDialog. The matching close comes
     * from whichever of the two callbacks finishes last.
     */
    private void loadAlbums() {
        albumsLoaded = false;
        if (AppConfig.useCustomDialog) {
            dialogItem.cxt = getActivity();
            dialogItem.message = SkinResources.getString("");
            dialogItem.visible = true;
            dialogItem.bNavigationBackClick = true;
            dialogItem.bAutoDefineDialog = true;
            showProgressDialog(dialogItem);
        } else {
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("qobuz_Loading____"));
        }

        // Requests up to 50 albums starting at offset 0; releaseItem must already be set, because
        // its artist_id is read here.
        QobuzApi.getArtistAlbums(releaseItem.artist_id, "albums", 0, 50, albumsCallback);
    }

    /**
     * Fills in the album count, the rounded cover and the blurred banner from albumItem; both
     * images load asynchronously and only touch the views through handler11.
     */
    private void updateHeader() {
        if (headerLoaded) {
            return;
        }
        headerLoaded = true;

        // albums_count is a numeric string; for example, "1" gives "1 " plus the singular album
        // string, and "12" gives "12 " plus the plural Albums string in lower case.
        albumCountView.setText("" + albumItem.albums_count + " " + (Integer.parseInt(albumItem.albums_count) <= 1 ? SkinResources.getString("qobuz_album") : SkinResources.getString("qobuz_Albums").toLowerCase()));

        // The cover uses the large image with 15 px rounded corners, with global_images as both
        // placeholder and error image; on error nothing more is done, so the placeholder stays.
        ImageLoadConfig logoConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setRadius(15)
                .build();
        GlideMgtUtil.loadBitmap(getContext(), albumItem.image_large, logoConfig, new BitmapLoadingListener() {

            @Override
            public void onSuccess(final Bitmap cover) {
                handler11.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cover != null) {
                            iconView.setImageBitmap(cover);
                        }
                    }
                });
            }

            @Override
            public void onError() {
            }
        });

        // The banner is requested at screen width by the width_150 dimension; if loading fails,
        // the default banner drawable is put back through CoverLoader.
        ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(WAApplication.appInstance.screenWidth, (int) resources.getDimension(R.dimen.width_150));
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_banner)
                .setErrorResId(R.drawable.global_banner)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setSize(overrideSize)
                .build();
        GlideMgtUtil.loadBitmap(getContext(), albumItem.image_extralarge, config, new BitmapLoadingListener() {
            @Override
            public void onError() {
                handler11.post(new Runnable() {
                    @Override
                    public void run() {
                        CoverLoader.load(headerBgView, getActivity(), R.drawable.global_banner);
                    }
                });
            }

            @Override
            public void onSuccess(final Bitmap cover) {
                handler11.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cover != null) {
                            // The banner is shrunk to a quarter on each side before blurring (for
                            // example 1080x300 becomes 270x75), so the blur with radius 15 works
                            // on far fewer pixels and spreads wider once the image is stretched
                            // back to fill the view.
                            Bitmap bitmap = Bitmap.createScaledBitmap(cover, cover.getWidth() / 4, cover.getHeight() / 4, true);
                            Bitmap blurBitmap = BitmapBlurHelper.blur(bitmap, 15, false);
                            headerBgView.setImageBitmap(blurBitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows a toast on success or failure that joins the artist name to a lower-cased status
     * string; isFavorite is not changed here, because loadArtistGroup recomputes it each time the
     * menu opens.
     */
    private void addToFavorites() {
        QobuzApi.addFavorite("artist_ids", releaseItem.artist_id, new QobuzApi.LoadCallback() {

            @Override
            public void onSuccess(List<QobuzBaseItem> items) {
                if (handler11 == null) {
                    return;
                }

                handler11.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.appInstance.showToast(getActivity(), true, releaseItem.artist_name + " " + SkinResources.getString("qobuz_added_to_favorites").toLowerCase());
                    }
                });
            }

            @Override
            public void onError(Throwable e, int errorResponse) {
                if (handler11 == null) {
                    return;
                }

                handler11.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.appInstance.showToast(getActivity(), true, releaseItem.artist_name + " " + SkinResources.getString("qobuz_Added_failed").toLowerCase());
                    }
                });
            }
        });
    }

    /**
     * Both callbacks are empty, so the user gets no feedback; the favorite state is read again the
     * next time the menu opens.
     */
    private void removeFromFavorites() {
        QobuzApi.deleteFavorite("artist_ids", releaseItem.artist_id, new QobuzApi.LoadCallback() {

            @Override
            public void onSuccess(List<QobuzBaseItem> items) {
            }

            @Override
            public void onError(Throwable e, int errorResponse) {
            }
        });
    }

    /**
     * isActive stays true until the popup is dismissed or an option is picked. The
     * loadArtistGroup callbacks check it before showing the popup.
     */
    private void loadArtistMenu() {
        isActive = true;
        if (AppConfig.useCustomDialog) {
            dialogItem.cxt = getActivity();
            dialogItem.message = SkinResources.getString("");
            dialogItem.visible = true;
            dialogItem.bNavigationBackClick = true;
            dialogItem.bAutoDefineDialog = true;
            showProgressDialog(dialogItem);
        } else {
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("qobuz_Loading____"));
        }

        loadArtistGroup("artists");
    }

    /**
     * Only clears its completion flag and starts the request; the loading indicator opened by
     * loadAlbums also covers this call.
     */
    private void loadSimilarArtists() {
        relatedLoaded = false;
        QobuzApi.getSimilarArtists(releaseItem.artist_id, 0, 50, relatedCallback);
    }

    /**
     * Looks up every view in rootView, sets up both grids and their adapters, and writes the
     * localized labels; resources must already be assigned in onCreate, and releaseItem must
     * already be set.
     */
    @Override
    public void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        emptyView = (TextView) rootView.findViewById(R.id.vgridview_empty);
        albumGridLayout = rootView.findViewById(R.id.vgridlayout);
        albumGrid = (ExpendGridView) rootView.findViewById(R.id.vgrid);
        similarGridLayout = rootView.findViewById(R.id.vgridlayout01);
        similarGrid = (ExpendGridView) rootView.findViewById(R.id.vgrid01);

        albumsMoreView = (TextView) rootView.findViewById(R.id.vgroupmore);
        discographyTitleView = (TextView) rootView.findViewById(R.id.vgroup1);
        similarTitleView = (TextView) rootView.findViewById(R.id.vgroup01);
        similarMoreView = (TextView) rootView.findViewById(R.id.vmore01);
        albumCountView = (TextView) rootView.findViewById(R.id.vtxt1);
        headerBgView = (ImageView) rootView.findViewById(R.id.vhead_bg);
        iconView = (ImageView) rootView.findViewById(R.id.vicon);

        // Both grids get the same layout: two columns, with width_20 used for horizontal and
        // vertical spacing and for the left and right padding.
        albumGrid.setNumColumns(2);
        albumGrid.setHorizontalSpacing((int) resources.getDimension(R.dimen.width_20));
        albumGrid.setVerticalSpacing((int) resources.getDimension(R.dimen.width_20));
        albumGrid.setPadding((int) resources.getDimension(R.dimen.width_20), 0, (int) resources.getDimension(R.dimen.width_20), 0);
        similarGrid.setNumColumns(2);
        similarGrid.setHorizontalSpacing((int) resources.getDimension(R.dimen.width_20));
        similarGrid.setVerticalSpacing((int) resources.getDimension(R.dimen.width_20));
        similarGrid.setPadding((int) resources.getDimension(R.dimen.width_20), 0, (int) resources.getDimension(R.dimen.width_20), 0);

        emptyView.setText(SkinResources.getString("qobuz_No_albums_available"));
        discographyTitleView.setText(SkinResources.getString("qobuz_Discography"));
        similarMoreView.setText(SkinResources.getString("qobuz_More"));
        similarTitleView.setText(SkinResources.titleCase(SkinResources.getString("qobuz_Similar_artists")));
        albumsMoreView.setText(SkinResources.getString("qobuz_More"));
        // A null artist name would show as the text "null" if passed directly, so it is replaced
        // by an empty title.
        titleView.setText(releaseItem.artist_name == null ? "" : releaseItem.artist_name);

        // page background init
        initPageView(rootView);
        moreButton.setVisibility(View.VISIBLE);
        Drawable drawable = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_more));
        ColorStateList colorStateList = SkinResources.getColor(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd);
        // The more button is tinted with the theme gradient only when both the drawable and the
        // color list are available; otherwise it keeps its default look.
        if (colorStateList != null && drawable != null) {
            drawable = SkinResources.tintDrawable(drawable, colorStateList);
            moreButton.setTextColor(colorStateList);
            moreButton.setBackground(drawable);
        }

        // The empty-albums message stays hidden until showAlbums learns whether any albums came
        // back.
        emptyView.setVisibility(View.GONE);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        albumAdapter = new AlbumAdapter(getActivity());
        albumGrid.setAdapter(albumAdapter);

        similarAdapter = new SimilarArtistAdapter(getActivity(), this);
        similarGrid.setAdapter(similarAdapter);
    }

    /**
     * The list is cleared before filling, so opening the popup again does not add the options a
     * second time. The favorites entry is always added first and the biography entry second, and
     * onOptionSelected relies on that order.
     */
    @Override
    public void buildOptionMenu() {
        if (optionItems == null) {
            optionItems = new ArrayList<SongOptionItem>();
        }
        optionItems.clear();

        SongOptionItem its = new SongOptionItem();
        its.bVisible = true;
        its.bEnable = true;
        its.option_Type = 3;
        // The label and icon follow isFavorite as last set by loadArtistGroup, so the user is
        // offered either delete or add.
        if (isFavorite) {
            its.icon_ID = R.drawable.icon_option0;
            its.strTitle = SkinResources.getString("qobuz_Delete_from_Favorites");
        } else {
            its.icon_ID = R.drawable.icon_option1;
            its.strTitle = SkinResources.getString("qobuz_Add_to_Favorites");
        }
        optionItems.add(its);

        its = new SongOptionItem();
        its.bVisible = true;
        its.bEnable = true;
        its.option_Type = 4;
        its.icon_ID = R.drawable.icon_option10;
        its.strTitle = SkinResources.getString("qobuz_Biography");
        optionItems.add(its);

    }

    /**
     * The four clickable views share clickListener, which hands off to onButtonClick; each grid
     * tap opens a detail page through replaceFragment with back-stack handling.
     */
    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        albumsMoreView.setOnClickListener(clickListener);
        similarMoreView.setOnClickListener(clickListener);
        albumGrid.setOnItemClickListener(new ExpendGridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragNewReleaseDetail fragment = new FragNewReleaseDetail();
                // Positions match albumTracks because the same list was given to albumAdapter;
                // each entry is turned into a release item for the album detail page.
                ArtistAlbumTracks artistAlbumTracks = (ArtistAlbumTracks) albumTracks.get(position);
                fragment.setAlbum(artistAlbumTracks.coverReleaseItem(artistAlbumTracks));
                FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });
        similarGrid.setOnItemClickListener(new ExpendGridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragQobuzSeeArtist fragment = new FragQobuzSeeArtist();
                // Opens a new instance of this same page for the tapped similar artist, so pages
                // can be stacked one artist after another.
                SimilarArtistItem similarArtistItem = (SimilarArtistItem) similarItems.get(position);
                QobuzNewReleasesItem releasesItem = similarArtistItem.coverReleaseItem(similarArtistItem);
                fragment.setReleaseItem(releasesItem);
                FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });
    }

    /**
     * Applies the theme title color to the two section headings and the two More links.
     */
    @Override
    public void applyTheme() {
        similarTitleView.setTextColor(ThemeColors.titleColor);
        albumsMoreView.setTextColor(ThemeColors.titleColor);
        discographyTitleView.setTextColor(ThemeColors.titleColor);
        similarMoreView.setTextColor(ThemeColors.titleColor);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * resources is assigned before super.onCreate so that it is ready for initViews, which reads
     * dimensions once onCreateView runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        resources = WAApplication.appInstance.getResources();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is built only once; if the view is created again, the same inflated tree is
        // returned, without running setup or binding listeners a second time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qobuz_seeartist, null);
            initViews();
            bindListeners();
            applyTheme();
        }
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
    }

    /**
     * Loading waits until the enter animation has finished plus 100 ms, so network callbacks and
     * view updates do not run during the transition.
     */
    @Override
    protected void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        handler11.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAlbums();
                loadSimilarArtists();
            }
        }, 100);
    }

    /**
     * Favorite state is decided by whether the returned list holds this artist's id. A result that
     * arrives after the popup was dismissed (isActive false) is dropped, so the popup does
     * not reopen. An error is treated as not favorite and still opens the menu.
     */
    private void loadArtistGroup(String artistId) {
        QobuzApi.getArtistGroup(artistId, new QobuzApi.LoadCallback() {

            @Override
            public void onSuccess(final List<QobuzBaseItem> items) {
                if (!isActive) {
                    return;
                }

                // Favorite state and the popup are handled on the handler's thread; the loading
                // indicator opened by loadArtistMenu is closed just before the popup appears.
                handler11.post(new Runnable() {
                    @Override
                    public void run() {
                        if (containsCurrentArtist(items)) {
                            isFavorite = true;
                        } else {
                            isFavorite = false;
                        }

                        if (AppConfig.useCustomDialog) {
                            hideLoading();
                        } else {
                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                        }

                        showOptionsPopup(rootView);
                    }
                });
            }

            @Override
            public void onError(Throwable e, int errorResponse) {
                if (!isActive) {
                    return;
                }

                handler11.post(new Runnable() {
                    @Override
                    public void run() {
                        isFavorite = false;

                        if (AppConfig.useCustomDialog) {
                            hideLoading();
                        } else {
                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                        }

                        showOptionsPopup(rootView);
                    }
                });
            }
        });
    }

    /**
     * Either the empty message or the grid is visible, never both; the adapter is always given the
     * list, even when it is null or empty, and is set to mode 4.
     */
    private void showAlbums(List<QobuzBaseItem> albumTracks) {
        if (albumTracks == null || albumTracks.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            albumGridLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            albumGridLayout.setVisibility(View.VISIBLE);
        }

        albumAdapter.setItems(albumTracks);
        albumAdapter.setMode(4);
        albumAdapter.notifyDataSetChanged();
    }

    /**
     * Only the similar grid's container is hidden when there are no results; no empty message is
     * shown for this section.
     */
    private void showSimilarArtists(List<QobuzBaseItem> similarItems) {
        if (similarItems == null || similarItems.size() == 0) {
            similarGridLayout.setVisibility(View.GONE);
        } else {
            similarGridLayout.setVisibility(View.VISIBLE);
        }

        // The field is replaced as well as the adapter's items, so item taps and the More link use
        // the list currently on screen.
        this.similarItems = similarItems;
        similarAdapter.setItems(similarItems);
        similarAdapter.setMode(4);
        similarAdapter.notifyDataSetChanged();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onButtonClick(v);
        }
    };

    /**
     * Set only by loadArtistGroup before the popup opens; buildOptionMenu and onOptionSelected
     * both read it to choose between adding and deleting the favorite.
     */
    private boolean isFavorite = false;

    /**
     * Dispatches by view identity: the more button opens the artist menu, back leaves the page,
     * and the two More links open the full discography or the full similar-artist list.
     */
    private void onButtonClick(final View v) {
        if (v == moreButton) {
            loadArtistMenu();
        } else if (v == backButton) {
            // With login required and nothing on the back stack, this page is the first one, so
            // the whole pages activity is closed instead of popping a fragment.
            if (AppConfig.requireLogin && getActivity().getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                ((MusicContentPagersActivity)getActivity()).closePages(true);
                return;
            }

            // 通知观察者back事件
            QobuzMessage qobuzMessage = new QobuzMessage(MessageType.Type_Delete_Artist);
            MessageBus.getInstance().post(qobuzMessage);

            // With the custom dialog, any open loading dialog is hidden before navigating back so
            // it does not stay on screen.
            if (AppConfig.useCustomDialog) {
                hideLoading();
            }
            FragmentNavigator.goBack(getActivity());
        } else if (v == albumsMoreView) {
            // The discography page receives the albums already loaded here (at most 50) together
            // with the same release item.
            FragDiscographyDetail fragment = new FragDiscographyDetail();
            fragment.setItems(albumTracks);
            fragment.setReleaseItem(releaseItem);
            FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
        } else if (v == similarMoreView) {
            FragSimilarArtistDetail fragment = new FragSimilarArtistDetail();
            fragment.setItems(similarItems);
            // The similar-artists page takes its title from the heading shown here, in upper case.
            fragment.setReleaseItem(releaseItem, similarTitleView.getText().toString().toUpperCase());
            FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
        }
    }

    /**
     * Must be called before the fragment's view is created, because initViews and both loads read
     * fields of this item.
     */
    public void setReleaseItem(QobuzNewReleasesItem item) {
        releaseItem = item;
    }

    /**
     * Returns true only when a SearchArtistsItem in the list has an id equal to the current
     * artist_id. For example, a list holding ids "12" and "57" with artist_id "57" gives true; an
     * empty list, a null list or a null releaseItem gives false.
     */
    private boolean containsCurrentArtist(List<QobuzBaseItem> items) {
        if (items == null || items.size() <= 0) {
            return false;
        }

        if (releaseItem == null) {
            return false;
        }

        int size = items.size();
        for (int i = 0; i < size; i++) {
            QobuzBaseItem item = items.get(i);
            // Entries of any other type are skipped instead of cast, so a mixed list cannot throw
            // here.
            if (item instanceof SearchArtistsItem) {
                SearchArtistsItem searchArtistsItem = (SearchArtistsItem) item;
                if (releaseItem.artist_id.equals(searchArtistsItem.id)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The index follows the order of buildOptionMenu: 0 is the favorites entry and 1 is biography.
     * Biography sends the current albumItem as an extra under the key "BiographyActivity", and the
     * favorites entry adds or removes the favorite based on isFavorite.
     */
    private void onOptionSelected(int optionId) {
        if (1 == optionId) {
            Intent intent = new Intent(getActivity(), BiographyActivity.class);
            intent.putExtra("BiographyActivity", albumItem);

            startActivity(intent);
        } else if (optionId == 0) {
            if (isFavorite) {
                removeFromFavorites();
            } else {
                addToFavorites();
            }
        }
    }

    @Override
    protected void showOptionsPopup(View parent) {
        List<AlbumInfo> infos = new ArrayList<AlbumInfo>();
        AlbumInfo info = new AlbumInfo();
        info.title = albumItem.name;
        info.artist = albumItem.artist;
        info.albumArtURI = albumItem.image_extralarge;
        infos.add(info);

        // The popup's header is filled from a one-item album list built from albumItem, and the
        // options are rebuilt just before showing so they reflect the latest isFavorite.
        this.setAlbumList(infos, 0);
        buildOptionMenu();
        optionsDialog.setOptions(optionItems);
        optionsDialog.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // Both the dismiss and the select listener clear isActive, so a late artist-group result
        // will not reopen the popup once the user has closed it or made a choice.
        optionsDialog.setDismissListener(new SongOptionsDialog.DismissListener() {
            @Override
            public void onDismiss() {
                isActive = false;
                optionsDialog.dismiss();
            }
        });
        optionsDialog.setOnOptionSelectedListener(new SongOptionsDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int index, List<SongOptionItem> items) {
                isActive = false;
                FragQobuzSeeArtist.this.onOptionSelected(index);
                optionsDialog.dismiss();
            }
        });
    }

}
