/*
 * Persists small pieces of user and app state as key-value pairs in the app's default
 * SharedPreferences, each stored under a key read from a string resource. Every setter goes
 * through one of four private save helpers that write with apply(), and each getter reads the same
 * key back with a fixed default for when nothing is stored. The class keeps no state of its own,
 * so every call needs a Context and sees whatever was last written to the shared store. clearCache
 * empties the whole store, after which every getter returns its default again.
 */
package com.brirarix.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brirarix.app.R;

public class Cache {

    /**
     * Save user's authenticated status.
     */
    public static void setAuthenticated(Context context, boolean authenticated) {
        saveBoolean(context, context.getString(R.string.cache_authenticated), authenticated);
    }

    /**
     * Return current user's authenticated status.
     */
    public static boolean isAuthenticated(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so a fresh install or a store emptied by clearCache reads as not
        // authenticated until setAuthenticated(context, true) is called.
        return sharedPref.getBoolean(context.getString(R.string.cache_authenticated), false);
    }

    /**
     * Write-once: the guard reads the current value through getUserId, whose default is the empty
     * string, so the first call saves the id and later calls are ignored. Example: setUserId(c,
     * "a") then setUserId(c, "b") leaves "a" stored. The slot only reopens after clearCache or if
     * an empty string was stored.
     */
    public static void setUserId(Context context, String userId) {
        // Only save user id if there is no value stored.
        if (getUserId(context).isEmpty()) {
            saveString(context, context.getString(R.string.cache_userid), userId);
        }
    }

    /**
     * Return implicit logged user id.
     */
    public static String getUserId(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The empty-string default doubles as the "no id yet" marker that setUserId tests for.
        return sharedPref.getString(context.getString(R.string.cache_userid), "");
    }

    public static void setGcmRegistrationId(Context context, String regId) {
        // Overwrites any earlier value, unlike setUserId.
        saveString(context, context.getString(R.string.cache_gcm_id), regId);
    }

    public static String getGcmRegistrationId(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(context.getString(R.string.cache_gcm_id), "");
    }

    public static void setAppVersion(Context context, int applicationVersion) {
        saveInt(context, context.getString(R.string.cache_app_version), applicationVersion);
    }

    public static int getAppVersion(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing stored this returns Integer.MAX_VALUE rather than 0, so an unset value
        // differs from any version saved by setAppVersion other than that maximum itself.
        return sharedPref.getInt(context.getString(R.string.cache_app_version), Integer.MAX_VALUE);
    }

    public static void setLeagueSpinnerPosition(Context context, int position) {
        saveInt(context, context.getString(R.string.cache_spinner_league_pos), position);
    }

    public static int getLeagueSpinnerPosition(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 0, the first position, when none has been saved.
        return sharedPref.getInt(context.getString(R.string.cache_spinner_league_pos), 0);
    }

    public static void setUserName(Context context, String name) {
        saveString(context, context.getString(R.string.cache_user_name), name);
    }

    public static String getUserName(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(context.getString(R.string.cache_user_name), "");
    }

    public static void setUserPoints(Context context, int userPoints) {
        saveInt(context, context.getString(R.string.cache_user_points), userPoints);
    }

    public static int getUserPoints(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getInt(context.getString(R.string.cache_user_points), 0);
    }

    public static void setUserCredits(Context context, float userCredits) {
        saveFloat(context, context.getString(R.string.cache_user_credits), userCredits);
    }

    public static float getUserCredits(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when unset; the int literal is widened to float.
        return sharedPref.getFloat(context.getString(R.string.cache_user_credits), 0);
    }

    /**
     * Clear all stored values.
     */
    public static void clearCache(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        // clear() removes every key in the default store, including keys other classes read from
        // it, such as the notification settings in Preferences, which then fall back to their
        // defaults.
        editor.clear();
        // commit() writes to disk synchronously and blocks the calling thread, unlike apply() in
        // the save helpers; its boolean result is discarded, so a failed write goes unreported.
        editor.commit();
    }

    /**
     * Each save helper opens an editor on the default store, puts one value and calls apply(),
     * which updates the in-memory copy at once and writes to disk in the background; a getter
     * called right after sees the new value.
     */
    private static void saveString(Context context, String key, String value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private static void saveInt(Context context, String key, int value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private static void saveFloat(Context context, String key, float value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

}
