package com.cyretro.synchrotone.core.fx;

import com.un4seen.bass.BASS;

public class Integrate_and_Dump {

	static int cutoff_freq = 16; // cutoff frequency for reset
	private float out_val = 0; // integrator output
	private float last_in = 0; // stores the input from the previous sample
	private int reset_timer = 0; // samples since the last zero crossing
	private boolean freq_below_cutoff = false;
	private int samplerate;
	private int latency;
	private RingBuffer buffer;


	public Integrate_and_Dump(int _samplerate) {
		// store inputs
		samplerate = _samplerate;
		// init buffer
		BASS.BASS_INFO info = new BASS.BASS_INFO();
		BASS.BASS_GetInfo(info);
		latency = info.latency;
		// The output is delayed by latency samples, so a crossing can scale output already written
		// but not yet returned.
		buffer = new RingBuffer((int) GetLatency(), 0);
	}

	public float  GetLatency() {
		return latency;
	}
	
	void handle_zero_crossings(float inp) {
		if (last_in > 0 && inp < 0) {
			// +ve to -ve transition
			// output value for PREVIOUS sample, and begin integrating
			// new sample
			freq_below_cutoff = false;
			// For example, 441 samples at 44100 Hz gives 441 / 22050 = 0.02, a gain of 50 * 0.02^2
			// = 0.02 over the last 441 / 10 = 44 samples.
			float freq = (float) (reset_timer / (samplerate / 2.0));
			// apply gain to previous period
			buffer.apply_gain((float) (50 * Math.pow(freq, 2)), reset_timer / 10);
			out_val = 0;
			reset_timer = 0;
		} else {
			if (reset_timer == samplerate / cutoff_freq) {
				freq_below_cutoff = true;
				buffer.Reset();
			}
			if (freq_below_cutoff) {
				reset_timer = 0;
			} else {
				reset_timer++;
			}
		}
		last_in = inp;
	}

	public void Run(float[] in_port,float[] out_port,int nframes) {
		for (int i = 0; i < nframes; i++) {
			handle_zero_crossings(in_port[i]);
			out_val += (Math.abs(in_port[i]));
			// While freq_below_cutoff is set, zeros enter the delay line instead of the running
			// integral.
			out_port[i] = buffer.Run((freq_below_cutoff ? 0.0f : out_val));
		}
	}
	

}
