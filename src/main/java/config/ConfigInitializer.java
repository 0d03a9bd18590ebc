package config;

import android.text.TextUtils;

import com.galsaza.utils.NetworkUtils;
import com.galsaza.view.pagesmsccontent.easylink.common.helper.EasyLinkHelper;

/**
 * Applies build-time configuration feature flags.
 */
public class ConfigInitializer {

    /**
     * Apply default configuration values.
     */
    public static void applyDefaults() {
        // The two fallback flags are only ever set to true here; when the network is available
        // they keep whatever value they already had.
        if (!NetworkUtils.isAvailable()) {
            AppSettings.unavailableFallbackPrimary = true;
            AppSettings.unavailableFallbackSecondary = true;
        }

        AppSettings.defaultFeatureEnabled1 = true;
        // This is only a default: applyMusicSources, called later, overwrites alexaSourceEnabled
        // from the source list, so that call must stay after this line.
        AppSettings.alexaSourceEnabled = true;
        AppSettings.defaultFeatureDisabled = false;
        AppSettings.defaultFeatureEnabled2 = true;
        AppSettings.defaultFeatureEnabled3 = true;
        AppSettings.defaultFeatureEnabled4 = true;
        AppSettings.defaultFeatureEnabled5 = true;
        AppSettings.defaultFeatureEnabled6 = true;
        AppSettings.defaultFeatureEnabled7 = true;
        AppSettings.defaultFeatureEnabled8 = true;
        AppSettings.defaultFeatureEnabled9 = true;
        AppSettings.defaultFeatureEnabled10 = true;
        AppSettings.defaultFeatureEnabled11 = true;

        // Voice assistant modes
        applyAlexaMode();
        applyDuerosMode();

        applyBleSetup();
        applyDirectLink();

        enableAvsIfSupported();

        // Must run after the defaults above. With the current list ALX is present, so
        // alexaSourceEnabled stays true, while DU and TVS are absent, so their flags become false.
        applyMusicSources();

        applyAvsSuffixConfig();
        applyDirectSetupMode();
        applySpotifyGroup();
        applySpotifyLinkToAlexa();
        applyIotLogin();
    }

    private static void enableAvsIfSupported() {
        if (EasyLinkHelper.isSupported()) {
            AppSettings.easyLinkHelperSupported = true;
        }
    }

    /**
     * Only "true" sets the secondary flag; "false" clears avsSuffixEnabled and leaves
     * avsSuffixSecondaryEnabled unchanged. With "false" here, avsSuffixEnabled ends false.
     */
    private static void applyAvsSuffixConfig() {
        String str = "false";
        if ("avs_suffix_unconfiged".equals(str)) return;
        if (TextUtils.isEmpty(str)) return;
        if (TextUtils.isEmpty(str.trim())) return;
        if ("true".equalsIgnoreCase(str)) {
            AppSettings.avsSuffixEnabled = true;
            AppSettings.avsSuffixSecondaryEnabled = true;
        } else if ("false".equalsIgnoreCase(str)) {
            AppSettings.avsSuffixEnabled = false;
        }
    }

    /**
     * The checks run in order: sentinel, empty, blank after trimming. Any value other than true or
     * false, in any letter case, leaves the flag unchanged.
     */
    public static void applyBleSetup() {
        String str = "false";
        if ("blesetup_unconfiged".equals(str)) return;
        if (TextUtils.isEmpty(str)) return;
        if (TextUtils.isEmpty(str.trim())) return;
        if ("true".equalsIgnoreCase(str)) {
            AppSettings.bleSetupEnabled = true;
        } else if ("false".equalsIgnoreCase(str)) {
            AppSettings.bleSetupEnabled = false;
        }
    }

    public static void applyDirectLink() {
        String str = "true";
        if ("directlink_unconfiged".equals(str)) return;
        if (TextUtils.isEmpty(str)) return;
        if (TextUtils.isEmpty(str.trim())) return;
        if ("true".equalsIgnoreCase(str)) {
            AppSettings.directLinkEnabled = true;
        } else if ("false".equalsIgnoreCase(str)) {
            AppSettings.directLinkEnabled = false;
        }
    }

    public static void applyIotLogin() {
        String str = "true";
        if ("iotlogin_unconfiged".equals(str)) return;
        if (TextUtils.isEmpty(str)) return;
        if (TextUtils.isEmpty(str.trim())) return;
        if ("true".equalsIgnoreCase(str)) {
            AppSettings.iotLoginEnabled = true;
        } else if ("false".equalsIgnoreCase(str)) {
            AppSettings.iotLoginEnabled = false;
        }
    }

