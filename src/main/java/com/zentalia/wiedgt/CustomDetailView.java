/*
 * Builds a detail page's whole view tree in code in the constructor, with no layout file, as a
 * vertical stack whose last row, the list, takes all leftover height. Setters fill the header and
 * show or hide parts. The info line, each subtitle, shuffle, menu three and the empty text start
 * hidden and appear only when a page calls their setter. Every tap goes to one listener field that
 * is read at tap time, so a listener set or replaced later takes effect, and taps before any
 * listener is set do nothing.
 */
package com.zentalia.wiedgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.utils.glide.GlideMgtUtil;
import com.zentalia.lpmsrecyclerview.LPRecyclerView;

/**
 * A detail page's frame: a toolbar, a header (cover, title, an info line and three subtitles with
 * icons), a row of buttons (play, shuffle, menu one and menu two), an empty-list text and the
 * track list. Taps on the cover, title and buttons go to the page's OnMenuItemClickListener. Pages
 * name the buttons two ways: play / preset (menu one) / more (menu two), or play all / menu one /
 * menu two / menu three (a media server's folder: bookmark, add to queue, sort); a page hears the
 * names it implements.
 */
public class CustomDetailView extends LinearLayout {

    /**
     * Only onShuffleClick and onMoreClick must be implemented. The buttons call the numbered
     * names, whose defaults fall through to the other naming: play calls onPlayAllClick, which
     * calls onPlayClick; menu one reaches onPresetClick; menu two reaches onMoreClick; menu
     * three's default does nothing. A page that overrides a numbered name no longer gets the older
     * one unless it calls it itself.
     */
    public interface OnMenuItemClickListener {
        default void onPlayClick() {
        }

        void onShuffleClick();

        default void onTitleClick() {
        }

        default void onPresetClick() {
        }

        default void onCoverClick() {
        }

        void onMoreClick();

        default void onPlayAllClick() {
            onPlayClick();
        }

        default void onMenuOneClick() {
            onPresetClick();
        }

        default void onMenuTwoClick() {
            onMoreClick();
        }

        default void onMenuThreeClick() {
        }
    }

    private final Toolbar toolbar;
    private final ImageView cover;
    private final TextView title;
    private final TextView detailInfo;
    private final LinearLayout subTitles;
    /**
     * Three subtitle rows, indexes 0 to 2, each hidden until its setter first gives it text.
     */
    private final TextView[] subTitle = new TextView[3];
    private final ImageView play;
    private final ImageView shuffle;
    private final ImageView menuOne;
    private final ImageView menuTwo;
    private final ImageView menuThree;
    private final TextView emptyView;
    private final LPRecyclerView recyclerView;
    private OnMenuItemClickListener listener;

    public CustomDetailView(Context context) {
        this(context, null);
    }

