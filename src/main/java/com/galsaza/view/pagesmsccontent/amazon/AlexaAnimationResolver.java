package com.galsaza.view.pagesmsccontent.amazon;

import android.view.View;
import android.widget.ImageView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AlexaLanguage;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;

/**
 * How the app's speakers talk to Alexa, from the build's Alexa mode (AppConfig): 0 only through
 * the Alexa app, 1 a talk button and the Alexa app, 2 a talk button only, 3 far-field wake word
 * and the Alexa app, 4 far-field wake word only. Also the pages' pictures and Alexa's languages.
 */
public class AlexaAnimationResolver {

    public static int getAlexaMode(DeviceItem device) {
        if (AppConfig.alexaFarField) return AppConfig.alexaAppInAlexa ? 3 : 4;
        if (AppConfig.alexaNearField) return AppConfig.alexaAppInAlexa ? 1 : 2;
        return 0;
    }

    /** A drawable named alexa_anim_ plus the speaker's project, 0 where the app has none. */
    public static int getAnimationResource(DeviceItem device) {
        if (device == null || device.project == null) return 0;
        String name = "alexa_anim_" + device.project.toLowerCase().replaceAll("[^a-z0-9_]", "_");
        return WAApplication.appInstance.getResources().getIdentifier(name, "drawable", WAApplication.appInstance.getPackageName());
    }

    /** The still pictures shown where no animation is found. */
    public static void showDeviceImages(DeviceItem device, ImageView first, ImageView second, ImageView third) {
        for (ImageView v : new ImageView[]{first, second, third}) {
            if (v == null) continue;
            v.setImageResource(R.drawable.launchflow_launchimage_001_an);
            v.setVisibility(View.VISIBLE);
        }
    }

    /** The languages Alexa speaks; the speaker takes the code. */
    public static List<AlexaLanguage> getLanguages() {
        String[][] table = {
                {"en-US", "English (United States)"}, {"en-GB", "English (United Kingdom)"},
                {"en-CA", "English (Canada)"}, {"en-AU", "English (Australia)"}, {"en-IN", "English (India)"},
                {"de-DE", "Deutsch"}, {"fr-FR", "Français (France)"}, {"fr-CA", "Français (Canada)"},
                {"es-ES", "Español (España)"}, {"es-MX", "Español (México)"}, {"es-US", "Español (Estados Unidos)"},
                {"it-IT", "Italiano"}, {"ja-JP", "日本語"}, {"pt-BR", "Português (Brasil)"}, {"hi-IN", "हिन्दी"}};
        List<AlexaLanguage> list = new ArrayList<>();
        for (String[] row : table) list.add(new AlexaLanguage(row[0], row[1], row[1]));
        return list;
    }
}