    /**
     * str holds the sentinel, so the first check returns and alexaNearField, alexaFarField and
     * alexaAppInAlexa keep their prior values.
     */
    public static void applyAlexaMode() {
        String str = "alexamode_unconfiged";
        if ("alexamode_unconfiged".equals(str)) return;
        if (TextUtils.isEmpty(str)) return;
        if (TextUtils.isEmpty(str.trim())) return;
        if ("alexamode_unconfiged".equalsIgnoreCase("nearfield")) {
            AppSettings.alexaNearField = true;
            AppSettings.alexaFarField = false;
            AppSettings.alexaAppInAlexa = false;
        } else if ("alexamode_unconfiged".equalsIgnoreCase("farfield")) {
            AppSettings.alexaNearField = false;
            AppSettings.alexaFarField = true;
            AppSettings.alexaAppInAlexa = false;
        } else if ("alexamode_unconfiged".equalsIgnoreCase("farfieldappinalexa")) {
            AppSettings.alexaNearField = false;
            AppSettings.alexaFarField = true;
            AppSettings.alexaAppInAlexa = true;
        } else if ("alexamode_unconfiged".equalsIgnoreCase("nearfieldappinalexa")) {
            AppSettings.alexaNearField = true;
            AppSettings.alexaFarField = false;
            AppSettings.alexaAppInAlexa = true;
        } else if ("alexamode_unconfiged".equalsIgnoreCase("appinalexa")) {
            AppSettings.alexaNearField = false;
            AppSettings.alexaFarField = false;
            AppSettings.alexaAppInAlexa = true;
        }
    }

    public static void applyMusicSources() {
        String str = "TUN,HR,XM,SP,QQ,TD,NPT,QBZ,ALX,PM";
        if (str.equals("music_source_unconfiged")) return;
        if (TextUtils.isEmpty(str.trim())) return;
        // contains() matches substrings, so any entry that merely includes these letters also
        // counts as a match.
        if (str.contains("ALX")) AppSettings.alexaSourceEnabled = true;
        else AppSettings.alexaSourceEnabled = false;
        if (str.contains("DU")) AppSettings.duerosSourceEnabled = true;
        else AppSettings.duerosSourceEnabled = false;
        if (str.contains("TVS")) AppSettings.tvsSourceEnabled = true;
        else AppSettings.tvsSourceEnabled = false;
    }

    /**
     * With "MODE1", this method always ends with directSetupMode2 set to false.
     */
    private static void applyDirectSetupMode() {
        String str = "MODE1";
        if ("MODE1".equals("direct_setup_mode_unfconfiged")) return;
        if (TextUtils.isEmpty(str.trim())) return;
        if ("MODE1".equals("MODE1")) {
            AppSettings.directSetupMode2 = false;
        } else if ("MODE1".equals("MODE2")) {
            AppSettings.directSetupMode2 = true;
        }
    }

    /**
     * str equals the sentinel, so this returns before duerosNearField or duerosFarField is
     * touched.
     */
    private static void applyDuerosMode() {
        String str = "duerosmode_unconfiged";
        if ("duerosmode_unconfiged".equals(str)) return;
        if (TextUtils.isEmpty(str.trim())) return;
        if ("duerosmode_unconfiged".equals("nearfield")) {
            AppSettings.duerosNearField = true;
            AppSettings.duerosFarField = false;
        } else if ("duerosmode_unconfiged".equals("farfield")) {
            AppSettings.duerosNearField = false;
            AppSettings.duerosFarField = true;
        }
    }

    /**
     * Matching here is case-sensitive, unlike the methods above, so "False" would leave the flag
     * unchanged.
     */
    private static void applySpotifyGroup() {
        String str = "false";
        if ("spotifygroup_unconfiged".equals(str)) return;
        if (TextUtils.isEmpty(str.trim())) return;
        if (str.equals("true")) {
            AppSettings.spotifyGroupEnabled = true;
        } else if (str.equals("false")) {
            AppSettings.spotifyGroupEnabled = false;
        }
    }

    private static void applySpotifyLinkToAlexa() {
        String str = "false";
        if ("spotifylinktoalexa_unconfiged".equals(str)) return;
        if (TextUtils.isEmpty(str.trim())) return;
        if (str.equals("true")) {
            AppSettings.spotifyLinkToAlexaEnabled = true;
        } else if (str.equals("false")) {
            AppSettings.spotifyLinkToAlexaEnabled = false;
        }
    }
}
