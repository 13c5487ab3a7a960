/*
 * Keeps one process-wide record of display measurements, which callers read from its public
 * fields.
 */
package com.cyretro.synchrotone.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Holds the screen size and density of the last activity passed to InitGUIFrame.
 */
public class Singleton {

    private static Singleton sInstance;

    /**
     * These stay zero until InitGUIFrame has run, and each later call overwrites them with the
     * newest activity's display.
     */
    public int screenWidth, screenHeight;
    public float density;

    public static synchronized Singleton getInstance() {
        if (sInstance == null)
            sInstance = new Singleton();
        return sInstance;
    }

    public void InitGUIFrame(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
    }
}
