package com.cyretro.synchrotone.core.fx;

import com.cyretro.synchrotone.core.SynchrotonePlayer;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

/**
 * This class is meant for providing a Compressor Effect to the attached audio streams
 *        The compressor lowers the level above the threshold by the ratio, then adds the gain.
 *
 *        <b>Default Compressor Levels</b>:<br/>
 *          Gain <b>5 dB</b>, Threshold <b>-15 dB</b>, Ratio <b>3</b>
 */
public class Compressor extends BaseFx {

	/** Compressor handle BASS_FX_***  */
	private int mCompressorHandle;

	/** Output gain in dB  */
	private float mGain = 5.0f;
	/** Level in dB above which the signal is compressed  */
	private float mThreshold = -15.0f;
	/** Compression ratio, 3 means 3:1  */
	private float mRatio = 3.0f;
	/** BASS_FX Compressor Object  */
	public BASS_FX.BASS_BFX_COMPRESSOR2 mBassCompressor = new BASS_FX.BASS_BFX_COMPRESSOR2();

	/**
	 * create a compressor initialize an instance of SynchrotonePlayer  	  <br/>
	 * @param  pl instance of an SynchrotonePlayer Class
	 * @see 	SynchrotonePlayer
	 */
	public Compressor(SynchrotonePlayer pl) {
		super(pl);
	}

	/**
	 * Attaches and initializes the compressor to the applicable stream. Attack (20 ms) and release
	 * (200 ms) are fixed.
	 */
	public void initCompressor() {
		currentStreamHandle = getApplicableAudioStream().getStreamHandle();
		// BASS_FX compressor2 effect type
		mCompressorHandle = BASS.BASS_ChannelSetFX(currentStreamHandle, 65553, 0);
		BASS.BASS_FXGetParameters(mCompressorHandle, mBassCompressor);
		mBassCompressor.fGain = mGain;
		mBassCompressor.fThreshold = mThreshold;
		mBassCompressor.fRatio = mRatio;
		mBassCompressor.fAttack = 20.0f;
		mBassCompressor.fRelease = 200.0f;
		// all channels
		mBassCompressor.lChannel = -1;
		BASS.BASS_FXSetParameters(mCompressorHandle, mBassCompressor);
	}

	public void setGain(float newGain) {
		this.mGain = newGain;
		BASS.BASS_FXGetParameters(mCompressorHandle, mBassCompressor);
		mBassCompressor.fGain = this.mGain;
		BASS.BASS_FXSetParameters(mCompressorHandle, mBassCompressor);
	}

	public void setThreshold(float newThreshold) {
		this.mThreshold = newThreshold;
		BASS.BASS_FXGetParameters(mCompressorHandle, mBassCompressor);
		mBassCompressor.fThreshold = this.mThreshold;
		BASS.BASS_FXSetParameters(mCompressorHandle, mBassCompressor);
	}

	public void setRatio(float newRatio) {
		this.mRatio = newRatio;
		BASS.BASS_FXGetParameters(mCompressorHandle, mBassCompressor);
		mBassCompressor.fRatio = this.mRatio;
		BASS.BASS_FXSetParameters(mCompressorHandle, mBassCompressor);
	}

	public float getGain() {
		return this.mGain;
	}

	public float getThreshold() {
		return this.mThreshold;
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
			if (mCompressorHandle == 0)
				initCompressor();
		} else {
			if (mCompressorHandle != 0) {
				BASS.BASS_ChannelRemoveFX(currentStreamHandle, mCompressorHandle);
				mCompressorHandle = 0;
			}
		}
		isEnabled = newState;
	}
}
