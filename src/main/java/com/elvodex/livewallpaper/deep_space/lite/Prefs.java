/*
 * Provides the settings screen and the static accessors the rest of the wallpaper uses to read its
 * preferences. Each setting has a one-argument getter that fetches the default SharedPreferences
 * and a two-argument getter that returns a fixed value instead of the stored one while isLite is
 * true. The activity inflates R.xml.settings and listens for preference changes from onCreate
 * until onDestroy. It reports clicks and changes through FlurryUtils, turning stored values into
 * display names with getNameFromArrayValues. Static constants also hold build flags, package
 * checks and SKU codes that are compared with R.string.sku_name.
 */
package com.elvodex.livewallpaper.deep_space.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.elvodex.billing.InAppUtils;
import com.elvodex.livewallpaper.tools.FlurryUtils;
import com.elvodex.livewallpaper.tools.Utils;

import java.util.HashMap;
import java.util.Map;

public class Prefs
    extends PreferenceActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final boolean MASTER_DEBUG = false;
    public static final boolean ENABLE_TESTING_FEATURES = false;
    public static final boolean SHOW_DRAW_CALLS = false;
    public static final String PROJECT_LOGCAT_PREFIX = "DeepSpace";

    // Dynamic constants
    public static final String PACKAGE_NAME = Prefs.class.getPackage().getName();
    /**
     * Both flags are set once, at class load, from this class's package name; for this package
     * IS_LW is true and IS_SS is false.
     */
    public static final boolean IS_SS = PACKAGE_NAME.contains(".screensaver.");
    public static final boolean IS_LW = PACKAGE_NAME.contains(".livewallpaper.");

    // Utilities
    public static String createLogtag(final String tag) {
        return createLogtag(tag, false);
    }

    /**
     * Prefixes PROJECT_LOGCAT_PREFIX and a dash, then cuts the result to 23 characters, the tag
     * length older Android versions accept. For example, "ResourceManager" becomes
     * "DeepSpace-ResourceManager" (25 characters), which is cut to "DeepSpace-ResourceManag".
     */
    public static String createLogtag(final String tag, final boolean concatPrefix) {
        String logtag = String.format("%s-%s", PROJECT_LOGCAT_PREFIX, tag);
        if (logtag.length() > 23) logtag = logtag.substring(0, 23);
        return logtag;
    }
    private static final String LOGTAG = createLogtag("Prefs");

    // Creation & destruction /////////////////////////////////////////////////////////////////////

    @Override protected void onCreate(final Bundle icicle) {
        final Activity activity = this;
        super.onCreate(icicle);
        // When isLite is true, the reduced SettingsActivity is started in place of this screen and
        // this activity is finished.
        if (isLite(activity)) {
            startActivity(new Intent(activity, SettingsActivity.class));
            // finish this activity
            finish();
        }

        // Set title
        final String formatString = getString(R.string.settings_title);
        // The app name fills the format specifier in R.string.settings_title.
        final String title = String.format(formatString, getString(R.string.app_name));
        setTitle(title);

        // Add preferences to activity
        addPreferencesFromResource(R.xml.settings);

        // Registered here and unregistered in onDestroy, so onSharedPreferenceChanged fires for
        // every write to the default preferences while this activity exists, not only for edits
        // made on this screen.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        settings.registerOnSharedPreferenceChangeListener(this);

        // SKU flavors
        if (isSeSku(activity) || isBnSku(activity)) {
            // For the "se" and "bn" SKUs the get_more_live_wallpapers_button entry is removed from
            // other_category. Both keys must exist in R.xml.settings, because a null category
            // would fail on removePreference.
            final PreferenceCategory prefCategory = (PreferenceCategory) findPreference("other_category");
            prefCategory.removePreference(findPreference("get_more_live_wallpapers_button"));
        }
    }

    @Override protected void onStart() {
        super.onStart();
        // Each session started here is ended in onStop, so the pair brackets the time the screen
        // is visible.
        FlurryUtils.onStartSession(this);
    }

    @Override protected void onStop() {
        super.onStop();
        FlurryUtils.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        settings.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    // Event handling /////////////////////////////////////////////////////////////////////////////

    @Override public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen, final Preference preference) {
        // For the two boolean keys, reads the current value through the Prefs getters, logs it as
        // "enabled" or "disabled" and returns true without calling super. The event name is the
        // key itself for dynamic_moons_and_rings but "high_quality" for enable_high_quality. The
        // more-wallpapers button logs its own event and then falls through to the default
        // handling, like every other key.
        String valuePair = null;
        boolean boolValue = false;
        boolean isBooleanPref = false;
        final String pressedKey = preference.getKey();

        if (pressedKey.equals("dynamic_moons_and_rings")) {
            valuePair = pressedKey;
            boolValue = getDynamicMoonsRingsEnabledPref(CustomApplication.getContext());
            isBooleanPref = true;
        } else if (pressedKey.equals("enable_high_quality")) {
            valuePair = "high_quality";
            boolValue = getHighQualityEnabledPref(CustomApplication.getContext());
            isBooleanPref = true;
        } else if (pressedKey.equals("get_more_live_wallpapers_button")) {
            FlurryUtils.logEvent("get_more_live_wallpapers_pressed");
        }

        boolean result = false;
        // Logging
        if (isBooleanPref == true) {
            final Map<String, String> mappedInfo = new HashMap<String, String>();
            mappedInfo.put("value", boolValue ? "enabled" : "disabled");
            FlurryUtils.logEvent(valuePair, mappedInfo);
            result = true;
        } else {
            result =  super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        return result;
    }

    /**
     * Logs a changed key together with the display name of its new value; keys not listed here are
     * ignored. Each getXxxName re-reads the value through the application context rather than
     * through sharedPreferences. For example, setting moon_amount to "2" logs event moon_amount
     * with the moon_amount_names entry paired with "2".
     */
    @Override public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        if (key.equals("orbital_path_type")) {
            final Map<String, String> mappedInfo = new HashMap<String, String>();
            mappedInfo.put("value", getOrbitalPathTypeName());
            FlurryUtils.logEvent(key, mappedInfo);
        } else if (key.equals("moon_amount")) {
            final Map<String, String> mappedInfo = new HashMap<String, String>();
            mappedInfo.put("value", getMoonAmountName());
            FlurryUtils.logEvent(key, mappedInfo);
        } else if (key.equals("ring_amount")) {
            final Map<String, String> mappedInfo = new HashMap<String, String>();
            mappedInfo.put("value", getRingAmountName());
            FlurryUtils.logEvent(key, mappedInfo);
        } else if (key.equals("star_amount")) {
            final Map<String, String> mappedInfo = new HashMap<String, String>();
            mappedInfo.put("value", getStarAmountName());
            FlurryUtils.logEvent(key, mappedInfo);
        } else if (key.equals("star_color")) {
            final Map<String, String> mappedInfo = new HashMap<String, String>();
            mappedInfo.put("value", getStarColorValueName());
            FlurryUtils.logEvent(key, mappedInfo);
        } else if (key.equals("galaxy_tilt")) {
            final Map<String, String> mappedInfo = new HashMap<String, String>();
            mappedInfo.put("value", getGalaxyTiltValueName());
            FlurryUtils.logEvent(key, mappedInfo);
        }
    }

    // Class fields ///////////////////////////////////////////////////////////////////////////////

    // Lite

    public static final String PRO_PACKAGE_NAME = "com.elvodex.livewallpaper.deep_space";
    public static final String LITE_PACKAGE_NAME = "com.elvodex.livewallpaper.deep_space.lite";

    // Settings format: "0" -> Nothing, "1" -> Grey, "2" -> Colored
    public static final int NO_PATH = 0;
    public static final int GRAY_PATH = 1;
    public static final int COLORED_PATH = 2;

    // SKU
    public static final String SKU_MK = "mk";
    /**
     * SKU codes, each compared exactly with R.string.sku_name by one of the isXxSku methods.
     */
    public static final String SKU_VZ = "vz";
    public static final String SKU_AZ = "az";
    public static final String SKU_SE = "se";
    public static final String SKU_BN = "bn";

    // Class methods //////////////////////////////////////////////////////////////////////////////

    // Lite methods

    public static boolean isLitePackagename() {
        // Matches ".lite" anywhere in the fully qualified class name. For
        // com.elvodex.livewallpaper.deep_space.lite.Prefs this returns true.
        return (Prefs.class.getName().indexOf(".lite") >= 0 ? true : false);
    }

    public static boolean isLite(final Context context) {
        // Lite mode holds only while the package is a lite one and InAppUtils has not verified an
        // upgrade. Once an upgrade is verified, every getter below returns the stored values.
        return (isLitePackagename() == true && InAppUtils.verifiedAppUpgrade(context) == false) ? true : false;
    }

    // SKU methods

    public static String getSkuName(final Context context) {
        return context.getString(R.string.sku_name);
    }

    public static boolean isMkSku(final Context context) {
        return getSkuName(context).equals(SKU_MK);
    }

    public static boolean isVzSku(final Context context) {
        return getSkuName(context).equals(SKU_VZ);
    }

    public static boolean isAzSku(final Context context) {
        return getSkuName(context).equals(SKU_AZ);
    }

    public static boolean isSeSku(final Context context) {
        return getSkuName(context).equals(SKU_SE);
    }

    public static boolean isBnSku(final Context context) {
        return getSkuName(context).equals(SKU_BN);
    }

    // Getting values
    public static String getNameFromArrayValues(final int namesArrayRawId, final int valuesArrayRawId, final String valueToFindInMap) {
        // Pairs the two arrays by index into a value-to-name map, then looks up the given value
        // and returns "" when it is absent. The names array sets the loop length, so the values
        // array needs at least as many entries, and a repeated value keeps the name at its last
        // index. For example, names {"None","Gray"} and values {"0","1"} with "1" give "Gray".
        final String[] names = CustomApplication.getContext().getResources().getStringArray(namesArrayRawId);
        final String[] values = CustomApplication.getContext().getResources().getStringArray(valuesArrayRawId);
        final Map<String, String> hashMappedEntries = new HashMap<String, String>();
        // Load the map with the preference value:preference name pairs
        for (int i = 0; i < names.length; i++) hashMappedEntries.put(values[i], names[i]);
        // Search the map for the value the user has selected
        String valueSearchedFor = hashMappedEntries.get(valueToFindInMap);
        if (valueSearchedFor == null) valueSearchedFor = "";
        return valueSearchedFor;
    }

    // Orbital path type
    public static int getOrbitalPathType(final Context context) {
        // Every one-argument getter below works the same way: it passes the context's default
        // SharedPreferences to its two-argument form.
        return getOrbitalPathType(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static int getOrbitalPathType(final Context context, final SharedPreferences prefs) {
        // Lite
        if (isLite(context)) {
            // Each lite value equals the pro default for the same key. A fresh install therefore
            // looks the same before and after an upgrade until the user changes a setting.
            return NO_PATH;
        // Pro
        } else {
            // List values are stored as strings and parsed with Integer.valueOf, so a non-numeric
            // value throws NumberFormatException; a missing key gives NO_PATH.
            return Integer.valueOf(prefs.getString("orbital_path_type", String.valueOf(NO_PATH)));
        }
    }

    public static String getOrbitalPathTypeName() {
        // The array values must be plain decimal strings, because the lookup uses String.valueOf
        // of the parsed int; a value written as "01" would never match String.valueOf(1).
        return getNameFromArrayValues(R.array.orbital_path_type_names, R.array.orbital_path_type_values, String.valueOf(getOrbitalPathType(CustomApplication.getContext())));
    }

    // High quality
    public static boolean getHighQualityEnabledPref(final Context context) {
        return getHighQualityEnabledPref(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static boolean getHighQualityEnabledPref(final Context context, final SharedPreferences prefs) {
        // Lite
        if (isLite(context)) {
            // Lite mode forces this off whatever is stored.
            return false;
        // Pro
        } else {
            return prefs.getBoolean("enable_high_quality", false);
        }
    }

    // Dynamic moons and rings
    public static boolean getDynamicMoonsRingsEnabledPref(final Context context) {
        return getDynamicMoonsRingsEnabledPref(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static boolean getDynamicMoonsRingsEnabledPref(final Context context, final SharedPreferences prefs) {
        // Lite
        if (isLite(context)) {
            // Unlike high quality, lite mode forces this on, which matches the pro default of
            // true.
            return true;
        // Pro
        } else {
            return prefs.getBoolean("dynamic_moons_and_rings", true);
        }
    }

    // Moon amount
    public static int getMoonAmount(final Context context) {
        return getMoonAmount(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static int getMoonAmount(final Context context, final SharedPreferences prefs) {
        // Lite
        if (isLite(context)) {
            return 2;
        // Pro
        } else {
            return Integer.valueOf(prefs.getString("moon_amount", "2"));
        }
    }

    public static String getMoonAmountName() {
        return getNameFromArrayValues(R.array.moon_amount_names, R.array.moon_amount_values, String.valueOf(getMoonAmount(CustomApplication.getContext())));
    }

    // Ring amount
    public static int getRingAmount(final Context context) {
        return getRingAmount(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static int getRingAmount(final Context context, final SharedPreferences prefs) {
        // Lite
        if (isLite(context)) {
            return 1;
        // Pro
        } else {
            return Integer.valueOf(prefs.getString("ring_amount", "1"));
        }
    }

    public static String getRingAmountName() {
        return getNameFromArrayValues(R.array.ring_amount_names, R.array.ring_amount_values, String.valueOf(getRingAmount(CustomApplication.getContext())));
    }

    // Star amount
    public static int getStarAmount(final Context context) {
        return getStarAmount(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static int getStarAmount(final Context context, final SharedPreferences prefs) {
        // Lite
        if (isLite(context)) {
            return 25;
        // Pro
        } else {
            return Integer.valueOf(prefs.getString("star_amount", "25"));
        }
    }

    public static String getStarAmountName() {
        return getNameFromArrayValues(R.array.star_amount_names, R.array.star_amount_values, String.valueOf(getStarAmount(CustomApplication.getContext())));
    }

    // Galaxy tilt
    public static int getGalaxyTiltValue(final Context context) {
        return getGalaxyTiltValue(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static int getGalaxyTiltValue(final Context context, final SharedPreferences prefs) {
        // Lite
        if (isLite(context)) {
            return -75;
        // Pro
        } else {
            return Integer.valueOf(prefs.getString("galaxy_tilt", "-75"));
        }
    }

    public static String getGalaxyTiltValueName() {
        // Tilt names come from the galaxy_viewpoint arrays, not from arrays named after the key.
        return getNameFromArrayValues(R.array.galaxy_viewpoint_names, R.array.galaxy_viewpoint_values, String.valueOf(getGalaxyTiltValue(CustomApplication.getContext())));
    }

    // Star color
    public static int getStarColorValue(final Context context) {
        return getStarColorValue(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static int getStarColorValue(final Context context, final SharedPreferences prefs) {
        // Lite
        if (isLite(context)) {
            return Color.WHITE;
        // Pro
        } else {
            // The default "-1" is Color.WHITE as a signed int (0xFFFFFFFF), so pro and lite agree
            // when nothing is stored; stored colours are parsed as decimal ARGB ints.
            return Integer.valueOf(prefs.getString("star_color", "-1"));
        }
    }

    public static String getStarColorValueName() {
        // color_entries_values must hold signed decimal ints such as "-1" for this lookup to find
        // a name.
        return getNameFromArrayValues(R.array.color_entries_names, R.array.color_entries_values, String.valueOf(getStarColorValue(CustomApplication.getContext())));
    }

    public static float[] getStarColorRGB(final Context context) {
        return getStarColorRGB(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Lite returns white directly; pro reads the stored ARGB int through getStarColorValue and
     * passes it to Utils.colorToRGB.
     */
    public static float[] getStarColorRGB(final Context context, final SharedPreferences prefs) {
        // Lite
        if (isLite(context)) {
            return Utils.colorToRGB(Color.WHITE);
        // Pro
        } else {
            return Utils.colorToRGB(getStarColorValue(context, prefs));
        }
    }
}
