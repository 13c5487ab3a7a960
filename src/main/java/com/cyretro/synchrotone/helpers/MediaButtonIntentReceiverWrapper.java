/*
 * Turns media-button key presses into MusicService commands. onReceive drops anything that is not
 * a MEDIA_BUTTON key-down event, picks a command for the key, and starts the service wakefully
 * with SERVICECMD, the command name and the FROM_MEDIA_BUTTON flag.
 */
package com.cyretro.synchrotone.helpers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.view.KeyEvent;

import com.cyretro.synchrotone.MusicService;

/**
 * Holds the receiver the manifest registers for MEDIA_BUTTON.
 */
public class MediaButtonIntentReceiverWrapper {

	/**
	 * Turns a media key press into a wakeful start of MusicService with the matching command.
	 * The service releases the wake lock through completeWakefulIntent.
	 */
	public static class MediaButtonIntentReceiver extends WakefulBroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
				return;
			}
			final KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// Only the press counts, not the release.
			if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
				return;
			}
			final String command;
			// Headset hook and play/pause both toggle; a key with no case returns without starting
			// the service.
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_MEDIA_STOP:
					command = MusicService.CMDSTOP;
					break;
				case KeyEvent.KEYCODE_HEADSETHOOK:
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					command = MusicService.CMDTOGGLEPAUSE;
					break;
				case KeyEvent.KEYCODE_MEDIA_NEXT:
					command = MusicService.CMDNEXT;
					break;
				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					command = MusicService.CMDPREVIOUS;
					break;
				case KeyEvent.KEYCODE_MEDIA_PAUSE:
					command = MusicService.CMDPAUSE;
					break;
				case KeyEvent.KEYCODE_MEDIA_PLAY:
					command = MusicService.CMDPLAY;
					break;
				default:
					return;
			}
			final Intent i = new Intent(context, MusicService.class);
			i.setAction(MusicService.SERVICECMD);
			i.putExtra(MusicService.CMDNAME, command);
			i.putExtra(MusicService.FROM_MEDIA_BUTTON, true);
			// Keeps the device awake from here until the service has handled the command.
			startWakefulService(context, i);
			// On an ordered broadcast this stops later receivers from also acting on the same key.
			if (isOrderedBroadcast()) {
				abortBroadcast();
			}
		}
	}
}
