package com.cyretro.synchrotone.core.fx;

import com.cyretro.synchrotone.core.AudioStream;
import com.cyretro.synchrotone.core.EVENTS;
import com.cyretro.synchrotone.core.SynchrotonePlayer;
import com.cyretro.synchrotone.models.AudioFxPosition;
import com.cyretro.synchrotone.models.AudioFxType;
import com.un4seen.bass.BASSmix;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Base of every effect. Each effect owns an AudioStream that plays the same track beside the main
 * stream: for SEND the effect is applied to that stream, for INSERT to the main stream (and its own
 * stream is muted by SynchrotonePlayer.autoAdjustLevel).
 */
public abstract class BaseFx implements PropertyChangeListener {

	/** The player whose mixer and main stream this effect works with  */
	protected SynchrotonePlayer player;
	/** The stream the effect was last attached to, so it is removed from that same stream  */
	protected int currentStreamHandle;
	protected boolean isEnabled;

	/** The effect's own stream; it also holds the effect's type and position  */
	private final AudioStream audioStream = new AudioStream();

	public BaseFx(SynchrotonePlayer pl) {
		player = pl;
		// A new track on the main stream frees the old handles, see propertyChange.
		player.getDefaultAudioStream().addPropertyChangeListener(this);
	}

	/**
	 * Attaches (true) or detaches (false) the effect to the applicable stream.
	 */
	public abstract void setEnabled(boolean newState);

	public boolean isEnabled() {
		return isEnabled;
	}

	public AudioStream getAudioStream() {
		return audioStream;
	}

	/**
	 * The main stream for INSERT, the effect's own stream for SEND.
	 */
	public AudioStream getApplicableAudioStream() {
		if (getAudioFxPosition() == AudioFxPosition.SEND) {
			return audioStream;
		}
		return player.getDefaultAudioStream();
	}

	/**
	 * Moves an enabled effect to the stream that applies now: it is removed from the stream it was
	 * attached to and attached again.
	 */
	public void refreshFx() {
		if (isEnabled) {
			setEnabled(false);
			setEnabled(true);
		}
	}

	public AudioFxType getAudioFxType() {
		return audioStream.getAudioFxType();
	}

	public void setAudioFxType(AudioFxType audioFxType) {
		audioStream.setAudioFxType(audioFxType);
	}

	public AudioFxPosition getAudioFxPosition() {
		return audioStream.getAudioFxPosition();
	}

	public void setAudioFxPosition(AudioFxPosition audioFxPosition) {
		audioStream.setAudioFxPosition(audioFxPosition);
	}

	/**
	 * The main stream opened a new track: the effect's own stream opens the same file and joins the
	 * mixer, and an enabled effect is attached again, so it carries over from track to track.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (!EVENTS.STREAM_HANDLE_CHANGED.equals(event.getPropertyName())) {
			return;
		}
		boolean wasEnabled = isEnabled;
		// Drops the handles of the old stream, so the next enable attaches afresh.
		setEnabled(false);

		audioStream.setPath(player.getDefaultAudioStream().getPath());
		audioStream.open();
		BASSmix.BASS_Mixer_StreamAddChannel(player.getStreamHandle(), audioStream.getStreamHandle(), 0);

		if (wasEnabled) {
			setEnabled(true);
		}
	}
}
