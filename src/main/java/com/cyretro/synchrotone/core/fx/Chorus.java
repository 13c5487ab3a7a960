package com.cyretro.synchrotone.core.fx;

import com.cyretro.synchrotone.core.SynchrotonePlayer;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

/**
 * This class is meant for providing a Chorus Effect to the attached audio streams
 *        The chorus adds copies of the signal delayed by a slowly swept time.
 *
 *        <b>Default Chorus Level</b>:<br/>
 *          Chorus Set at <b>Rate 1</b> and <b>Wet 0.5</b>
 */
public class Chorus extends BaseFx {

	/** Chorus handle BASS_FX_***  */
	private int mChorusHandle;

	/** Wet Mix amount of the Chorus, -2 to 2  */
	private float mWetMix = 0.5f;
	/** Rate of the sweep in Hz  */
	private float mRate = 1.0f;
	/** BASS_FX Chorus Object  */
	public BASS_FX.BASS_BFX_CHORUS mBassChorus = new BASS_FX.BASS_BFX_CHORUS();

	/**
	 * create a chorus initialize an instance of SynchrotonePlayer  	  <br/>
	 * @param  pl instance of an SynchrotonePlayer Class
	 * @see 	SynchrotonePlayer
	 */
	public Chorus(SynchrotonePlayer pl) {
		super(pl);
	}

	/**
	 * Attaches and initializes the chorus to the applicable stream. Dry mix, feedback and the
	 * sweep range are fixed; wet mix and rate come from the fields.
	 */
	public void initChorus() {
		currentStreamHandle = getApplicableAudioStream().getStreamHandle();
		// BASS_FX chorus effect type
		mChorusHandle = BASS.BASS_ChannelSetFX(currentStreamHandle, 65549, 0);
		BASS.BASS_FXGetParameters(mChorusHandle, mBassChorus);
		mBassChorus.fDryMix = 1.0f;
		mBassChorus.fWetMix = mWetMix;
		mBassChorus.fFeedback = 0.25f;
		mBassChorus.fMinSweep = 1.0f;
		mBassChorus.fMaxSweep = 5.0f;
		mBassChorus.fRate = mRate;
		// all channels
		mBassChorus.lChannel = -1;
		BASS.BASS_FXSetParameters(mChorusHandle, mBassChorus);
	}

	/**
	 * Set the Wet Mix of the Chorus Effect
	 * @param newMix new value to set the Mix to
	 */
	public void setMix(float newMix) {
		this.mWetMix = newMix;
		BASS.BASS_FXGetParameters(mChorusHandle, mBassChorus);
		mBassChorus.fWetMix = this.mWetMix;
		BASS.BASS_FXSetParameters(mChorusHandle, mBassChorus);
	}

	/**
	 * Set the Rate of the sweep
	 * @param newRate new rate in Hz
	 */
	public void setRate(float newRate) {
		this.mRate = newRate;
		BASS.BASS_FXGetParameters(mChorusHandle, mBassChorus);
		mBassChorus.fRate = this.mRate;
		BASS.BASS_FXSetParameters(mChorusHandle, mBassChorus);
	}

	public float getMix() {
		return this.mWetMix;
	}

	public float getRate() {
		return this.mRate;
	}

	/**
	 * Attaches or Detaches this effect to the applicable audio stream
	 *
	 *  @param newState <b>true</b>: Adds this effect to the stream, <b>false</b>: Detaches the effect if any and it was already attached to the selected stream
	 */
	@Override
	public void setEnabled(boolean newState) {
		if (newState) {
			if (mChorusHandle == 0)
				initChorus();
		} else {
			if (mChorusHandle != 0) {
				BASS.BASS_ChannelRemoveFX(currentStreamHandle, mChorusHandle);
				mChorusHandle = 0;
			}
		}
		isEnabled = newState;
	}
}
