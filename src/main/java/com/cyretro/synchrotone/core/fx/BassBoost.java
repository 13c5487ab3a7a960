package com.cyretro.synchrotone.core.fx;

import com.cyretro.synchrotone.core.SynchrotonePlayer;
import com.cyretro.synchrotone.core.reactors.BaseDsp;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * This class is meant for providing a bass enhancement to the attached audio streams
 *        The bass band around CutOff is taken from the input (mid of a stereo pair); an
 *        integrate-and-dump stage builds harmonics from it, which the post filters smooth.
 *        The bass band plus the harmonics, at level p_vol, are added to the dry signal at d_vol.
 *
 *         <b>Default Levels</b>:<br/>
 *          Dry <b>1</b>, processed <b>0.9</b>, CutOff <b>30 Hz</b>
 */
public class BassBoost extends BaseDsp {

	/** Q of the post filters (flat response)  */
	private static final float POST_Q = 0.707f;

	/** Dry level, the untouched signal  */
	public float d_vol = 1.0f;
	/** Processed level, the bass added to the dry signal  */
	public float p_vol = 0.9f;
	/** Centre frequency (Hz) of the bass band  */
	public float CutOff = 30f;
	/** Q of the bass band filter  */
	public float Bandwidth = 0.3f;
	/** High-pass (Hz) after the integrator, removes its DC  */
	public float HighCutoff = 20f;
	/** Low-passes (Hz) smoothing the integrator's output  */
	public float LowCutoff1 = 20f;
	public float LowCutoff2 = 30f;

	private Filter bassBand, postHigh, postLow1, postLow2;
	private Integrate_and_Dump integrator;
	private float[] bass = new float[0];
	private float[] harmonics = new float[0];

	public BassBoost(SynchrotonePlayer pl) {
		super(pl);
		createFilters();
	}

	/**
	 * New filters and integrator from the fields, at the player's sampling rate.
	 */
	private void createFilters() {
		float rate = player.SamplingRate;
		bassBand = new Filter(enumBiQuadFilter.BP, rate, CutOff, Bandwidth);
		postHigh = new Filter(enumBiQuadFilter.HP, rate, HighCutoff, POST_Q);
		postLow1 = new Filter(enumBiQuadFilter.LP, rate, LowCutoff1, POST_Q);
		postLow2 = new Filter(enumBiQuadFilter.LP, rate, LowCutoff2, POST_Q);
		integrator = new Integrate_and_Dump(player.SamplingRate);
	}

	/**
	 * Rebuilds the filters whose frequency field changed (Filter.update keeps the others).
	 */
	public void update_Post_Filters() {
		float rate = player.SamplingRate;
		bassBand.update(rate, CutOff, Bandwidth);
		postHigh.update(rate, HighCutoff, POST_Q);
		postLow1.update(rate, LowCutoff1, POST_Q);
		postLow2.update(rate, LowCutoff2, POST_Q);
	}

	/**
	 * Samples are interleaved stereo floats (the player sets BASS_CONFIG_FLOATDSP).
	 */
	@Override
	protected void DspCallback(int handle, int channel, ByteBuffer buffer,
			int length, Object user) {
		buffer.order(null);
		FloatBuffer fbuffer = buffer.asFloatBuffer();
		float[] d = new float[length / 4];
		fbuffer.get(d);
		int frames = d.length / 2;
		if (bass.length < frames) {
			bass = new float[frames];
			harmonics = new float[frames];
		}
		for (int i = 0; i < frames; i++) {
			bass[i] = bassBand.Process((d[2 * i] + d[2 * i + 1]) * 0.5f);
		}
		integrator.Run(bass, harmonics, frames);
		// The integrator sums a whole period of the band; over CutOff's period that is about the
		// band's own level once scaled by CutOff / rate.
		float scale = CutOff / player.SamplingRate;
		for (int i = 0; i < frames; i++) {
			float processed = bass[i] + postLow2.Process(postLow1.Process(postHigh.Process(harmonics[i] * scale)));
			d[2 * i] = d_vol * d[2 * i] + p_vol * processed;
			d[2 * i + 1] = d_vol * d[2 * i + 1] + p_vol * processed;
		}
		((Buffer) fbuffer).rewind();
		fbuffer.put(d);
	}

	/**
	 * Attached to a new stream: start with fresh filter and integrator state.
	 */
	@Override
	protected void ChannelChanged(int handle, int channel, ByteBuffer buffer,
			int length, Object user) {
		createFilters();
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
}
