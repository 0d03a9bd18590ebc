/*
 * Sets static flags on AppConfig from hard-coded values, so one call to applyDefaults fixes the
 * feature switches for the process. applyDefaults first marks two fallback flags when no network
 * is found, then assigns a block of fixed booleans, then runs each apply step in turn, so a later
 * step overwrites any field an earlier line set. Most steps parse a fixed string the same way: the
 * step's unconfigured marker or a blank value leaves its fields untouched, otherwise the value
 * picks which fields to set. The public steps can also be called alone, since each reads only its
 * own string.
 */
package config;

import android.text.TextUtils;

import com.galsaza.utils.NetworkUtils2;
import com.galsaza.view.pagesmsccontent.easylink.common.helper.EasyLinkHelper;

/**
 * Applies build-time configuration feature flags.
 */
public class ConfigInitializer {

    /**
     * Apply default configuration values.
     */
    public static void applyDefaults() {
        // The fallback flags are only ever set to true here; with a network present they keep
        // whatever value they already held.
        if (!NetworkUtils2.isNetworkAvailable()) {
            AppConfig.unavailableFallbackPrimary = true;
            AppConfig.unavailableFallbackSecondary = true;
        }

        AppConfig.defaultFeatureEnabled1 = true;
        // Set true here, but applyMusicSources runs later and rewrites this field from its source
        // list, so that list decides the final value.
        AppConfig.alexaSourceEnabled = true;
        AppConfig.defaultFeatureDisabled = false;
        AppConfig.defaultFeatureEnabled2 = true;
        AppConfig.defaultFeatureEnabled3 = true;
        AppConfig.defaultFeatureEnabled4 = true;
        AppConfig.defaultFeatureEnabled5 = true;
        AppConfig.defaultFeatureEnabled6 = true;
        AppConfig.defaultFeatureEnabled7 = true;
        AppConfig.defaultFeatureEnabled8 = true;
        AppConfig.defaultFeatureEnabled9 = true;
        AppConfig.defaultFeatureEnabled10 = true;
        AppConfig.defaultFeatureEnabled11 = true;

        // Voice assistant modes
        applyAlexaMode();
        // Both mode steps return at once because their strings equal their unconfigured markers,
        // so the near-field, far-field and app flags keep their prior values.
        applyDuerosMode();

        applyBleSetup();
        applyDirectLink();

        enableAvsIfSupported();

        applyMusicSources();

        applyAvsSuffixConfig();
        applyDirectSetupMode();
        applySpotifyGroup();
        applySpotifyLinkToAlexa();
        applyIotLogin();
    }

    private static void enableAvsIfSupported() {
        // Only ever turns the flag on; when the helper reports no support the field is left as it
        // was.
        if (EasyLinkHelper.isSupported()) {
            AppConfig.easyLinkHelperSupported = true;
        }
    }

    private static void applyAvsSuffixConfig() {
        String str = "false";
        if ("avs_suffix_unconfiged".equals(str)) return;
        if (TextUtils.isEmpty(str)) return;
        // Trimming catches a value made only of spaces, which the plain isEmpty test above lets
        // through.
        if (TextUtils.isEmpty(str.trim())) return;
        // With str fixed at "false", the marker and blank checks pass and the else branch sets
        // avsSuffixEnabled false; avsSuffixSecondaryEnabled changes only on "true".
        if ("true".equalsIgnoreCase(str)) {
            AppConfig.avsSuffixEnabled = true;
            AppConfig.avsSuffixSecondaryEnabled = true;
        } else if ("false".equalsIgnoreCase(str)) {
            AppConfig.avsSuffixEnabled = false;
        }
    }

    public static void applyBleSetup() {
        String str = "false";
        if ("blesetup_unconfiged".equals(str)) return;
        if (TextUtils.isEmpty(str)) return;
        if (TextUtils.isEmpty(str.trim())) return;
        // Matching ignores case, so "TRUE" counts as true; a value that is neither true nor false
        // leaves the field unchanged.
        if ("true".equalsIgnoreCase(str)) {
            AppConfig.bleSetupEnabled = true;
        } else if ("false".equalsIgnoreCase(str)) {
            AppConfig.bleSetupEnabled = false;
        }
    }

    public static void applyDirectLink() {
        String str = "true";
        if ("directlink_unconfiged".equals(str)) return;
        if (TextUtils.isEmpty(str)) return;
        if (TextUtils.isEmpty(str.trim())) return;
        if ("true".equalsIgnoreCase(str)) {
            AppConfig.directLinkEnabled = true;
        } else if ("false".equalsIgnoreCase(str)) {
            AppConfig.directLinkEnabled = false;
        }
    }

    public static void applyIotLogin() {
        String str = "true";
        if ("iotlogin_unconfiged".equals(str)) return;
        if (TextUtils.isEmpty(str)) return;
        if (TextUtils.isEmpty(str.trim())) return;
        if ("true".equalsIgnoreCase(str)) {
            AppConfig.iotLoginEnabled = true;
        } else if ("false".equalsIgnoreCase(str)) {
            AppConfig.iotLoginEnabled = false;
        }
    }

