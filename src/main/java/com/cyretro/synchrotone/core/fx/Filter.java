/*
 * Wraps one BiQuadFilter whose kind is fixed by typ at construction. update rebuilds it for a new
 * cutoff, and Process runs each sample through the current filter.
 */
package com.cyretro.synchrotone.core.fx;

public class Filter{

	private BiQuadFilter bqf;
	private float Cfreq;
	private final enumBiQuadFilter typ;
	
	public Filter(enumBiQuadFilter Typ, float sRate, float cFreq, float bFactor) {
		typ = Typ;
		Cfreq = cFreq;
		switch(typ) {
		case BP: bqf = BiQuadFilter.BandPassFilterConstantSkirtGain(sRate, cFreq, bFactor, 1.0);		 break; 
		case HP: bqf = BiQuadFilter.HighPassFilter(sRate, cFreq, bFactor); 		break;
		case LP: bqf = BiQuadFilter.LowPassFilter(sRate, cFreq, bFactor);  		break;
		}		
	}
	public void update(float sRate, float cFreq, float bFactor) {
		// Nothing is rebuilt when the cutoff is zero or less or equals the stored Cfreq, so a
		// change to sRate or bFactor alone is ignored.
		if ((cFreq>0)&&(Cfreq!=cFreq)) {
			switch(typ) {
			case BP: bqf = BiQuadFilter.BandPassFilterConstantSkirtGain(sRate, cFreq, bFactor, 1.0);		 break; 
			case HP: bqf = BiQuadFilter.HighPassFilter(sRate, cFreq, bFactor); 		break;
			case LP: bqf = BiQuadFilter.LowPassFilter(sRate, cFreq, bFactor);  		break;
			}
		Cfreq = cFreq;
		}
	}

	public float Process(float inp) {
		return bqf.Transform(inp);	
	}
}
