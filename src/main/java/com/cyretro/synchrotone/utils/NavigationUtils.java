/*
 * Builds the intent that brings MainActivity forward when started from outside an activity.
 */
package com.cyretro.synchrotone.utils;

import android.content.Context;
import android.content.Intent;

import com.cyretro.synchrotone.activities.MainActivity;

public class NavigationUtils {

    /**
     * The screen the notification's click opens.
     */
    public static Intent getNowPlayingIntent(Context context) {
        final Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets a non-activity context start it, and CLEAR_TOP clears any activities above
        // an existing MainActivity in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
