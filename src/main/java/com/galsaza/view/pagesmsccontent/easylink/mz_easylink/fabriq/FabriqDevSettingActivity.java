package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import androidx.fragment.app.FragmentActivity;

/** Host of a speaker's setting pages in the fabriq set-up; the Alexa pages close it when they end. */
public class FabriqDevSettingActivity extends FragmentActivity {
}
