// Stand-in for the track selector library's NotificationHelper (de.Maxr1998.trackselectorlib):
// no registry serves that library. Its intents carry, under its own action, a position relative
// to the current track.
package de.Maxr1998.trackselectorlib;

import android.content.Intent;

public class NotificationHelper {

	public static final String ACTION_SELECT_TRACK = "de.Maxr1998.trackselectorlib.SELECT_TRACK";
	public static final String EXTRA_POSITION = "de.Maxr1998.trackselectorlib.POSITION";

	public static boolean checkIntent(Intent intent) {
		return intent != null && ACTION_SELECT_TRACK.equals(intent.getAction());
	}

	/**
	 * The offset from the current position, 0 when absent.
	 */
	public static int getPosition(Intent intent) {
		return intent.getIntExtra(EXTRA_POSITION, 0);
	}
}
