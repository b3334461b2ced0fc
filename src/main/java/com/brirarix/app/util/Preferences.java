package com.brirarix.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brirarix.app.R;

/**
 * Reads the same default SharedPreferences that Cache writes, so Cache.clearCache resets all of
 * these to their defaults of true.
 */
public class Preferences {

    /**
     * Check if the vibrate setting is active.
     */
    public static boolean getVibrate(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Vibrate, lights and sound all default to true until the user changes them.
        return preferences.getBoolean(context.getString(R.string.pref_notifications_vibrate), true);
    }

    /**
     * Return the vibration pattern for new notifications, silent if vibrate is off.
     */
    public static long[] getVibratePattern(Context context) {
        long[] pattern;
        if (getVibrate(context)) {
            // Android reads the pattern as {delay, on, off} in milliseconds, so this vibrates once
            // for 700 ms with no delay.
            pattern = new long[]{0, 700, 0};
        } else {
            // An all-zero pattern of the same length gives no vibration, so callers can pass the
            // result on without checking the setting.
            pattern = new long[]{0, 0, 0};
        }
        return pattern;
    }

    /**
     * Check if the lights setting is active.
     */
    public static boolean getLights(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(context.getString(R.string.pref_notifications_light), true);
    }

    /**
     * Check if the sound setting is active.
     */
    public static boolean getSound(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(context.getString(R.string.pref_notifications_sound), true);
    }

}
