/*
 * Lets the user check genres for a Qobuz filter in a multiple-choice list built in code. onCreate
 * picks the list that matches the type extra, which defaults to 3. When that list is empty, it
 * fetches the genres, sets each one's check and adds them to that same list. show copies the
 * titles and checks into the ListView. done reads the checks back into the items, stores a
 * comma-joined id string in AccountManager for type 3 only, posts the matching MessageType on
 * MessageBus and closes.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.galsaza.action.qobuz.AccountManager;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.observable.MessageBus;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.QobuzMessage;
import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.view.pagesmsccontent.qobuz.options.favorites.FragQobuzFavorites;
import com.galsaza.view.pagesmsccontent.qobuz.options.purchases.FragQobuzPurchases;
import com.zalsabex.SkinResources;

import java.util.ArrayList;
import java.util.List;

/**
 * The genre filter of a Qobuz page ("QobuzGenresActivity genre type": 1 favourites, 2 purchases,
 * 3 the main page's lists): the genres with a check each. Done keeps the checks where that page
 * reads them (FragQobuzFavorites.favoriteItems, FragQobuzPurchases.selectedGenres, the account's
 * selected ids) and tells the pages.
 */
public class QobuzGenresActivity extends AppCompatActivity {
    private int type;
    private List<QobuzBaseItem> genres;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("QobuzGenresActivity genre type", 3);
        // For types 1 and 2 this is the pages' own static list, so genres added here and checks
        // set in done are what those pages read.
        genres = type == 1 ? FragQobuzFavorites.favoriteItems : type == 2 ? FragQobuzPurchases.selectedGenres : AccountManager.getInstance().getItems();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Height 0 with weight 1 lets the list take all space above the Done button.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button done = new Button(this);
        done.setText(SkinResources.getString("qobuz_Done"));
        done.setOnClickListener(v -> done());
        root.addView(done);
        setContentView(root);
        // An empty list triggers a fetch; a filled one is shown with its current checks and no
        // request.
        if (genres.isEmpty()) {
            // The fetch callbacks are posted to the main looper before they touch the genres or
            // the views.
            Handler ui = new Handler(Looper.getMainLooper());
            QobuzApi.getGenres(new QobuzApi.LoadCallback() {
                @Override
                public void onSuccess(List<QobuzBaseItem> results) {
                    ui.post(() -> {
                        String selected = AccountManager.getInstance().getSelectedIds();
                        for (QobuzBaseItem item : results) {
                            // Every result is assumed to be a GenresItem.
                            GenresItem genre = (GenresItem) item;
                            // Types 1 and 2 start with every genre checked, and so does type 3
                            // with no saved ids. Wrapping in commas stops partial matches: with
                            // saved "3,10", the list ",3,10," contains ",3," but not ",1,".
                            genre.bChecked = type != 3 || selected.isEmpty() || ("," + selected + ",").contains("," + genre.id + ",");
                            genres.add(genre);
                        }
                        show();
                    });
                }

                @Override
                public void onError(Throwable e, int httpCode) {
                    ui.post(() -> {
                        WAApplication.appInstance.showToast(QobuzGenresActivity.this, true, SkinResources.getString("content_Fail"));
                        // The shared list stays empty after a failure, so the next open fetches
                        // again.
                        finish();
                    });
                }
            });
        } else {
            show();
        }
    }

    private void show() {
        List<String> names = new ArrayList<>();
        for (QobuzBaseItem genre : genres) names.add(genre.title);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Checks are set by index after the adapter is set, relying on names being built in the
        // same order as genres.
        for (int i = 0; i < genres.size(); i++) list.setItemChecked(i, ((GenresItem) genres.get(i)).bChecked);
    }

    private void done() {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < genres.size(); i++) {
            GenresItem genre = (GenresItem) genres.get(i);
            // The ListView's checks are written back to the shared items, so the owning page sees
            // them.
            genre.bChecked = list.isItemChecked(i);
            // Ids are joined without a leading comma; for example, checked ids 3 and 10 give
            // "3,10".
            if (genre.bChecked) ids.append(ids.length() == 0 ? "" : ",").append(genre.id);
        }
        // Type 3, or any type other than 1 and 2, uses the main page message and is the only case
        // that saves ids.
        MessageType changed = MessageType.Type_MainPage_Filter_Genres;
        if (type == 1) changed = MessageType.Type_Favorites_Filter_Genres;
        else if (type == 2) changed = MessageType.Type_Purchases_Filter_Genres;
        else AccountManager.getInstance().setSelectedIds(ids.toString());
        MessageBus.getInstance().post(new QobuzMessage(changed));
        finish();
    }
}
