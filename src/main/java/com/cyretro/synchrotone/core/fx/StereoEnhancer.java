package com.cyretro.synchrotone.core.fx;

import com.cyretro.synchrotone.core.SynchrotonePlayer;
import com.cyretro.synchrotone.core.reactors.BaseDsp;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * This class is meant for providing a stereo enhancement through Mid/Side width scaling to the mixer
 *        The side signal (difference of the channels) is scaled by the width
 *        while the mid signal (sum of the channels) is kept.
 *        
 *         <b>Default Width Level</b>:<br/>
 *          Width Set at <b>0</b> 
 * */


public class StereoEnhancer extends BaseDsp{
	
	private float out_left;
	private float out_right;
	private float width;
	/**
	 * create an instance of the Stereo Enhancement and initialize an instance of SynchrotonePlayer  	  <br/>
	 * @param  pl instance of an SynchrotonePlayer Class
	 * @see 	SynchrotonePlayer 
	 *  
	 */
	public StereoEnhancer(SynchrotonePlayer pl) {
		super(pl);
	}

	@Override
	protected void DspCallback(int handle, int channel, ByteBuffer buffer,
			int length, Object user) {
		// A null order leaves the buffer little-endian, and the int and float views read samples
		// in that order.
		buffer.order(null);		
		if (fixeddsp) {
			IntBuffer ibuffer = buffer.asIntBuffer();
			// Four bytes per sample. Samples are read as interleaved left/right pairs, so an odd
			// sample count overruns d[i + 1].
			int[] d = new int[length / 4];
			ibuffer.get(d);	
			for (int i=0;i<length/4;i+=2)
			{
			// widen writes its results to fields, so the results must be copied out before the
			// next pair is processed.
			widen(d[i],d[i+1]);
	        d[i] = (int) out_left;
	        d[i+1] = (int) out_right;
			}
			((Buffer) ibuffer).rewind();
			ibuffer.put(d);
		} else {
			FloatBuffer fbuffer = buffer.asFloatBuffer();
			float[] d = new float[length / 4];
			fbuffer.get(d);
			for (int i=0;i<length/4;i+=2)
			{
	        widen(d[i],d[i+1]);
	        d[i] = out_left;
	        d[i+1] = out_right;
			}
			((Buffer) fbuffer).rewind();
			fbuffer.put(d);
		}
	}

	@Override
	protected void ChannelChanged(int handle, int channel, ByteBuffer buffer,
			int length, Object user) {
	}
	
    private void widen(float in_left,float in_right) {
        float coef_S, m, s;
        // With width 0, both outputs equal the mid (mono). With width 1, out_left = (L + R) / 2 -
        // (R - L) / 2 = L, so the signal is unchanged. With width 2, the side is doubled.
        coef_S = width * 0.5f;
        // Mid/Side signals
        m = (in_left + in_right) * 0.5f;
        s = (in_right - in_left) * coef_S;
        // left/right output
        out_left = m - s;
        out_right = m + s;
    }
    
    public void setWidth(float val){
    	width = val;
    }
    
    public float getWidth(){
    	return width;
    }
    
    @Override
	public void setEnabled(boolean newState){
		if(newState){
				this.currentStreamHandle = getApplicableAudioStream().getStreamHandle();
				this.AttachDsp(currentStreamHandle, 0);
		}else{
				// Uses the stored handle, so the DSP is removed from the stream it was attached
				// to.
				RemoveDsp(currentStreamHandle);
		}
		isEnabled = newState;
	}

}
