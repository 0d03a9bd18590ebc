package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;

/** The "send us feedback" page, full screen. */
public class FeedbackActivity extends ContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(FRAGMENT_TAG, "send_us_deedback");
        super.onCreate(savedInstanceState);
    }
}
