/*
 * Shows one featured post from the Napster catalog: a header image with a play button, the date, a
 * description whose bracketed links become tappable, a button for the post's first playlist or
 * album, and grids of related albums and posts. Data arrives in stages: loadContent fetches the
 * post detail, and PostDetailListener then starts the playlist-track, album and related-post
 * requests. The album and related-post responses are gathered in id maps until every expected id
 * has answered. Three loaded flags gate showContentIfReady, which reveals the sections and clears
 * the loading indicator only after all three are set. The play button checks the current device's
 * DLNA state, so it can pause or resume this playlist or start it through PlayService, or in alarm
 * mode hand it to the alarm picker.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.rhapsody.AlbumCallback;
import com.galsaza.action.rhapsody.ApiUrls;
import com.galsaza.action.rhapsody.ListCallback;
import com.galsaza.action.rhapsody.NapsterApi;
import com.galsaza.action.rhapsody.RhapsodyAccountManager;
import com.galsaza.action.rhapsody.SingleResultCallback;
import com.galsaza.adapter.rhapsody.AlbumGridAdapter;
import com.galsaza.adapter.rhapsody.PostListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.Content;
import com.galsaza.model.rhapsody.FeaturedItem;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.Playlist;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.service.PlayService;
import com.galsaza.utils.AnimationUtils2;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A detail page pushed onto R.id.vfrag; call setPost before the view is created so the title, date
 * and loadContent have a post to work with.
 */
public class FragRhapsodyPostDetail extends FragRhapsodyBase {
    /**
     * Set by setPost and replaced by the fetched item in PostDetailListener.onSuccess; most
     * handlers below dereference it without a null check.
     */
    private FeaturedItem post = null;
    
    private Button      backButton = null;
    private TextView    titleView = null;
    private Button      moreButton = null;

    private View        imageHeader = null;
    private Button      optionButton = null;
    private Button      presetButton = null;
    /**
     * Its icon reflects the device play state through updatePlayButton, and a tap goes to
     * togglePlayback.
     */
    private ImageView   playButton = null;
    private ImageView   headerImage = null;
    
    /**
     * Kept INVISIBLE until showContentIfReady, and stays hidden if the post detail could not be
     * loaded.
     */
    private View        playlistsLayout = null;
    private TextView    playlistOrAlbumsLabel = null;
    private TextView    postDate = null;
    private TextView    postContent = null;
    private Button      playlistsOrAlbumsButton = null;

    // Related Albums
    private View            albumsLayout = null;
    /**
     * The views in this group and the next exist only after their ViewStub is inflated, so they
     * stay null for posts without related albums or posts.
     */
    private TextView        relatedAlbumsTitle = null;
    private Button          allAlbumsButton = null;
    private ExpendGridView  albumsGrid = null;
    private AlbumGridAdapter albumAdapter;

    // Related posts
    private View            relatedPostsLayout = null;
    private Button          relatedPostsButton = null;
    private TextView        relatedPostsTitle = null;
    private ExpendListView  relatedPostsList = null;
    private PostListAdapter relatedPostsAdapter = null;

    View headerView;

    /**
     * One listener serves every button; it tells them apart by comparing the clicked view with the
     * stored fields.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if ( view == backButton ) {
                FragmentNavigator.goBack(getActivity());
            } else if ( view == moreButton ) {
                // The more button opens the search page rather than anything specific to this
                // post.
                FragRhapsodySearch fl = new FragRhapsodySearch();
                FragRhapsodyBase.addFragment(getActivity(), R.id.vfrag, fl, true);
            } else if ( view == playButton ) {
                togglePlayback();
            } else if ( view == playlistsOrAlbumsButton ) {
                // The first playlist takes priority over the first album; with neither, the tap
                // does nothing.
                if (( post.playlists != null ) && ( post.playlists.size() > 0 )) {
                    FragRhapsodyPlaylistTracks fl = new FragRhapsodyPlaylistTracks();
                    // This copies the post name onto the playlist object itself, so the playlist
                    // page shows the post's title.
                    post.playlists.get(0).name = post.name;
                    fl.setPlaylist(post.playlists.get(0));
                    // The tracks come from PlaylistListener and are still null if that request has
                    // not returned yet.
                    fl.setTracks(playlistTracks);
                    FragRhapsodyBase.addFragment(getActivity(), R.id.vfrag, fl, true);
                } else if (( post.albums != null ) && ( post.albums.size() > 0 )) {
                    FragRhapsodyAlbumDetail fl = new FragRhapsodyAlbumDetail();
                    fl.setAlbum(post.albums.get(0));
                    FragRhapsodyBase.addFragment(getActivity(), R.id.vfrag, fl, true);
                }
            } else if (( view == relatedPostsButton ) && ( relatedPosts != null ) && ( relatedPosts.size() != 0 )) {
                // This branch is reached only when there are related posts to show, so the related
                // posts page never opens empty.
                FragRhapsodyRelatedPosts fl = new FragRhapsodyRelatedPosts();
                fl.setPosts(relatedPosts);
                FragRhapsodyBase.addFragment(getActivity(), R.id.vfrag, fl, true);
            }
        }
    };

    /**
     * Only stores the item; nothing is fetched until loadContent runs.
     */
    public void setPost(FeaturedItem post) {
        this.post = post;
    }

    @Override
    public void initViews() {
        // Looks up the shared header bar and shows the title with an ellipsis at the end, or an
        // empty title when no post was set.
        headerView = rootView.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        backButton = (Button)rootView.findViewById(R.id.vback);
        titleView = (TextView)rootView.findViewById(R.id.vtitle);
        titleView.setText((post == null) ? "" : post.name);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        moreButton = (Button)rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);

