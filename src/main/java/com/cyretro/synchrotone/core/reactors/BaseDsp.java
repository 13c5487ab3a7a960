/*
 * Runs Java effects on a BASS stream. AttachDsp registers one DSPPROC, which hands every block
 * BASS delivers to the subclass's DspCallback to change in place, and RemoveDsp unregisters it.
 * Both share mDspHandle, non-zero only while attached, so one instance is attached to at most one
 * stream at a time. After a successful attach, ChannelChanged is called once so the subclass can
 * reset its state.
 */
package com.cyretro.synchrotone.core.reactors;

import com.cyretro.synchrotone.core.SynchrotonePlayer;
import com.cyretro.synchrotone.core.fx.BaseFx;
import com.un4seen.bass.BASS;

import java.nio.ByteBuffer;

/**
 * Base of the effects computed here in Java: a BASS DSP callback on a stream hands each block of
 * samples to DspCallback, which changes them in place.
 */
public abstract class BaseDsp extends BaseFx {

	/** true if the samples are 32-bit integers; the player sets BASS_CONFIG_FLOATDSP, so they are floats  */
	protected boolean fixeddsp = false;

	/** DSP handle on the stream, 0 when not attached  */
	private int mDspHandle;

	/**
	 * Held in a field so this object keeps the callback referenced for as long as the DSP is
	 * registered.
	 */
	private final BASS.DSPPROC mDspProc = new BASS.DSPPROC() {
		public void DSPPROC(int handle, int channel, ByteBuffer buffer, int length, Object user) {
			DspCallback(handle, channel, buffer, length, user);
		}
	};

	public BaseDsp(SynchrotonePlayer pl) {
		super(pl);
	}

	/**
	 * Attaches the DSP to the stream unless it is already attached. Higher priority runs first.
	 */
	public void AttachDsp(int handle, int priority) {
		if (mDspHandle == 0) {
			// A failed attach leaves 0 here, so the effect stays detached and a later call can try
			// again.
			mDspHandle = BASS.BASS_ChannelSetDSP(handle, mDspProc, null, priority);
			if (mDspHandle != 0) {
				// Lets the effect start from a clean state on the new stream.
				ChannelChanged(handle, mDspHandle, null, 0, null);
			}
		}
	}

	/**
	 * Removes the DSP from the stream it was attached to, if any.
	 */
	public void RemoveDsp(int handle) {
		if (mDspHandle != 0) {
			// The caller must pass the same stream handle given to AttachDsp.
			BASS.BASS_ChannelRemoveDSP(handle, mDspHandle);
			mDspHandle = 0;
		}
	}

	/**
	 * Processes one block: length bytes of interleaved samples in buffer, changed in place.
	 */
	protected abstract void DspCallback(int handle, int channel, ByteBuffer buffer, int length, Object user);

	/**
	 * Called when the DSP is attached to a stream (handle), with its DSP handle as channel.
	 */
	protected abstract void ChannelChanged(int handle, int channel, ByteBuffer buffer, int length, Object user);
}
