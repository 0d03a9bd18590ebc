/*
 * Puts FragIOT4NormalColor in the activity's content view the first time the activity is created.
 */
package com.galsaza.view.pagesdevcenter;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.view.FragIOT4NormalColor;

/** The speaker's light colour: hosts the colour disc page. */
public class ChangeColorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the page itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new FragIOT4NormalColor())
                    .commit();
        }
    }
}
