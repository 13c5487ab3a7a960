package com.cyretro.synchrotone.core.fx;

import com.cyretro.synchrotone.core.SynchrotonePlayer;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

public class PeakingEq extends BaseFx {

	/** Equalizer handle BASS_FX_***  */
	private int mPeakingEqHandle;

	/**
	 * Each index is a band number, so mGains must be at least as long as this array.
	 */
	public float[] mFrequencies = { 32, 64, 90, 125, 250, 500, 1000, 2000,
			4000, 8000, 16000 }; //Hz

	public float[] mGains = { 40f, 40f, 40f, 40f, 40f, 40f, 40f, 40f, 40f,
			40f, 40f };
	private float mBandwidth = 5.5f;

	private BASS_FX.BASS_BFX_PEAKEQ eq = new BASS_FX.BASS_BFX_PEAKEQ();

	/**
	 * Initialize an instance of Equalizer
	 * 
	 * @param    pl    instance of a SynchrotonePlayer Class
	 * @see        SynchrotonePlayer
	 */
	public PeakingEq(SynchrotonePlayer pl) {
		super(pl);
	}

	public void InitPeakingEq() {
		currentStreamHandle = getApplicableAudioStream().getStreamHandle();

		// BASS_FX peaking equalizer effect type
		mPeakingEqHandle = BASS.BASS_ChannelSetFX(currentStreamHandle,
				65540, 0);

		// These shared fields stay the same for every band. Only lBand and fCenter change inside
		// the loop below.
		eq.fQ = 0;
		eq.fBandwidth = mBandwidth;
		// all channels
		eq.lChannel = -1;

		int ind = 0;
		for (float f : mFrequencies) {
			eq.lBand = ind;
			eq.fCenter = f;
			BASS.BASS_FXSetParameters(mPeakingEqHandle, eq);
			// Stored gains map to effect gains as gain / 10 - 4. The default 40 gives 0, so every
			// band starts flat, 60 gives 2 and 0 gives -4.
			UpdateFX(ind, mGains[ind] / 10f - 4);
			ind++;
		}
	}

	public float getBandwidth() {
		return this.mBandwidth;
	}

	public void setBandwidth(float bandwidth) {
		this.mBandwidth = bandwidth;

		BASS.BASS_FXGetParameters(mPeakingEqHandle, eq);
		eq.fBandwidth = mBandwidth;
		BASS.BASS_FXSetParameters(mPeakingEqHandle, eq);
	}

	public void UpdateFX(int band, float gain) {
		// A fresh object with only lBand set, so the read fetches that band's center and
		// bandwidth, and the set call keeps them.
		BASS_FX.BASS_BFX_PEAKEQ eq = new BASS_FX.BASS_BFX_PEAKEQ();
		eq.lBand = band;
		BASS.BASS_FXGetParameters(mPeakingEqHandle, eq);
		eq.fGain = gain;
		BASS.BASS_FXSetParameters(mPeakingEqHandle, eq);
	}

	public float[] getFrequencies() {
		return this.mFrequencies;
	}

	public void setFrequencies(float[] mFrequencies) {
		// The new centers are only stored here. They reach the effect the next time InitPeakingEq
		// runs.
		this.mFrequencies = mFrequencies;
	}

	public float[] getGains() {
		return this.mGains;
	}

	public void setGains(float[] gains) {
		this.mGains = gains;
		// Loops over mFrequencies.length, so a gains array shorter than that throws
		// ArrayIndexOutOfBoundsException.
		for (int band = 0; band < mFrequencies.length; band++)
			UpdateFX(band, mGains[band] / 10f - 4);
	}

	/**
	 * setEnabled used or disabled, This will create the Equalizer effect if
	 * newState == true, and stream is not already linked with the handle for
	 * the effect, create equalizer effect with default settings
	 * 
	 * @param newState
	 *            <b>true</b>: Adds this effect to the stream, <b>false</b>:
	 *            Detaches the effect if any and it was already attached to the
	 *            selected stream
	 */
	@Override
	public void setEnabled(boolean newState) {
		if (newState) {
			// A nonzero handle means the equalizer is attached. Enabling again keeps the existing
			// bands.
			if (mPeakingEqHandle == 0)
				InitPeakingEq();
		} else {
			if (mPeakingEqHandle != 0) {
				BASS.BASS_ChannelRemoveFX(currentStreamHandle,
						mPeakingEqHandle);
				// Zeroing the handle lets a later enable rebuild every band from mFrequencies and
				// mGains.
				mPeakingEqHandle = 0;
			}
		}
		isEnabled = newState;
	}
}
