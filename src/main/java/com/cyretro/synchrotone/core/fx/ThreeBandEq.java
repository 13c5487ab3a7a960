package com.cyretro.synchrotone.core.fx;

import com.cyretro.synchrotone.core.SynchrotonePlayer;
import com.cyretro.synchrotone.core.reactors.BaseDsp;
import com.un4seen.bass.BASS;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * This class is meant for providing a three band equalization to the mixer
 *        
 * 	to modify the Crossover frequencies between the
 *          three frequency bands, adjust the following two invocations:
 *              lowFreq  - the frequency below which everything is included
 *                        in the low frequency band.
 *              highFreq - the frequency above which everything is included in
 *                        the high frequency band.
 *           NB: the crossover points must be separated by some
 *               difference else there can be artifacts. Use the
 *               following criteria:
 *
 *               Fhigh - Flow > 0.8 * Fsr / 2.0
 *
 *               Where Fhigh - eqFreqHigh and Flow - eqFreqLow
 *               and Fsr - sampling rate. (44100, 48000, 96000)
 *
 *         <b>Default Gain Level</b>:<br/>
 *          Gain Set at <b>1</b> each for Low, Medium and High frequencies 
 * */
public class ThreeBandEq extends BaseDsp {

	// Hold all the states between samples
	private class EQSTATE {
		public double lf, hf;
		public double f1p0, f1p1, f1p2, f1p3; // lowpass stages
		public double f2p0, f2p1, f2p2, f2p3; // highpass stages
		public double sdm1, sdm2, sdm3; // delayed signal for cancellation in
										// highpass
		public double lg, mg, hg; // gain for 3 eq bands
	}

	/**
	 * Coefficients always use mixFreq 44000, whatever the stream's real rate is.
	 */
	private float lowFreq = 60f, highFreq = 5000f, mixFreq = 44000f;

	/**
	 * A tiny offset is added to the first stage of each filter, so decaying state does not reach
	 * denormal values.
	 */
	static double vsa = (1.0 / 4294967295.0); // Very small amount (Denormal
												// Fix)

	/** One state for each interleaved channel of the stream the DSP is attached to  */
	private EQSTATE[] states = { new EQSTATE() };
	private float lowGain = 1f;
	private float midGain = 1f;
	private float highGain = 1f;

	/**
	 * Initialize Three Band Equalizer
	 * 
	 * @param pl
	 *            instance of a SynchrotonePlayer Class
	 * @see SynchrotonePlayer
	 */

	public ThreeBandEq(SynchrotonePlayer pl) {
		super(pl);
		init();
	}

	@Override
	public void setEnabled(boolean newState) {
		if (newState) {
			currentStreamHandle = getApplicableAudioStream().getStreamHandle();
			AttachDsp(currentStreamHandle, 0);
		} else {
			RemoveDsp(currentStreamHandle);
		}
		isEnabled = newState;
	}

	/**
	 * Only the gains and coefficients are recomputed. The filter and delay state carry over, so a
	 * setter does not reset the audio.
	 */
	public void init() {
		for (EQSTATE es : states) {
			// Set gains for low, mid, and high frequency components
			// (gain is: 0=mute, 1=pass-thru, >1 is gain))
			es.lg = lowGain;
			es.mg = midGain;
			es.hg = highGain;

			// setup lowpass filter
			es.lf = 2 * Math.sin(Math.PI * ((double) lowFreq / mixFreq)); // Setup
																			// filter
																			// cutoff

			// setup highpass filter
			es.hf = 2 * Math.sin(Math.PI * ((double) highFreq / mixFreq));
		}
	}

	public void setLowGain(float val) {
		lowGain = val;
		init();
	}

	public void setHighGain(float val) {
		highGain = val;
		init();
	}

	public void setMidGain(float val) {
		midGain = val;
		init();
	}

	public float getLowGain() {
		return lowGain;
	}

	public float getHighGain() {
		return highGain;
	}

	public float getMidGain() {
		return midGain;
	}

	private double do_3band(EQSTATE es, double sample) {
		double l, m, h; // low / mid / high - Sample Values

		// Filter #1 (lowpass)

		es.f1p0 += (es.lf * (sample - es.f1p0)) + vsa;
		es.f1p1 += (es.lf * (es.f1p0 - es.f1p1));
		es.f1p2 += (es.lf * (es.f1p1 - es.f1p2));
		es.f1p3 += (es.lf * (es.f1p2 - es.f1p3));

		l = es.f1p3;

		// Filter #2 (highpass)

		es.f2p0 += (es.hf * (sample - es.f2p0)) + vsa;
		es.f2p1 += (es.hf * (es.f2p0 - es.f2p1));
		es.f2p2 += (es.hf * (es.f2p1 - es.f2p2));
		es.f2p3 += (es.hf * (es.f2p2 - es.f2p3));

		// sdm3 is the input from three samples back. The high band is that delayed input minus the
		// four-stage lowpass at hf.
		h = es.sdm3 - es.f2p3;

		// Calculate midrange (signal - (low+high))

		m = es.sdm3 - (h + l);

		// Scale, Combine and store

		l *= es.lg;
		m *= es.mg;
		h *= es.hg;

		// The shift runs oldest first, so each slot takes its neighbour's value before it is
		// overwritten.
		es.sdm3 = es.sdm2;
		es.sdm2 = es.sdm1;
		es.sdm1 = sample; // Shift and store delay

		return (l + h + m); // Return result
	}

	@Override
	protected void DspCallback(int handle, int channel, ByteBuffer buffer,
			int length, Object user) {
		buffer.order(null);
		if (fixeddsp) {
			IntBuffer ibuffer = buffer.asIntBuffer();
			int[] d = new int[length / 4];
			ibuffer.get(d);
			// Each interleaved channel passes through its own filter state.
			for (int i = 0; i < length / 4; i++) {
				// The cast truncates toward zero, and any result beyond the int range is clamped
				// by the cast.
				d[i] = (int) do_3band(states[i % states.length], d[i]);
			}
			((Buffer) ibuffer).rewind();
			ibuffer.put(d);
		} else {
			FloatBuffer fbuffer = buffer.asFloatBuffer();
			float[] d = new float[length / 4];
			fbuffer.get(d);
			for (int i = 0; i < length / 4; i++) {
				d[i] = (float) do_3band(states[i % states.length], d[i]);
			}
			((Buffer) fbuffer).rewind();
			fbuffer.put(d);
		}
	}

	@Override
	protected void ChannelChanged(int handle, int channel, ByteBuffer buffer,
			int length, Object user) {
		BASS.BASS_CHANNELINFO info = new BASS.BASS_CHANNELINFO();
		BASS.BASS_ChannelGetInfo(handle, info);
		states = new EQSTATE[info.chans];
		for (int c = 0; c < states.length; c++) {
			states[c] = new EQSTATE();
		}
		init();
	}
}
