/*
 * Raises quiet passages of the player's applicable stream with the BASS_FX dynamic amplification
 * effect. initDynamicAmp adds the effect to the stream and writes all of its parameters. setGain
 * and setRatio each change one value: they read the effect's current parameters into the shared
 * mBassDamp, set one field and write it back, so the fixed target, quiet level and delay stay as
 * first set. setEnabled manages attachment through mDampHandle, which is non-zero only while the
 * effect is attached. mGain and mRatio survive a detach, so the next attach reuses them.
 */
package com.cyretro.synchrotone.core.fx;

import com.cyretro.synchrotone.core.SynchrotonePlayer;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

/**
 * This class is meant for providing a Dynamic Amplification to the attached audio streams
 *        Quiet passages are raised toward a target level; the ratio is the rate at which the
 *        amplification follows the signal.
 *
 *        <b>Default Dynamic Amp Levels</b>:<br/>
 *          Gain <b>1</b>, Ratio <b>0.01</b>
 */
public class DynamicAmp extends BaseFx {

	/** Dynamic amplification handle BASS_FX_***  */
	private int mDampHandle;

	/** Amplification level  */
	private float mGain = 1.0f;
	/** Rate of the amplification adjustment  */
	private float mRatio = 0.01f;
	/** BASS_FX Dynamic Amplification Object  */
	public BASS_FX.BASS_BFX_DAMP mBassDamp = new BASS_FX.BASS_BFX_DAMP();

	/**
	 * create a dynamic amplifier initialize an instance of SynchrotonePlayer  	  <br/>
	 * @param  pl instance of an SynchrotonePlayer Class
	 * @see 	SynchrotonePlayer
	 */
	public DynamicAmp(SynchrotonePlayer pl) {
		super(pl);
	}

	/**
	 * Attaches and initializes the amplifier to the applicable stream. Target (0.92), quiet level
	 * (0.02) and delay (0.5 s) are fixed.
	 */
	public void initDynamicAmp() {
		currentStreamHandle = getApplicableAudioStream().getStreamHandle();
		// BASS_FX dynamic amplification effect type
		mDampHandle = BASS.BASS_ChannelSetFX(currentStreamHandle, 65544, 0);
		// Fills mBassDamp with the effect's current values first, so any field not set below keeps
		// what BASS reported.
		BASS.BASS_FXGetParameters(mDampHandle, mBassDamp);
		mBassDamp.fTarget = 0.92f;
		mBassDamp.fQuiet = 0.02f;
		mBassDamp.fRate = mRatio;
		mBassDamp.fGain = mGain;
		mBassDamp.fDelay = 0.5f;
		// all channels
		mBassDamp.lChannel = -1;
		BASS.BASS_FXSetParameters(mDampHandle, mBassDamp);
	}

	public void setGain(float newGain) {
		this.mGain = newGain;
		// Reloads the parameters from the effect rather than trusting the cached copy, then
		// changes only fGain; setRatio does the same for fRate.
		BASS.BASS_FXGetParameters(mDampHandle, mBassDamp);
		mBassDamp.fGain = this.mGain;
		BASS.BASS_FXSetParameters(mDampHandle, mBassDamp);
	}

	public void setRatio(float newRatio) {
		this.mRatio = newRatio;
		BASS.BASS_FXGetParameters(mDampHandle, mBassDamp);
		mBassDamp.fRate = this.mRatio;
		BASS.BASS_FXSetParameters(mDampHandle, mBassDamp);
	}

	public float getGain() {
		return this.mGain;
	}

	public float getRatio() {
		return this.mRatio;
	}

	/**
	 * Attaches or Detaches this effect to the applicable audio stream
	 *
	 *  @param newState <b>true</b>: Adds this effect to the stream, <b>false</b>: Detaches the effect if any and it was already attached to the selected stream
	 */
	@Override
	public void setEnabled(boolean newState) {
		if (newState) {
			// Attaches only when not attached, so a second enable keeps the existing effect
			// instead of adding one more to the stream.
			if (mDampHandle == 0)
				initDynamicAmp();
		} else {
			if (mDampHandle != 0) {
				// Removes it from currentStreamHandle, the stream recorded when initDynamicAmp
				// attached it; zeroing the handle lets the next enable attach afresh.
				BASS.BASS_ChannelRemoveFX(currentStreamHandle, mDampHandle);
				mDampHandle = 0;
			}
		}
		isEnabled = newState;
	}
}
