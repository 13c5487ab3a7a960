package com.cyretro.synchrotone.core.fx;

import com.cyretro.synchrotone.core.SynchrotonePlayer;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

/**
 * This class is meant for providing an Echo Effect to the attached audio streams
 *
 *        The echo is a separate signal which follows the original signal or multiple
 *        echoes are also possible.
 *        Reverberation: The echoes and other reflections of a sound are so numerous that
 *        they cannot be distinguished as separate signals or echoes but instead merge into
 *        one prolonged sound.
 *        
 *        <b>Default Echo Level</b>:<br/>
 *          Echo Set at <b>Delay 0.5</b> and <b>Wet 1</b>
 */
public class Echo extends BaseFx{
	
	/** Echo handle BASS_FX_***  */
	private int mEchoHandle;
	
	/** Wet Mix the amount of Echo, 1 = heavy echo, 0 = no echo  */
	private float mWetMix 	= 1.0f;
	/** Delay level of the echo  */
	private float mDelay = 0.5f;
	/** BASS_FX Echo Object  */
	public BASS_FX.BASS_BFX_ECHO3 mBassEcho = new BASS_FX.BASS_BFX_ECHO3();
	
	
	/**
	 * create an echo initialize an instance of SynchrotonePlayer  	  <br/>
	 * @param  pl instance of an SynchrotonePlayer Class
	 * @see 	SynchrotonePlayer
	 */
	public Echo(SynchrotonePlayer pl){
		super(pl);
	}

	/**
	 * Attaches and initializes the echo character to the attached streams player.
	 * You also change the default values
	 * <table>
	 * <tr>
	 * <td>Delay</td>
	 * <td> 0.5</td>
	 * </tr>
	 * <tr>
	 * <td>Dry Mix</td>
	 * <td> 1</td>
	 * </tr>
	 * <tr>
	 * <td>WetMix</td>
	 * <td> 1</td>
	 * </tr>
	 * </table>
	 */
	public void initEcho(){
		// The handle is kept so that setEnabled(false) removes the effect from this same stream,
		// even if the applicable stream changes later.
		currentStreamHandle = getApplicableAudioStream().getStreamHandle();
		// BASS_FX echo3 effect type
		mEchoHandle = BASS.BASS_ChannelSetFX(currentStreamHandle, 65548, 0);
		// Reading first fills in fields this class never sets, such as the channel, so the set
		// call below writes back their current values.
		BASS.BASS_FXGetParameters(mEchoHandle, mBassEcho);
		mBassEcho.fDelay = mDelay;
		mBassEcho.fWetMix = mWetMix;
		// Dry mix is fixed at full level here and has no setter. Only delay and wet mix can be
		// changed later.
		mBassEcho.fDryMix = 1.0f;
		BASS.BASS_FXSetParameters(mEchoHandle, mBassEcho);
	}
	
	/**
	 * Set the Wet Mix percentage of the Echo Effect
	 * @param newMix new value to set the Mix percent to
	 */
	public void setMix(float newMix){
		// The value is stored first, so initEcho applies it if the effect is attached later.
		this.mWetMix = newMix;
		BASS.BASS_FXGetParameters(mEchoHandle, mBassEcho);
		mBassEcho.fWetMix = this.mWetMix;
		BASS.BASS_FXSetParameters(mEchoHandle, mBassEcho);
	}
	
	/**
	 * Set the Delay of the Echo Effect
	 * @param newDelay new value to set the Delay to
	 */
	public void setDelay(float newDelay){
		this.mDelay = newDelay;
		BASS.BASS_FXGetParameters(mEchoHandle, mBassEcho);
		mBassEcho.fDelay = this.mDelay;
		BASS.BASS_FXSetParameters(mEchoHandle, mBassEcho);
	}
	
	/**
	 * Get the Delay of the Echo Effect
	 * @return returns the Delay of the Echo Effect in play
	 */
	public float getDelay(){
		return this.mDelay;
	}
	
	/**
	 * Get the Mix Percentage of the Echo Effect
	 * @return returns the Mix Percentage of the Echo Effect in Play
	 */
	public float getMix(){
		return this.mWetMix;
	}
		
	/**
	 * Attaches or Detaches this effect to the applicable audio stream
	 * 
	 *  @param newState <b>true</b>: Adds this effect to the stream, <b>false</b>: Detaches the effect if any and it was already attached to the selected stream 
	 */
	@Override
	public void setEnabled(boolean newState){
		if(newState){
			// A nonzero handle means the echo is already attached, so enabling twice never adds a
			// second effect.
			if(mEchoHandle == 0)
				initEcho();
		}else{
			if(mEchoHandle != 0){
				BASS.BASS_ChannelRemoveFX(currentStreamHandle, mEchoHandle);
				// Zeroing the handle lets the next enable attach a fresh effect that uses the
				// stored delay and mix.
				mEchoHandle = 0;
			}
		}
		isEnabled = newState;
	}
}
