/*
 * Reads and writes app settings in the default SharedPreferences. These are three toggles that
 * read as on when never set, plus free-form string entries under caller-chosen keys. getInstance
 * lazily builds one shared object. The constructor is public too, but every instance reads the
 * same default file, so each sees the others' writes.
 */
package com.cyretro.synchrotone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PreferencesUtility {

    private static final String TOGGLE_HEADPHONE_PAUSE = "toggle_headphone_pause";
    private static final String TOGGLE_HEADPHONE_PLAY = "toggle_headphone_play";
    private static final String TOGGLE_ANIMATIONS = "toggle_animations";

    private static PreferencesUtility sInstance;

    private final SharedPreferences mPreferences;

    public PreferencesUtility(final Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized PreferencesUtility getInstance(final Context context) {
        if (sInstance == null) {
            // The application context is kept so that the shared instance does not hold on to an
            // activity passed in.
            sInstance = new PreferencesUtility(context.getApplicationContext());
        }
        return sInstance;
    }

    public boolean pauseEnabledOnDetach() {
        return mPreferences.getBoolean(TOGGLE_HEADPHONE_PAUSE, true);
    }

    public boolean playEnabledOnAttach() {
        return mPreferences.getBoolean(TOGGLE_HEADPHONE_PLAY, true);
    }

    public boolean getUseAnimations() {
        return mPreferences.getBoolean(TOGGLE_ANIMATIONS, true);
    }

    public void setSuiteData(final String key, final String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getSuiteData already sees the new value.
        mPreferences.edit().putString(key, value).apply();
    }

    public String getSuiteData(final String key) {
        // A key that was never set reads as the empty default, not null.
        return mPreferences.getString(key, "");
    }
}