    public static void applyAlexaMode() {
        String str = "alexamode_unconfiged";
        // str equals the marker, so the method returns here and none of the mode branches below
        // run.
        if ("alexamode_unconfiged".equals(str)) return;
        if (TextUtils.isEmpty(str)) return;
        if (TextUtils.isEmpty(str.trim())) return;
        if ("alexamode_unconfiged".equalsIgnoreCase("nearfield")) {
            AppConfig.alexaNearField = true;
            AppConfig.alexaFarField = false;
            AppConfig.alexaAppInAlexa = false;
        } else if ("alexamode_unconfiged".equalsIgnoreCase("farfield")) {
            AppConfig.alexaNearField = false;
            AppConfig.alexaFarField = true;
            AppConfig.alexaAppInAlexa = false;
        } else if ("alexamode_unconfiged".equalsIgnoreCase("farfieldappinalexa")) {
            AppConfig.alexaNearField = false;
            AppConfig.alexaFarField = true;
            AppConfig.alexaAppInAlexa = true;
        } else if ("alexamode_unconfiged".equalsIgnoreCase("nearfieldappinalexa")) {
            AppConfig.alexaNearField = true;
            AppConfig.alexaFarField = false;
            AppConfig.alexaAppInAlexa = true;
        } else if ("alexamode_unconfiged".equalsIgnoreCase("appinalexa")) {
            AppConfig.alexaNearField = false;
            AppConfig.alexaFarField = false;
            AppConfig.alexaAppInAlexa = true;
        }
    }

    public static void applyMusicSources() {
        String str = "TUN,HR,XM,SP,QQ,TD,NPT,QBZ,ALX,PM";
        if (str.equals("music_source_unconfiged")) return;
        // There is no separate isEmpty check here; trimming an empty string still gives an empty
        // string, so the empty case also returns.
        if (TextUtils.isEmpty(str.trim())) return;
        // contains matches substrings, not whole comma-separated codes: for this list "ALX" is
        // found, so alexaSourceEnabled ends true, while "DU" and "TVS" occur nowhere, so both of
        // those flags end false.
        if (str.contains("ALX")) AppConfig.alexaSourceEnabled = true;
        else AppConfig.alexaSourceEnabled = false;
        if (str.contains("DU")) AppConfig.duerosSourceEnabled = true;
        else AppConfig.duerosSourceEnabled = false;
        if (str.contains("TVS")) AppConfig.tvsSourceEnabled = true;
        else AppConfig.tvsSourceEnabled = false;
    }

    private static void applyDirectSetupMode() {
        String str = "MODE1";
        if ("MODE1".equals("direct_setup_mode_unfconfiged")) return;
        if (TextUtils.isEmpty(str.trim())) return;
        // MODE1 matches the first branch, so directSetupMode2 is set false; a value matching
        // neither mode would leave it unchanged.
        if ("MODE1".equals("MODE1")) {
            AppConfig.directSetupMode2 = false;
        } else if ("MODE1".equals("MODE2")) {
            AppConfig.directSetupMode2 = true;
        }
    }

    private static void applyDuerosMode() {
        String str = "duerosmode_unconfiged";
        // Returns here because str is the unconfigured marker, leaving both DuerOS field flags as
        // they were.
        if ("duerosmode_unconfiged".equals(str)) return;
        if (TextUtils.isEmpty(str.trim())) return;
        if ("duerosmode_unconfiged".equals("nearfield")) {
            AppConfig.duerosNearField = true;
            AppConfig.duerosFarField = false;
        } else if ("duerosmode_unconfiged".equals("farfield")) {
            AppConfig.duerosNearField = false;
            AppConfig.duerosFarField = true;
        }
    }

    private static void applySpotifyGroup() {
        String str = "false";
        if ("spotifygroup_unconfiged".equals(str)) return;
        if (TextUtils.isEmpty(str.trim())) return;
        // Unlike the earlier steps this match is case-sensitive, so "True" would leave the flag
        // untouched; the fixed "false" here sets it false.
        if (str.equals("true")) {
            AppConfig.spotifyGroupEnabled = true;
        } else if (str.equals("false")) {
            AppConfig.spotifyGroupEnabled = false;
        }
    }

    private static void applySpotifyLinkToAlexa() {
        String str = "false";
        if ("spotifylinktoalexa_unconfiged".equals(str)) return;
        if (TextUtils.isEmpty(str.trim())) return;
        // Uses the same case-sensitive matching as the group step, so the fixed "false" sets
        // spotifyLinkToAlexaEnabled false.
        if (str.equals("true")) {
            AppConfig.spotifyLinkToAlexaEnabled = true;
        } else if (str.equals("false")) {
            AppConfig.spotifyLinkToAlexaEnabled = false;
        }
    }
}
