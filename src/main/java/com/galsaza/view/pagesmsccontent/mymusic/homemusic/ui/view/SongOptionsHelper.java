package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.view;

import android.view.Gravity;

import androidx.fragment.app.Fragment;

import com.galsaza.model.SongOptionItem;
import com.galsaza.view.dialog.SongOptionsDialog;
import com.galsaza.view.pagesmsccontent.mymusic.sorting.data.SortPreferences;
import com.zalsabex.SkinResources;

import java.util.ArrayList;
import java.util.List;

/**
 * A media server page's sort choices (as the server gives them, by track number, by name) at the
 * bottom of the page; the chosen one is kept in SortPreferences and handed to the page.
 */
public class SongOptionsHelper {

    public interface Callback {
        /** 0 as the server gives them, 1 by track number, 2 by name. */
        void applySort(int tagPos);
    }

    private static final String[] SORT_NAMES = {"Default", "Track Number", "Name"};

    public static void register(Fragment host, Callback callback) {
        if (host.getActivity() == null || host.getView() == null) return;
        List<SongOptionItem> options = new ArrayList<>();
        for (int i = 0; i < SORT_NAMES.length; i++) {
            SongOptionItem option = new SongOptionItem();
            option.strTitle = SkinResources.getString(SORT_NAMES[i]);
            option.bVisible = true;
            option.bEnable = i != SortPreferences.getSortMode();
            option.option_Type = (byte) i;
            options.add(option);
        }
        SongOptionsDialog dialog = new SongOptionsDialog(host.getActivity());
        dialog.title = SkinResources.getString("Sort");
        dialog.setOptions(options);
        dialog.setOnOptionSelectedListener((position, list) -> {
            dialog.dismiss();
            int mode = list.get(position).option_Type;
            SortPreferences.setSortMode(mode);
            callback.applySort(mode);
        });
        dialog.showAtLocation(host.getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
