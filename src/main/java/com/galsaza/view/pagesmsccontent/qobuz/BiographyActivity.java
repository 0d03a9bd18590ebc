/*
 * Shows an artist's name and biography as scrolling text, in a view built in code without a layout
 * file.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galsaza.model.qobuz.artist.ArtistAlbumItem;

/** An artist's biography (the artist page passes the artist as the extra "BiographyActivity"). */
public class BiographyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra's key is the class name.
        ArtistAlbumItem artist = (ArtistAlbumItem) getIntent().getSerializableExtra("BiographyActivity");
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        // When the extra is missing, the text view stays empty rather than failing.
        if (artist != null) text.setText(artist.name + "\n\n" + artist.biography);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
