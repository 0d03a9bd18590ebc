/*
 * A full-screen popup that searches as the user types a keyword, presses the search key, or taps a
 * past keyword. Each non-empty search moves its keyword to the front of this page's history, saved
 * as one newline-joined string under tag. show rebuilds the history rows from the preferences
 * every time it opens.
 */
package com.galsaza.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsaza.model.SearchEvent;
import com.zalsabex.SkinResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The search box of a source's search page: a keyword field with a search button, and the last
 * keywords searched on that page (kept under its tag in the preferences) to pick again. A search
 * goes to the listener as a SearchEvent. Its views are built in code.
 */
public class SearchPopupWindow extends PopupWindow {

    public interface OnSearchListener {
        void onSearch(SearchEvent event);
    }

    /**
     * At most this many keywords are kept; older ones drop off the end.
     */
    private static final int HISTORY_SIZE = 10;
    private final Activity activity;
    /**
     * The preference key, so each page keeps its own history in the one shared file.
     */
    private final String tag;
    private final EditText keywordInput;
    private final LinearLayout historyBox;
    private OnSearchListener searchListener;

    public SearchPopupWindow(Activity activity, String tag) {
        super(activity);
        this.activity = activity;
        this.tag = tag;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(activity);
        keywordInput = new EditText(activity);
        keywordInput.setSingleLine(true);
        keywordInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Weight 1 with zero width lets the field take all width the button leaves.
        keywordInput.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button searchButton = new Button(activity);
        searchButton.setText(SkinResources.getString("content_Search"));
        bar.addView(keywordInput);
        bar.addView(searchButton);
        historyBox = new LinearLayout(activity);
        historyBox.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(historyBox);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the field can take keyboard input.
        setFocusable(true);
        searchButton.setOnClickListener(v -> search(getKeyword()));
        keywordInput.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            // Other editor actions return false and fall through to default handling.
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
            search(getKeyword());
            return true;
        });
    }

    public void setOnSearchListener(OnSearchListener listener) {
        searchListener = listener;
    }

    public String getKeyword() {
        return keywordInput.getText().toString().trim();
    }

    /** Puts the text into the search field (a page reopens with its last search). */
    public void setKeyword(String keyword) {
        keywordInput.setText(keyword);
    }

    /** The search field's hint (what the page searches for). */
    public void setHint(String hint) {
        keywordInput.setHint(hint);
    }

    /** Opens over the anchor's window with the history of this page's searches. */
    public void show(View anchor) {
        // Rebuilt on each show, so searches made since the last opening appear.
        showHistory();
        showAtLocation(anchor.getRootView(), Gravity.NO_GRAVITY, 0, 0);
    }

    private void search(String keyword) {
        // An empty keyword is not saved, but the listener still gets an event with it.
        if (keyword.length() > 0) {
            List<String> history = history();
            // A repeat is removed, then put first: history [b, a], searching a gives [a, b].
            history.remove(keyword);
            history.add(0, keyword);
            while (history.size() > HISTORY_SIZE) history.remove(history.size() - 1);
            // apply writes asynchronously; the next history() call already sees the new value.
            prefs().edit().putString(tag, String.join("\n", history)).apply();
        }
        if (searchListener != null) searchListener.onSearch(new SearchEvent(keyword));
    }

    private void showHistory() {
        historyBox.removeAllViews();
        for (final String keyword : history()) {
            TextView row = new TextView(activity);
            row.setText(keyword);
            row.setOnClickListener(v -> {
                // Fills the field and searches, which also moves this keyword to the front.
                keywordInput.setText(keyword);
                search(keyword);
            });
            historyBox.addView(row);
        }
    }

    private List<String> history() {
        String saved = prefs().getString(tag, "");
        List<String> list = new ArrayList<>();
        // Guarded because "".split returns one empty element, which would show a blank row.
        if (saved.length() > 0) list.addAll(Arrays.asList(saved.split("\n")));
        return list;
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("search_history", Context.MODE_PRIVATE);
    }
}
