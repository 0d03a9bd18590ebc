/*
 * Reads a serialized track list from the intent and lists the titles in a multiple-choice
 * ListView, with a Delete button below it. Delete passes each checked track to
 * MusicDeleteAction.deleteItem, then hides the slide menu and finishes.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.action.MusicDeleteAction;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.zalsabex.SkinResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the recently played list (extra "recently_list"): the tracks are listed with a check
 * box each, and Delete takes the checked ones out of the list and closes the page.
 */
public class TabMusicRecentlyMgtActivity extends FragmentActivity {

    /**
     * The empty default means a missing or non-list extra shows an empty page, and Delete then
     * removes nothing.
     */
    private List<AlbumInfo> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object list = getIntent().getSerializableExtra("recently_list");
        // Unchecked cast: every element is taken to be an AlbumInfo, and its title is read next.
        if (list instanceof List) items = (List<AlbumInfo>) list;
        List<String> titles = new ArrayList<>();
        // Titles are kept in the same order as items, so row i stands for items.get(i). The delete
        // loop relies on that.
        for (AlbumInfo item : items) titles.add(item.title);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        final ListView listView = new ListView(this);
        // Multiple-choice mode, together with the multiple_choice row layout, gives each row a
        // check box tracked by getCheckedItemPositions.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, titles));
        Button delete = new Button(this);
        delete.setText(SkinResources.getString("mymusic_Delete"));
        delete.setOnClickListener(v -> {
            // Positions never touched read as false. For example, with rows 0 and 2 checked out of
            // 3, only items 0 and 2 are deleted.
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            MusicDeleteAction action = new MusicDeleteAction();
            for (int i = 0; i < items.size(); i++) {
                if (checked.get(i)) action.deleteItem(items.get(i));
            }
            MenuSlideManager.getInstance().hide();
            finish();
        });
        // Height 0 with weight 1 lets the list fill all the space above the button.
        box.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        box.addView(delete);
        setContentView(box);
    }
}
