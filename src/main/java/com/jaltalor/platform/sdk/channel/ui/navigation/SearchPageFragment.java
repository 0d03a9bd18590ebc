/*
 * Builds its layout in code: a search field above a ListView. The ArrayAdapter shows album titles,
 * and the albums list keeps the matching AlbumItems at the same indices. A preset key from the
 * arguments fills the field and searches at once; the search action searches the trimmed text.
 * Each response replaces both lists, and tapping a row opens that album through ChannelNavigator.
 */
package com.jaltalor.platform.sdk.channel.ui.navigation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.jaltalor.platform.net.ApiProvider;
import com.jaltalor.platform.net.bean.item.album.AlbumItem;
import com.jaltalor.platform.remote.bean.response.open.search.album.AlbumPageResponse;
import com.jaltalor.platform.sdk.AlbumCore;
import com.jaltalor.platform.utils.ToastUtils;
import com.jaltalor.rxcore.common.CommonObserver;

import java.util.ArrayList;
import java.util.List;

/** Album search: a word (given or typed), the albums found, a tap opens one. An empty word is not sent. */
public class SearchPageFragment extends Fragment {
    /**
     * Runs parallel to the adapter's titles; the row click looks up the album by the same
     * position.
     */
    private final List<AlbumItem> albums = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static SearchPageFragment newInstance(String key) {
        SearchPageFragment f = new SearchPageFragment();
        Bundle args = new Bundle();
        // A null key is stored as is, and onCreateView then skips the first search.
        args.putString("key", key);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText word = new EditText(getContext());
        word.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        word.setSingleLine();
        word.setOnEditorActionListener((v, actionId, event) -> {
            search(word.getText().toString().trim());
            // Returning true consumes every editor action, not only the search one.
            return true;
        });
        ListView list = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) ->
                ChannelNavigator.openAlbum(getActivity(), new AlbumCore(albums.get(position).getId())));
        root.addView(word);
        root.addView(list);
        // Arguments can be absent when the fragment is created without newInstance.
        String key = getArguments() == null ? null : getArguments().getString("key");
        if (key != null) {
            word.setText(key);
            search(key);
        }
        return root;
    }

    private void search(String key) {
        // A null or empty word returns without a request and leaves the previous results on
        // screen.
        if (TextUtils.isEmpty(key)) return;
        ApiProvider.Services.getSearchApi().searchAlbumsV2(key, null, 1, 0, true, null).subscribeOnMainUI(new CommonObserver<AlbumPageResponse>() {
            @Override
            public void onNext(AlbumPageResponse page) {
                // Both lists are cleared together before refilling, so their positions keep
                // matching.
                albums.clear();
                adapter.clear();
                // A page with no albums leaves the list empty.
                if (page.albums != null) for (AlbumItem a : page.albums) {
                    albums.add(a);
                    adapter.add(a.getTitle());
                }
            }

            @Override
            public void onError(String message) {
                // A failed search shows the message as a toast and keeps the current results.
                ToastUtils.show(message);
            }
        });
    }
}
