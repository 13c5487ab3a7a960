/*
 * Runs playback reactions on the service's looper: a track ending, audio focus changes and play
 * requests. Each message is handled while holding the service's monitor, so it never interleaves
 * with other code synchronized on the same service. The service is held weakly, and messages that
 * arrive after it has been collected are dropped.
 */
package com.cyretro.synchrotone.helpers;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyretro.synchrotone.MusicService;
import com.cyretro.synchrotone.core.PlayerQueueManager;

import java.lang.ref.WeakReference;

/**
 * The service's handler: 1 = the track ended, 5 = an audio focus change (arg1), 8 = play.
 * Message 1 comes straight from the engine's polling thread through MultiPlayer.
 */
public class MusicPlayerHandler extends Handler {

	private final WeakReference<MusicService> mService;

	public MusicPlayerHandler(final MusicService service, final Looper looper) {
		super(looper);
		mService = new WeakReference<>(service);
	}

	@Override
	public void handleMessage(final Message msg) {
		final MusicService service = mService.get();
		if (service == null) {
			return;
		}
		synchronized (service) {
			switch (msg.what) {
				case 1:
					// With repeat-current the same track plays again; any other repeat mode hands
					// the move to the queue manager.
					if (service.playerQueueManager.mRepeatMode == PlayerQueueManager.REPEAT_CURRENT) {
						// Reopened, so the track starts again from 0 and can end once more.
						service.openCurrent();
						service.play();
					} else {
						service.playerQueueManager.gotoNext(false);
					}
					break;
				case 5:
					switch (msg.arg1) {
						case AudioManager.AUDIOFOCUS_LOSS:
							// A permanent loss clears the flag so that a later gain does not
							// restart playback.
							service.mPausedByTransientLossOfFocus = false;
							service.pause();
							break;
						case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
						case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
							// Playback paused here is resumed on the next gain.
							if (service.isPlaying()) {
								service.mPausedByTransientLossOfFocus = true;
							}
							service.pause();
							break;
						case AudioManager.AUDIOFOCUS_GAIN:
							if (!service.isPlaying() && service.mPausedByTransientLossOfFocus) {
								service.mPausedByTransientLossOfFocus = false;
								service.play();
							}
							break;
					}
					break;
				case 8:
					service.play();
					break;
			}
		}
	}
}