        // scrollView is declared in the base class.
        scrollView = (PTRScrollView)rootView.findViewById(R.id.vscroller);
        setupHeader();
    }

    /**
     * Must run after setupHeader, which finds playButton, playlistsOrAlbumsButton and the other
     * buttons. relatedPostsButton is bound later in setupRelatedPostsSection because it does not
     * exist before its stub is inflated.
     */
    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        playlistsOrAlbumsButton.setOnClickListener(clickListener);
    }

    /**
     * Depends on postDate and postContent, which setupHeader looks up.
     */
    @Override
    public void applyTheme() {
        postDate.setTextColor(ThemeColors.titleColor);
        postContent.setTextColor(ThemeColors.textColorPrimary);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // The inflated view is kept and returned again on later calls, so the views, listeners and
        // theme are set up only once per fragment instance.
        if ( rootView == null ) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_post_detail, null);

            // This order is required. bindListeners and applyTheme use views that initViews and
            // setupHeader look up.
            initViews();
            bindListeners();
            applyTheme();
        } 

        return rootView;
    }

    /**
     * Finds the header and body views, hides the option and preset buttons, and fills in what is
     * already known from the post passed to setPost.
     */
    private void setupHeader() {
        imageHeader = rootView.findViewById(R.id.image_header);
        // The header is as wide as the screen and as tall as the width_150 dimension.
        imageHeader.setLayoutParams(new LinearLayout.LayoutParams(
                                          WAApplication.appInstance.screenWidth,
                                          resources.getDimensionPixelOffset(R.dimen.width_150)));

        headerImage = (ImageView)rootView.findViewById(R.id.vcontent_header_img);
        optionButton = (Button)rootView.findViewById(R.id.voption);
        presetButton = (Button)rootView.findViewById(R.id.vpreset);
        playButton = (ImageView)rootView.findViewById(R.id.vplay);

        optionButton.setVisibility(View.GONE);
        presetButton.setVisibility(View.GONE);

        loadHeaderImage();
        
        playlistsLayout = rootView.findViewById(R.id.layout_view_playlists);
        // Revealed later by showContentIfReady once every request has returned.
        playlistsLayout.setVisibility(View.INVISIBLE);
        playlistOrAlbumsLabel = (TextView)rootView.findViewById(R.id.txt_playlist_or_albums);
        
        // Holds the raw key until showPlaylists or showAlbums sets a resolved label.
        playlistOrAlbumsLabel.setText("napster_View");
        playlistsOrAlbumsButton = (Button)rootView.findViewById(R.id.btn_playlists_or_albums);
        playlistsOrAlbumsButton.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_View") + ">");
        
        postDate = (TextView)rootView.findViewById(R.id.post_date);
        postDate.setFocusable(true);
        postDate.setFocusableInTouchMode(true);
        
        postContent = (TextView)rootView.findViewById(R.id.post_content);

        // Without a post the date stays blank; the views above are still looked up, so
        // bindListeners and applyTheme work either way.
        if ( post == null ) return;
        postDate.setText(formatDate(post.date));
    }

    /**
     * Treats the value as milliseconds since the epoch and formats it in the device time zone with
     * English month names. The output is the full month name, the day without padding, a comma,
     * then the four-digit year with no space after the comma.
     */
    private String formatDate(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d,yyyy", Locale.ENGLISH);
        return sdf.format(new Date(date));
    }

    /**
     * Called once during setup and again after the detail fetch, so a fuller imageUrl from the
     * server replaces the first image.
     */
    private void loadHeaderImage() {
        if ( post == null ) return;

        if ( StringUtils.isEmpty(post.imageUrl) ) return;
        loadImage(headerImage, post.imageUrl);
    }

    /**
     * The stub is replaced when inflated, so this may run only once; onAlbumsLoaded calls it only
     * while albumsLayout is still null.
     */
    private void setupAlbumsSection() {
        ViewStub stub = (ViewStub)rootView.findViewById(R.id.viewstub_albums);
        stub.inflate();

        albumsLayout = rootView.findViewById(R.id.layout_view_all_albums);

        relatedAlbumsTitle = (TextView)rootView.findViewById(R.id.txt_view_albums);
        relatedAlbumsTitle.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Related_Albums"));
        allAlbumsButton = (Button)rootView.findViewById(R.id.btn_all_albums);
        allAlbumsButton.setText(SkinResources.getString("napster_More"));
        // The more button is hidden, so only the grid items lead anywhere from this section.
        allAlbumsButton.setVisibility(View.GONE);

        albumsGrid = (ExpendGridView)rootView.findViewById(R.id.vgrid_all_albums);
        // The layout params are cast to LinearLayout.LayoutParams, so the grid's parent in the
        // stub layout must be a LinearLayout.
        LinearLayout.LayoutParams gParams = (LinearLayout.LayoutParams)albumsGrid.getLayoutParams();
        gParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        albumsGrid.setLayoutParams(gParams);

        // Two columns, with a width_5 gap at the left and right edges.
        albumsGrid.setNumColumns(2);
        albumsGrid.setPadding((int)resources.getDimension(R.dimen.width_5), 0, (int)resources.getDimension(R.dimen.width_5), 0);

        albumAdapter = new AlbumGridAdapter(this);
        albumAdapter.setMode(2);
        albumsGrid.setAdapter(albumAdapter);

        albumsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Reads the albums field at tap time, so it uses whatever list onAlbumsLoaded
                // stored last; out-of-range positions are ignored.
                if (( albums == null ) || ( albums.size() == 0 )) return;
                if (( position < 0 ) || ( position >= albums.size() )) return;
                
                FragRhapsodyAlbumDetail fl = new FragRhapsodyAlbumDetail();
                fl.setAlbum(albums.get(position));
                FragRhapsodyBase.addFragment(getActivity(), R.id.vfrag, fl, true);
            }
        });
    }

    /**
     * Same one-time rule as setupAlbumsSection: the stub can be inflated only once, and
     * onRelatedPostsLoaded guards this with relatedPostsLayout being null.
     */
    private void setupRelatedPostsSection() {
        ViewStub stub = (ViewStub)rootView.findViewById(R.id.viewstub_view_related_posts);
        stub.inflate();

        relatedPostsLayout = rootView.findViewById(R.id.layout_view_related_posts);
        // Hidden until showContentIfReady so the section does not appear before the other data.
        relatedPostsLayout.setVisibility(View.INVISIBLE);

        relatedPostsButton = (Button)rootView.findViewById(R.id.btn_related_posts);
        relatedPostsButton.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_More") + " >");
        
        relatedPostsTitle = (TextView)rootView.findViewById(R.id.tv_relatedposts);
        relatedPostsTitle.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Related_Posts"));
        
        relatedPostsList = (ExpendListView)rootView.findViewById(R.id.vlist_related_post);
        // A transparent divider with zero height leaves no visible gap between rows.
        relatedPostsList.setFocusable(false);
        relatedPostsList.setDivider(new ColorDrawable(resources.getColor(R.color.transparent)));
        relatedPostsList.setDividerHeight(0);
        relatedPostsAdapter = new PostListAdapter(this);
        relatedPostsAdapter.setMode(2);
        relatedPostsList.setAdapter(relatedPostsAdapter);

        // Bound here rather than in bindListeners because the button exists only after the stub
        // inflates.
        relatedPostsButton.setOnClickListener(clickListener);

        relatedPostsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (( relatedPosts == null ) || relatedPosts.size() == 0) return;
                if (( position < 0 ) || ( position >= relatedPosts.size() )) return;
                
                // A tap opens another detail page for the related post, so these pages can stack
                // to any depth.
                FragRhapsodyPostDetail fl = new FragRhapsodyPostDetail();
                fl.setPost(relatedPosts.get(position));
                FragRhapsodyBase.addFragment(getActivity(), R.id.vfrag, fl, true);
            }
        });
    }

    /**
     * Does nothing without a post. Otherwise it shows the loading indicator first and sends the
     * detail request 150 ms later on the handler; showContentIfReady later removes the indicator.
     */
    @Override
    protected void loadContent() {
        super.loadContent();
        if ( post == null ) {
            return;
        }

        showLoading(SkinResources.getString(WAApplication.appInstance, 0, "napster_Loading____"), true, 5000L);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The listener is created on first use and reused, so its failure count carries
                // over across reloads.
                if ( postDetailListener == null ) {
                    postDetailListener = new PostDetailListener();
                }
                NapsterApi.getPost(post.id, postDetailListener, true);
            }

        }, 150L);
    }

    /**
     * Each flag may be set in any order by different callbacks, so every path that sets one calls
     * this, and only the last call reveals the page. For example, with no albums and no related
     * posts, showAlbums and loadRelatedPosts set their flags at once, but the page waits until
     * postLoaded is set.
     */
    private void showContentIfReady() {
        if ( !(postLoaded && albumsLoaded && relatedPostsLoaded)) {
            return;
        }

        // Each section is touched only if its views exist; the album and related-post sections are
        // created only when they have items.
        if ( playlistsLayout != null ) {
            if ( postMissing ) {
                playlistsLayout.setVisibility(View.INVISIBLE);
            } else {
                playlistsLayout.setVisibility(View.VISIBLE);
            }
        }
        if ( albumsLayout != null ) {
        	albumsLayout.setVisibility(View.VISIBLE);
        }
        if ( relatedPostsLayout != null ) {
        	relatedPostsLayout.setVisibility(View.VISIBLE);
        }

        // Clears the indicator that loadContent showed.
        WAApplication.appInstance.showLoading(getActivity(), false, null);
    }

    /**
     * True if the post detail data failed to load; the playlists section then stays hidden.
     */
    private boolean postMissing = false;
    /** True once the post detail request has returned */
    private boolean postLoaded = false;
    /** True if related albums were loaded, or tried to load, for the post detail item */
    private boolean albumsLoaded = false;
    
    /** True if related posts were loaded, or tried to load, for the post detail item */
    private boolean relatedPostsLoaded = false;

    /**
     * Tracks of the post's first playlist; stays null until PlaylistListener gets a non-empty
     * list, and is passed to the play state checks and the playlist page.
     */
    private List<RhapsodyTrack> playlistTracks = null;

    /**
     * Albums in the post's order that returned data; the grid adapter and its click handler both
     * read this list.
     */
    List<RhapsodyAlbum> albums = null;
    /**
     * One entry per album id that has answered, with null for a failed one, so containsKey shows
     * that a response arrived even when there is no album.
     */
    private HashMap<String, RhapsodyAlbum> albumsById = null;
    
    /**
     * Related posts that returned data, in the post's order; it backs the list, its click handler
     * and the more button.
     */
    private List<FeaturedItem> relatedPosts = null;
    /**
     * Keyed like albumsById: a null value records a failed related-post request.
     */
    private HashMap<String, FeaturedItem> relatedPostsById = null;

    /**
     * Each listener is created on first use and kept, so repeat loads reuse the same instance.
     */
    PostDetailListener postDetailListener = null;
    PlaylistListener playlistListener;
    RelatedAlbumListener albumListener = null;
    private RelatedPostListener relatedPostListener = null;

    /**
     * Receives the post detail fetched by loadContent and starts every follow-up request.
     */
    class PostDetailListener
    implements AlbumCallback<FeaturedItem, String>
    {

        private int retryCount;

        @Override
        public void onSuccess(FeaturedItem newItem, String id)
        {
            // The count is reset on any answer from the server, even an empty one.
            retryCount = 0;
            // An empty answer sets all three flags so that the page leaves the loading state, and
            // the playlists section stays hidden.
            if (newItem == null) {
                postLoaded = true;
                postMissing = true;
                albumsLoaded = true;
                relatedPostsLoaded = true;
                showContentIfReady();
                return;
            }
            
            postMissing = false;
            // From here on, clicks, playback and the album and related-post callbacks read the
            // fetched item's lists.
            post = newItem;
            loadHeaderImage();

            // These may set albumsLoaded or relatedPostsLoaded at once when the post has no albums
            // or related posts; their early calls to showContentIfReady do nothing until
            // postLoaded is set below.
            showPlaylists(newItem);
            showAlbums(newItem);
            showDescription(newItem);
            
            loadRelatedPosts(newItem);
            
            // Set last, after all follow-up requests have started, so the call below is the one
            // that can finish the page when the other flags are already set.
            postLoaded = true;
            showContentIfReady();
        }

        @Override
        public void onFailure(Throwable throwable, String id)
        {
            // The page gives up on the follow-up data and ends the loading state at once, with the
            // playlists section hidden.
            postLoaded = true;
            postMissing = true;
            albumsLoaded = true;
            relatedPostsLoaded = true;

            showContentIfReady();
            
            // Failures are counted, but nothing is retried
            if (++retryCount >= 3) {
            }
        }

    }

    /**
     * Stores the first playlist's tracks and refreshes the play button for them.
     */
    private class PlaylistListener
    implements ListCallback<RhapsodyTrack>
    {

        @Override
        public void onSuccess(List<RhapsodyTrack> tracks) {
            // An empty or missing list leaves playlistTracks as it was.
            if (( tracks == null ) || ( tracks.size() == 0 )) return;
            playlistTracks = tracks;
            isCurrentTrackPlaying(playlistTracks);
        }

        @Override
        public void onFailure(Throwable throwable) {
        }

    }

    /**
     * Maps each stamped link text to where its visible name starts in the final text;
     * buildClickableContent fills it and reads it back.
     */
    Map<String, Integer> linkIndexes;

    /**
     * Appends a random stamp after each "[...)" link, so two identical links become different
     * strings and get separate entries in linkIndexes. For example, "[Foo](Art.1)" becomes
     * "[Foo](Art.1)#~123~#", where the number is random.
     */
    private String addLinkStamps(String content)
    {
        AppLogger.info("MUZO-UI", "RHAPSODY original content: " + content);
        StringBuffer buffer = new StringBuffer();
        // The lazy match runs from a '[' to the nearest ')' after it, so a link must not have a
        // ')' inside its brackets.
        Pattern pattern = Pattern.compile("\\[.*?\\)");
        Matcher matcher = pattern.matcher(content);
        Random rand = new Random();
        while ( matcher.find() ) {
            // quoteReplacement keeps any '$' or '\\' in the link text from being read as a group
            // reference.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(matcher.group() + "#~" + rand.nextInt(Integer.MAX_VALUE) + "~#"));
        }
        // Copies the text after the last link.
        matcher.appendTail(buffer);
        AppLogger.info("MUZO-UI", "RHAPSODY add stamp content:" + buffer.toString());
        return (buffer.toString());
    }

    /**
     * Turns every "[name](target)" link into the bare name with a LinkSpan over it. For example,
     * "See [Foo](Art.1) now" is stamped, then becomes "See Foo now" with a span over positions 4
     * to 7 that carries the full stamped link text.
     */
    private SpannableString buildClickableContent(String content)
    {
        // The map is cleared on each call, so spans are built only from this content's links.
        if (linkIndexes == null) {
            linkIndexes = new HashMap<String, Integer>();
        } else {
            linkIndexes.clear();
        }
        String aContent = addLinkStamps(content);
        List<String> linkList = findLinks(aContent);
        for (int i = 0; i < linkList.size(); ++i) {
            String linkContent = linkList.get(i);
            // The index is taken after the links before it have already been shortened. Links are
            // found left to right, and each later replacement lies to the right, so an index stays
            // valid once recorded.
            int index = aContent.indexOf(linkContent);
            String name = extractLinkName(linkContent);
            AppLogger.info("MUZO-UI", "RHAPSODY name: " + name + "       linkContent: " + linkContent + "    length:" + name.length());
            // Replaces only this stamped link, because the stamp makes its text unique.
            aContent = aContent.replace(linkContent, name);
            linkIndexes.put(linkContent, index);
        }
        // Spans are added only after every replacement, because the text is fixed once a
        // SpannableString is built.
        SpannableString aSpannableStr = new SpannableString(aContent);
        for (int j = 0; j < linkList.size(); ++j) {
            String linkContent = linkList.get(j);
            String name = extractLinkName(linkContent);
            // The span covers exactly the name written in place of the link, so its end is the
            // index plus the name's length.
            int index = linkIndexes.get(linkContent);
            aSpannableStr.setSpan(new LinkSpan(linkContent), index, index + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return (aSpannableStr);
    }
    
    /**
     * Returns the text between the first '(' and the following ')', without the parentheses, or
     * null when there are none. For example, "[Foo](alb.42)" gives "alb.42".
     */
    private String extractLinkId(String linkText)
    {
        if (linkText == null) return (null);
        Pattern pattern = Pattern.compile("\\(.*?\\)");
        Matcher matcher = pattern.matcher(linkText);
        if (matcher.find()) {
            String id = matcher.group();
            // Every parenthesis in the match is removed, not just the outer pair.
            id = id.replaceAll("\\(","").replaceAll("\\)","");
            return (id);
        }
        
        return (null);
    }
    
    /**
     * Finds links that already carry a stamp from addLinkStamps; unstamped "[...)" text is not
     * matched.
     */
    private List<String> findLinks(String htmlText)
    {
        List<String> links = new ArrayList<String>();
        // The stamp must hold at least one digit, which nextInt always gives.
        Pattern pattern = Pattern.compile("\\[.*?\\)#~[0-9]+?~#");
        Matcher matcher = pattern.matcher(htmlText);
        while (matcher.find()) {
            String link = matcher.group();
            AppLogger.info("MUZO-UI", "RHAPSODY link: " + link);
            links.add(link);
        }
        return (links);
    }
    
    /**
     * Returns the text in the first pair of square brackets with the brackets and underscores
     * removed and the ends trimmed. For example, "[ Foo_Bar ](x)" gives "FooBar".
     */
    private String extractLinkName(String linkText)
    {
        if (linkText == null) return (null);
        Pattern pattern = Pattern.compile("\\[.*?\\]");
        Matcher matcher = pattern.matcher(linkText);
        if (matcher.find()) {
            String name = matcher.group();
            name = name.replaceAll("\\[","").replaceAll("]","").replaceAll("_", "").trim();
            return (name);
        }
        
        return (null);
    }
    
    /**
     * Pulls a track id from the link's parenthesised target. For example, "[Song](tra.123)" gives
     * "tra.123". It returns null when there is no target or the target has no "tra." followed by
     * digits in any letter case.
     */
    private String extractTrackId(String content)
    {
        String trackId = null;
        if ((content == null) || (content.length() == 0)) return (trackId);
        String id = extractLinkId(content);
        if ((id == null) || (id.length() == 0)) return (trackId);
        
        // The id needs at least one digit after the dot.
        Pattern pattern = Pattern.compile("[tT][rR][aA][.][0-9]*[0-9]");
        Matcher matcher = pattern.matcher(id);
        if (matcher.find()) {
            trackId = matcher.group();
        }
        
        return (trackId);
    }

    /**
     * Only checks for a '[' followed later by a ')'; the link text itself is not checked.
     */
    private boolean hasLinks(String htmlText)
    {
        Pattern pattern = Pattern.compile("\\[.*?\\)");
        Matcher matcher = pattern.matcher(htmlText);
        return (matcher.find());
    }

    /**
     * Holds the full stamped link text and chooses where a tap goes from the kind of id in it.
     */
    class LinkSpan extends ClickableSpan
    {

        private String text; 

        public LinkSpan(String text)
        {
            this.text = text;
        }

        @Override
        public void onClick(View widget)
        {
            // The checks are made in order against the whole upper-cased link text, name included,
            // so the first kind found wins: artist, then album, then track, then playlist. A name
            // such as "[art.5]" would therefore match the artist branch.
            if (text.toUpperCase().matches(".*[A][R][T][.][0-9]*[0-9].*")) {
                String artistId = extractLinkId(text);
                String name = extractLinkName(text);
                RhapsodyArtist artist = new RhapsodyArtist();
                artist.id = artistId;
                artist.name = name;
                FragRhapsodyArtistDetail fl = new FragRhapsodyArtistDetail();
                fl.setArtist(artist);
                FragRhapsodyBase.addFragment(getActivity(), R.id.vfrag, fl, true);
            } else if (text.toUpperCase().matches(".*[A][L][B][.][0-9]*[0-9].*")) {
                String albumId = extractLinkId(text); 
                String name = extractLinkName(text);
                RhapsodyAlbum album = new RhapsodyAlbum();
                album.id = albumId;
                album.name = name;
                FragRhapsodyAlbumDetail fl = new FragRhapsodyAlbumDetail();
                fl.setAlbum(album);
                FragRhapsodyBase.addFragment(getActivity(), R.id.vfrag, fl, true);
            } else if (text.toUpperCase().matches(".*[T][R][A][.][0-9]*[0-9].*")) {
                String trackId = extractTrackId(text);
                String trackName = extractLinkName(text);
                openAlbum(trackId);
            } else if (text.toUpperCase().matches(".*[P][P][.][0-9]*[0-9].*")) {
                String name = extractLinkName(text);
                String id = extractLinkId(text);
                Playlist playlist = new Playlist();
                playlist.id = id;
                playlist.name = name;
                FragRhapsodyPlaylistTracks fl = new FragRhapsodyPlaylistTracks();
                fl.setPlaylist(playlist);
                FragRhapsodyBase.addFragment(getActivity(), R.id.vfrag, fl, true);
            } else {
                // Anything else is treated as a web address and opened with ACTION_VIEW.
                String url = extractLinkId(text);
                String name = extractLinkName(text);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                // With no app able to open the address, the tap is only logged.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppLogger.info("MUZO-UI", "RHAPSODY no activity for link: " + url);
                }
            }
        }

        /**
         * Every link kind gets the theme link color and an underline.
         */
        @Override
        public void updateDrawState(TextPaint ds)
        {
            if (text.toUpperCase().contains("ART.")) {
                ds.setColor(ThemeColors.linkColor);
            } else if (text.toUpperCase().contains("ALB.")) {
                ds.setColor(ThemeColors.linkColor);
            } else if (text.toUpperCase().contains("TRA.")) {
                ds.setColor(ThemeColors.linkColor);
            } else if (text.toUpperCase().contains("PP.")) {
                ds.setColor(ThemeColors.linkColor);
            } else {
                ds.setColor(ThemeColors.linkColor);
            }
            ds.setUnderlineText(true);
        }

    }

    /**
     * Reports whether the device is playing one of these tracks, and updates the play button as a
     * side effect. It returns false with the button untouched when there is no device or the
     * device's source is not this service. An empty track list shows the stopped icon, and the
     * first playing track shows the device's own status.
     */
    private boolean isCurrentTrackPlaying(List<RhapsodyTrack> tracks)
    {
    	DeviceItem devItem = WAApplication.appInstance.currentDevice;
		if ( devItem == null ) return false;
		DeviceInfoExt devInfoExt = devItem.devInfoExt;
		// Assumes devInfoExt and its track source are never null once a device is set.
		String trackSrc = devInfoExt.getDlnaTrackSource();
		if (!trackSrc.contains(getSourceName())) {
			return false;
		}
		if (( tracks == null ) || ( tracks.size() == 0 )) {
        	updatePlayButton("STOPPED");
        	return false;
        }
        for (int i = 0; i < tracks.size(); ++i) {
            if (isTrackPlaying(tracks.get(i).id)) {
            	updatePlayButton(devInfoExt.getDlnaPlayStatus());
                return true;
            }
        }
        return false;
    }

    // Handle collection of all albums upon successfully loading them or returning null
    private List<RhapsodyAlbum> collectAlbums(HashMap<String, RhapsodyAlbum> albumsById, FeaturedItem post)
    {
        // Keeps the post's album order and skips albums whose request failed, so the result can be
        // shorter than post.albums; null means nothing to show.
        if (( post.albums == null ) || ( post.albums.size() == 0 )) return (null);
        if (( albumsById == null ) || ( albumsById.size() == 0 )) return (null);
        List<RhapsodyAlbum> albumsList = new ArrayList<RhapsodyAlbum>();
        for (int i = 0; i < post.albums.size(); ++i) {
            RhapsodyAlbum album = post.albums.get(i);
            if ( album != null ) {
                // A stored null value, left by a failed request, gives null here, so that album is
                // dropped.
                RhapsodyAlbum loaded = albumsById.get(album.id);
                if ( loaded != null ) {
                    albumsList.add(loaded);
                }
            }
        }
        return (albumsList);
    }

    /**
     * Same as collectAlbums for related posts: post order, failures dropped, null when there is
     * nothing.
     */
    private List<FeaturedItem> collectRelatedPosts(HashMap<String, FeaturedItem> itemsById, FeaturedItem post)
    {
        if (( post.relatedPosts == null ) || ( post.relatedPosts.size() == 0 )) return (null);
        if (( itemsById == null ) || ( itemsById.size() == 0 )) return (null);

        List<FeaturedItem> itemsList = new ArrayList<FeaturedItem>();
        for (int i = 0; i < post.relatedPosts.size(); ++i) {
            FeaturedItem item = post.relatedPosts.get(i);
            if ( item != null ) {
                FeaturedItem loaded = itemsById.get(item.id);
                if ( loaded != null ) {
                    itemsList.add(loaded);
                }
            }
        }
        return (itemsList);
    }

    // Called after each album response; updates the UI once every album has responded
	private void onAlbumsLoaded(HashMap<String, RhapsodyAlbum> idMap, FeaturedItem post) {
        // Runs after every single response; nothing happens until each album id in the post has a
        // key in the map.
        if (( post.albums == null ) || ( post.albums.size() == 0 )) return;
        if (( idMap == null ) || ( idMap.size() == 0 )) return;
        // containsKey is used instead of get, so an id that failed and was stored as null still
        // counts as answered.
        boolean allResponded = true;
        for (int i = 0; i < post.albums.size(); ++i) {
            RhapsodyAlbum album = post.albums.get(i);
            if (( album != null ) && (!idMap.containsKey(album.id))) {
                allResponded = false;
                break;
            }
        }
        
        // When every album failed, albumsLoaded is still set so the page can finish loading, and
        // the albums section is never created.
        if ( allResponded ) {
            albums = collectAlbums(idMap, post);
            if (( albums == null ) || ( albums.size() == 0 )) {
            	albumsLoaded = true;
            	showContentIfReady();
            	return;
            }
            
            // The stub is inflated on the first complete result only; a later reload reuses the
            // section and just replaces the adapter data.
            if ( albumsLayout == null ) {
            	setupAlbumsSection();
            }
            albumAdapter.setData(albums);
            
            albumsLoaded = true;
            showContentIfReady();
        }
    }

    // Called after each related post response; updates the UI once every post has responded
	private void onRelatedPostsLoaded(HashMap<String, FeaturedItem> idMap, FeaturedItem post)
    {
        if (( post.relatedPosts == null ) || ( post.relatedPosts.size() == 0 )) return;
        if (( idMap == null ) || ( idMap.size() == 0 )) return;
        boolean allResponded = true;
        for (int i = 0; i < post.relatedPosts.size(); ++i) {
            FeaturedItem item = post.relatedPosts.get(i);
            if (( item != null ) && (!idMap.containsKey(item.id))) {
                allResponded = false;
                break;
            }
        }

        if ( allResponded ) {
        	relatedPosts = collectRelatedPosts(idMap, post);
        	if (( relatedPosts == null ) || ( relatedPosts.size() == 0 )) {
        		relatedPostsLoaded = true;
        		showContentIfReady();
        		return;
        	}
        	
        	if ( relatedPostsLayout == null ) {
        		setupRelatedPostsSection();
        	}
        	
            relatedPostsAdapter.setData(relatedPosts);
            relatedPostsLoaded = true;
            showContentIfReady();
        }
    }

    /**
     * Records each album answer against the current post's album list, then asks onAlbumsLoaded
     * whether the set is complete.
     */
    class RelatedAlbumListener
    implements AlbumCallback<RhapsodyAlbum, String>
    {

        @Override
        public void onSuccess(RhapsodyAlbum newItem, String id)
        {
            // A post without albums ignores late answers.
            if (( post.albums == null ) || ( post.albums.size() == 0 )) return;
            for (int i = post.albums.size() - 1; i >= 0; --i) {
                RhapsodyAlbum album = post.albums.get(i);
                // Only ids in the current post's list are stored, so answers for any other id
                // never enter the map.
                if ((album != null ) && ( id.equals(album.id) )) {
                    albumsById.put(id, newItem);
                }
            }
            onAlbumsLoaded(albumsById, post);
        }

        @Override
        public void onFailure(Throwable throwable, String id)
        {
            if (( post.albums == null ) || ( post.albums.size() == 0 )) return;
            for (int i = post.albums.size() - 1; i >= 0; --i) {
                RhapsodyAlbum album = post.albums.get(i);
                if ((album != null ) && ( id.equals(album.id) )) {
                    // Failure stores a null value so that the id still counts as answered.
                    albumsById.put(id, null);
                }
            }
            onAlbumsLoaded(albumsById, post);
        }

    }

    /**
     * Same bookkeeping as RelatedAlbumListener, for related-post answers kept in relatedPostsById.
     */
    private class RelatedPostListener
    implements AlbumCallback<FeaturedItem, String>
    {
        @Override
        public void onSuccess(FeaturedItem newItem, String id)
        {
            if (( post.relatedPosts == null ) || ( post.relatedPosts.size() == 0 )) return;
            for (int i = post.relatedPosts.size() - 1; i >= 0; --i) {
                FeaturedItem item = post.relatedPosts.get(i);
                if ((item != null ) && ( id.equals(item.id) )) {
                    relatedPostsById.put(id, newItem);
                }
            }
            onRelatedPostsLoaded(relatedPostsById, post);
        }

        @Override
        public void onFailure(Throwable throwable, String id)
        {
            if (( post.relatedPosts == null ) || ( post.relatedPosts.size() == 0 )) return;
            for (int i = post.relatedPosts.size() - 1; i >= 0; --i) {
                FeaturedItem item = post.relatedPosts.get(i);
                if ((item != null ) && ( id.equals(item.id) )) {
                    relatedPostsById.put(id, null);
                }
            }
            onRelatedPostsLoaded(relatedPostsById, post);
        }

    }

    // Shows the first "WEB" description; links in it become clickable spans
    private void showDescription(FeaturedItem post) {
        // Does nothing without descriptions, and leaves postContent unchanged.
        if (( post.descriptions == null ) || ( post.descriptions.size() == 0 )) return;
        String webLink = null;
        for (int i = 0; i < post.descriptions.size(); ++i) {
        	Content desc = post.descriptions.get(i);
        	// Chooses the first description whose type contains "WEB" in any case; the type is
        	// assumed to be non-null.
        	if ( desc.type.toUpperCase().contains("WEB") ) {
        		webLink = desc.text;
        		break;
        	}
        }
        
        // Underscores become spaces in both branches before the text is shown or parsed for links.
        if (StringUtils.isEmpty(webLink)) return;
        if (! hasLinks(webLink) ) {
            String text = webLink.replaceAll("_", " ");
        	postContent.setText(text);
        } else {
            String text = webLink.replaceAll("_", " ");
            SpannableString ss = buildClickableContent(text);
            postContent.setText(ss);
            // Without LinkMovementMethod, taps on the TextView would not reach the LinkSpans.
            postContent.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Maps a DLNA play status to the button image: "PLAYING" shows the play drawable,
     * "TRANSITIONING" runs a frame animation over a background, and "STOPPED" or any other status
     * shows the pause drawable.
     */
    private void updatePlayButton(String mode)
    {
        // In alarm mode the button keeps whatever look it already has.
        if ( alarmMode ) {
            return;
        } else {
            // Clears the background so the transitioning background from an earlier call does not
            // remain behind a still icon.
            playButton.setBackground(null);
            
            if ( mode.equals("STOPPED") ) {
                playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
            } else if ( mode.equals("PLAYING") ) {
                playButton.setImageResource(R.drawable.select_icon_mymusic_play);
            } else if ( mode.equals("TRANSITIONING") ) {
                AnimationUtils2.playFrameAnimation(R.drawable.play_transitioning, playButton);
                playButton.setBackgroundResource(R.drawable.shape_play_transitioning_bg);
            } else {
                playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
            }
        }
    }
    
    /**
     * Fetches the track for a track link and opens its album page with that track selected; an
     * empty id does nothing.
     */
    private void openAlbum(String trackId)
    {
        if (StringUtils.isEmpty(trackId)) return;
        showLoading(SkinResources.getString(WAApplication.appInstance, 0, "napster_Please_wait"), true, 3000L);
        // Both callbacks clear the indicator shown just above; a failed lookup just stays on this
        // page.
        final SingleResultCallback<RhapsodyTrack> srcb = new SingleResultCallback<RhapsodyTrack>() {

            @Override
            public void onSuccess(RhapsodyTrack item)
            {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                FragRhapsodyAlbumDetail fl = new FragRhapsodyAlbumDetail();
                fl.setAlbum(item.album);
                fl.setSelectedTrackId(item.id);
                FragRhapsodyBase.addFragment(getActivity(), R.id.vfrag, fl, true);
            }

            @Override
            public void onFailure(Throwable throwable)
            {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }

        }; 
        
        NapsterApi.getTrack(trackId, srcb);
    }

    /**
     * Starts fetching the first playlist's tracks; the result only feeds the play button and the
     * playlist page, so no loaded flag waits for it.
     */
    private void showPlaylists(FeaturedItem post) {
        if (( post == null ) || ( post.playlists == null ) || ( post.playlists.size() == 0 )) return;
        // When the post also has albums, showAlbums runs next and replaces this label.
        playlistOrAlbumsLabel.setText(SkinResources.getString("napster_View") + " " + SkinResources.getString("napster_Playlists"));
        
        if ( playlistListener == null )
            playlistListener = new PlaylistListener();
        NapsterApi.getPlaylistTracks(post.playlists.get(0).id, playlistListener, true);
    }

    /**
     * Requests every album in the post, one call per album id. With none, albumsLoaded is set at
     * once so the page is not held up.
     */
    private void showAlbums(FeaturedItem post) {
        if (( post == null ) || ( post.albums == null ) || ( post.albums.size() == 0 )) {
            albumsLoaded = true;
            showContentIfReady();
            return;
        }
        playlistOrAlbumsLabel.setText(SkinResources.getString("napster_View") + " " + SkinResources.getString("napster_Albums"));
        
        if ( albumListener == null ) {
            albumListener = new RelatedAlbumListener();
        }

        // Clearing the map drops answers from an earlier load so that onAlbumsLoaded counts only
        // this post's albums.
        if ( albumsById == null ) {
            albumsById = new HashMap<String, RhapsodyAlbum>();
        } else {
            albumsById.clear();
        }

        // Each album in the list must be non-null with an id, because the id is read when the
        // request is made.
        for (int i = 0; i < post.albums.size(); ++i) {
            RhapsodyAlbum srcAlbum = post.albums.get(i);
            AppLogger.info("MUZO-UI", "RHAPSODY related album id: " + post.albums.get(i).id);
            NapsterApi.getAlbum(srcAlbum.id, albumListener);
        }
    }
    
    /**
     * Requests the detail of each related post, like showAlbums, and sets relatedPostsLoaded at
     * once when the post has none.
     */
    private void loadRelatedPosts(FeaturedItem post)
    {
        if (( post.relatedPosts == null ) || ( post.relatedPosts.size() == 0 )) {
        	relatedPostsLoaded = true;
        	showContentIfReady();
        	return;
        }

        if ( relatedPostListener == null ) {
            relatedPostListener = new RelatedPostListener();
        }

        if ( relatedPostsById == null ) {
            relatedPostsById = new HashMap<String, FeaturedItem>();
        } else {
            relatedPostsById.clear();
        }

        for (int i = 0; i < post.relatedPosts.size(); ++i) {
        	FeaturedItem item = post.relatedPosts.get(i);
            AppLogger.info("MUZO-UI", "RHAPSODY related post id: " + post.relatedPosts.get(i).id);
            // One shared listener takes every answer; RelatedPostListener works out which entry
            // each answer belongs to from the returned id.
            NapsterApi.getPost(item.id,  relatedPostListener, true);
        }
    }

    /**
     * Forwards every update to the base class, and on a fragment-hide message rechecks the play
     * state on the handler so the button matches the device.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if ((data instanceof MessageMenuObject)) {
            MessageMenuObject mmo = (MessageMenuObject) data;
           // Does nothing if the handler is not set.
           if (mmo.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
               if ( handler == null ) return;
               handler.post(new Runnable() {
                   @Override
                   public void run()
                   {
                       isCurrentTrackPlaying(playlistTracks);
                   }
               });
            }
        }
    }

    /**
     * In alarm mode a tap picks this playlist for an alarm. Otherwise it acts as a play or pause
     * toggle when the device is already playing this post's tracks, and starts the first playlist
     * when it is not.
     */
    private void togglePlayback() {
        if ( alarmMode ) {
            selectForAlarm();
            return;
        }
        
        DeviceItem devItem = WAApplication.appInstance.currentDevice;
        if ( devItem == null ) return;
        DeviceInfoExt devInfoExt = devItem.devInfoExt;
        // isCurrentTrackPlaying also refreshes the button before the toggle works out the new
        // status.
        if ( isCurrentTrackPlaying(playlistTracks) ) {
            String curPlayStatus = devInfoExt.getDlnaPlayStatus();
            String newPlayStatus = curPlayStatus;
            if (curPlayStatus.equals("STOPPED")) {
                WAApplication.appInstance.getPlayController().play();
                newPlayStatus = "PLAYING";
            } else if (curPlayStatus.equals("PLAYING")) {
                WAApplication.appInstance.getPlayController().pause();
                newPlayStatus = "PAUSED_PLAYBACK";
            } else if (curPlayStatus.equals("PAUSED_PLAYBACK")) {
                WAApplication.appInstance.getPlayController().play();
                newPlayStatus = "PLAYING";
            }
            // Any other status, such as "TRANSITIONING", sends no command but is still stored
            // locally and shown.
            devInfoExt.setDlnaPlayStatusByLocal(newPlayStatus);
            updatePlayButton(newPlayStatus);
        } else {
        	// Nothing starts when the base class blocks playback or the post has no playlist.
        	if (isPlaybackBlocked()) return;
            if (( post == null ) || ( post.playlists == null ) || ( post.playlists.size() == 0 )) return;
            
            NapsterSourceItem srcItem = new NapsterSourceItem();
            srcItem.Name = post.name;
            srcItem.Source = getSourceName();
            srcItem.loginUserName = RhapsodyAccountManager.getInstance().getUserInfo(pageTag, getSourceName()).username;
            // The playlist-tracks URL format is filled with the first playlist's id and a fixed
            // second argument, the same as in selectForAlarm.
            String serviceUrl = ApiUrls.getPlaylistTracksFormat();
            srcItem.SearchUrl = String.format(serviceUrl, post.playlists.get(0).id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
            RhapsodyGetUserInfoItem userInfo = RhapsodyAccountManager.getInstance().getUserInfo(getSourceName());
            // The login flag is 1 only when the stored user info carries the message
            // "Auto_Define", and the user id is then taken from it.
            if (( userInfo != null ) && ( userInfo.msg != null ) && ( userInfo.msg.equals("Auto_Define") )) {
                srcItem.isLogin = 1;
                srcItem.userID = userInfo.username;
            } else {
                srcItem.isLogin = 0;
            }
            // PlayService gets a one-item list holding an empty AlbumInfo and starts at index 0;
            // the tracks are fetched from the source item's URL, not from this list.
            List<AlbumInfo> listAlbum = Arrays.asList(new AlbumInfo());

            PlayService.play(srcItem, listAlbum, 0);
            // The loading indicator is shown while the device begins the new queue.
            showLoading(true);
        }
    }

    /**
     * Does nothing when the post has no playlist; otherwise it sends the first playlist to the
     * host activity as an alarm choice.
     */
    private void selectForAlarm()
    {
        if (( post == null ) || ( post.playlists == null ) || ( post.playlists.size() == 0 )) return;
        org.teleal.cling.support.playqueue.callback.model.a item = new org.teleal.cling.support.playqueue.callback.model.a();
        String serviceUrl = ApiUrls.getPlaylistTracksFormat();
        item.c = String.format(serviceUrl, post.playlists.get(0).id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
        // getActivity() is cast to AlarmMusicSelectActivity, so this works only when that activity
        // hosts the page; any other host makes the cast throw ClassCastException.
        AlarmContextItem aci = new AlarmContextItem(getSourceName(), item);
        aci.setName(post.name);
        ((AlarmMusicSelectActivity)getActivity()).selectAlarmItem(aci);
    }

}
