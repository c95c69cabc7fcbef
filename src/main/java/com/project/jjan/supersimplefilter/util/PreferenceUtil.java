/*
 * Stores the app's settings in one private SharedPreferences file: the filter on/off flag, filter
 * and brightness intensities, the filter colour and a custom colour, the top-bar notification flag
 * and the ad-removal flag. Each public getter or setter goes through small typed helpers that
 * reopen the preferences by file name and write with commit. Missing keys fall back to fixed
 * defaults, -1 for ints and false for booleans, so callers must treat -1 as never set.
 */
package com.project.jjan.supersimplefilter.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    /**
     * Changing this name or any key below makes earlier saved values unreachable, since reads look
     * them up by these exact strings.
     */
    private final static String FILE_NAME = "supersimplefilter";
    private final static String KEY_FILTER = "filter";
    private final static String KEY_FILTER_INTENSITY = "filter_intensity";
    private final static String KEY_BRIGHT_INTENSITY = "bright_intensity";
    private final static String KEY_FILTER_COLOR = "filter_color";
    private final static String KEY_FILTER_CUSTOM_COLOR = "filter_custom_color";
    private final static String KEY_TOP_BAR_NOTI = "top_bar_noti";
    private final static String KEY_AD_REMOVE = "ad_remove";

    /**
     * MODE_PRIVATE keeps the file readable only by this app; the platform caches the instance per
     * name, so reopening it on each call does not reread the disk.
     */
    private static SharedPreferences getSharedPreferences(Context c) {
        return c.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context c) {
        SharedPreferences pref = getSharedPreferences(c);
        return pref.edit();
    }

    private static void putString(Context c, String key, String value) {
        SharedPreferences.Editor editor = getEditor(c);
        editor.putString(key, value);
        // commit writes synchronously and blocks until the value is on disk, so a reader called
        // right after, even from another component, sees the new value.
        editor.commit();
    }

    private static String getString(Context c, String key, String defValue) {
        SharedPreferences pref = getSharedPreferences(c);
        return pref.getString(key, defValue);
    }

    private static String getString(Context c, String key) {
        return getString(c, key, null);
    }

    private static void putInt(Context c, String key, int value) {
        SharedPreferences.Editor editor = getEditor(c);
        editor.putInt(key, value);
        editor.commit();
    }

    private static int getInt(Context c, String key, int defValue) {
        SharedPreferences pref = getSharedPreferences(c);
        return pref.getInt(key, defValue);
    }

    private static int getInt(Context c, String key) {
        // -1 is the sentinel for an absent int; for example getFilterIntensity returns -1 on first
        // launch before any intensity has been saved.
        return getInt(c, key, -1);
    }

    private static void putBoolean(Context c, String key, boolean value) {
        SharedPreferences.Editor editor = getEditor(c);
        editor.putBoolean(key, value);
        editor.commit();
    }

    private static boolean getBoolean(Context c, String key, boolean defValue) {
        SharedPreferences pref = getSharedPreferences(c);
        return pref.getBoolean(key, defValue);
    }

    private static boolean getBoolean(Context c, String key) {
        // Absent booleans read as false, so a fresh install starts with the filter off and no ad
        // removal.
        return getBoolean(c, key, false);
    }

    public static boolean isFilter(Context c) {
        return getBoolean(c, KEY_FILTER);
    }

    public static void setFilter(Context c, boolean filter) {
        putBoolean(c, KEY_FILTER, filter);
    }

    public static int getFilterIntensity(Context c) {
        return getInt(c, KEY_FILTER_INTENSITY);
    }

    public static void setFilterIntensity(Context c, int intensity) {
        putInt(c, KEY_FILTER_INTENSITY, intensity);
    }

    public static int getBrightIntensity(Context c) {
        return getInt(c, KEY_BRIGHT_INTENSITY);
    }

    public static void setBrightIntensity(Context c, int intensity) {
        putInt(c, KEY_BRIGHT_INTENSITY, intensity);
    }

    public static int getFilterColor(Context c) {
        return getInt(c, KEY_FILTER_COLOR);
    }

    public static void setFilterColor(Context c, int color) {
        putInt(c, KEY_FILTER_COLOR, color);
    }

    public static int getFilterCustomColor(Context c) {
        return getInt(c, KEY_FILTER_CUSTOM_COLOR);
    }

    public static void setFilterCustomColor(Context c, int color) {
        putInt(c, KEY_FILTER_CUSTOM_COLOR, color);
    }

    public static boolean isTopBarNoti(Context c) {
        return getBoolean(c, KEY_TOP_BAR_NOTI);
    }

    public static void setTopBarNoti(Context c, boolean topBarNoti) {
        putBoolean(c, KEY_TOP_BAR_NOTI, topBarNoti);
    }

    /**
     * Tells "never set" apart from "set to false", which isTopBarNoti cannot do because both read
     * as false.
     */
    public static boolean isExistsTopBarNoti(Context c) {
        SharedPreferences pref = getSharedPreferences(c);
        return pref.getAll().get(KEY_TOP_BAR_NOTI) != null;
    }

    /**
     * This stored flag is what onPurchasesUpdated in PayUtil sets to true after a successful
     * purchase.
     */
    public static boolean isAdRemove(Context c){ return getBoolean(c, KEY_AD_REMOVE); }

    public static void setAdRemove(Context c, boolean ad_remove) { putBoolean(c, KEY_AD_REMOVE, ad_remove); }
}