    public CustomDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        toolbar = new Toolbar(context);
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        cover = new ImageView(context);
        // 120 dp is converted to pixels and truncated: at density 2.75 that is 330 px, and at 1.5
        // it is 180 px. The cover is square.
        int size = (int) (120 * getResources().getDisplayMetrics().density);
        header.addView(cover, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        title = new TextView(context);
        title.setTextSize(18);
        texts.addView(title);
        detailInfo = new TextView(context);
        detailInfo.setVisibility(GONE);
        texts.addView(detailInfo);
        subTitles = new LinearLayout(context);
        subTitles.setOrientation(VERTICAL);
        for (int i = 0; i < subTitle.length; i++) {
            subTitle[i] = new TextView(context);
            subTitle[i].setVisibility(GONE);
            subTitles.addView(subTitle[i]);
        }
        texts.addView(subTitles);
        // Width 0 with weight 1 lets the text column take all the header width left beside the
        // cover.
        header.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER_VERTICAL);
        play = button(buttons, android.R.drawable.ic_media_play);
        shuffle = button(buttons, android.R.drawable.ic_menu_rotate);
        shuffle.setVisibility(GONE);
        View gap = new View(context);
        // A 0-wide view with weight 1 fills the row's free space. This pushes the menu buttons to
        // the right end while play and shuffle stay at the left.
        buttons.addView(gap, new LayoutParams(0, 1, 1));
        // The menu buttons start with no image but still take their 44 dp slot, so a page gives
        // them images with setMenuOneImage and the like.
        menuOne = button(buttons, 0);
        menuTwo = button(buttons, 0);
        menuThree = button(buttons, 0);
        menuThree.setVisibility(GONE);
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(GONE);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        recyclerView = new LPRecyclerView(context);
        // Height 0 with weight 1 gives the list whatever height the rows above leave.
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        // Each click reads the listener field at the moment of the tap and does nothing while it
        // is null.
        play.setOnClickListener(v -> { if (listener != null) listener.onPlayAllClick(); });
        shuffle.setOnClickListener(v -> { if (listener != null) listener.onShuffleClick(); });
        menuOne.setOnClickListener(v -> { if (listener != null) listener.onMenuOneClick(); });
        menuTwo.setOnClickListener(v -> { if (listener != null) listener.onMenuTwoClick(); });
        menuThree.setOnClickListener(v -> { if (listener != null) listener.onMenuThreeClick(); });
        title.setOnClickListener(v -> { if (listener != null) listener.onTitleClick(); });
        cover.setOnClickListener(v -> { if (listener != null) listener.onCoverClick(); });
    }

    /**
     * Adds a square 44 dp button to the row, which is 121 px at density 2.75. An image id of 0
     * leaves it blank.
     */
    private ImageView button(LinearLayout row, int image) {
        ImageView view = new ImageView(getContext());
        if (image != 0) view.setImageResource(image);
        int size = (int) (44 * getResources().getDisplayMetrics().density);
        row.addView(view, new LayoutParams(size, size));
        return view;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public LPRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public TextView getEmptyView() {
        return emptyView;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setCover(String url) {
        // A null or empty URL leaves the current image in place rather than clearing it.
        if (url != null && !url.isEmpty()) {
            GlideMgtUtil.loadStringRes(getContext(), cover, url, GlideMgtUtil.defConfig, null);
        }
    }

    /** A playlist's covers: the first one shows. */
    public void setCover(String[] urls) {
        // A null or empty array leaves the cover unchanged.
        if (urls != null && urls.length > 0) setCover(urls[0]);
    }

    public void setDetailInfoVisible(boolean visible) {
        detailInfo.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDetailInfo(String text) {
        detailInfo.setText(text);
    }

    public void setSubTitleVisible(boolean visible) {
        // Hides or shows the whole subtitle group at once. Each row keeps its own visibility, so
        // rows never set stay hidden when the group is shown.
        subTitles.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSubTitle(String text, int icon) {
        setSubTitle(0, text, icon);
    }

    public void setSubTitle1(String text, int icon) {
        setSubTitle(1, text, icon);
    }

    public void setSubTitle2(String text, int icon) {
        setSubTitle(2, text, icon);
    }

    /**
     * Fills one row, puts the icon on the text's left (0 gives no icon) and makes that row
     * visible. No call here hides a single row again; only setSubTitleVisible hides the whole
     * group.
     */
    private void setSubTitle(int index, String text, int icon) {
        subTitle[index].setText(text);
        subTitle[index].setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        subTitle[index].setVisibility(VISIBLE);
    }

    public void setMenuPlayVisible(boolean visible) {
        play.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setMenuShuffleVisible(boolean visible) {
        shuffle.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setMenuOneVisible(boolean visible) {
        menuOne.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setMenuOneImage(int image) {
        menuOne.setImageResource(image);
    }

    public void setMenuTwoVisible(boolean visible) {
        menuTwo.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setMenuTwoImage(int image) {
        menuTwo.setImageResource(image);
    }

    public void setMenuThreeVisible(boolean visible) {
        menuThree.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setMenuThreeImage(int image) {
        menuThree.setImageResource(image);
    }
}
