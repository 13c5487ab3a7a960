package com.cyretro.synchrotone.core.fx;

import com.cyretro.synchrotone.core.SynchrotonePlayer;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

/**
 * This class is meant for providing a Wa Wa Effect
 * 
 *        <b>Default Wa Wa Levels</b>:<br/>
 *          Press at <b>Rate 500</b> and <b>Range 3</b>  and <b>Freq 800</b>, <b>Wet 1</b>
 */

public class Wah extends BaseFx{
	
	/** Wah Effect Handle BASS_FX_***  */
	private int mWahHandle;
		
	/** Wet Mix amount of the Wah, 1 = heavy effect, 0 = no effect  */
	private float mWetMix = 1.0f;
	/** Press Heaviness  */
	private float mRate = 500f;
	/** Range of frequency connector  */
	private float mRange = 3f;	
	/** Frequency  */
	private float mFreq = 800f;
	
	/** BASS_FX Auto Wah Object  */
	public BASS_FX.BASS_BFX_AUTOWAH mBassWah = new BASS_FX.BASS_BFX_AUTOWAH(); 
	
	/**
	 * create a Wa Wa Effect initialize an instance of SynchrotonePlayer  	  <br/>
	 * @param  pl instance of an SynchrotonePlayer Class
	 * @see 	SynchrotonePlayer
	 */
	public Wah(SynchrotonePlayer pl){
		super(pl);
	}
	
	/**
	 * Attaches and initializes the Wah effect to the attached streams player.
	 * You also change the default values
	 * <table>
	 * <tr>
	 * <td>Freq</td>
	 * <td> 800</td>
	 * </tr>
	 * <tr>
	 * <td>Rate</td>
	 * <td> 500</td>
	 * </tr>
	 * <tr>
	 * <td>Range</td>
	 * <td> 3</td>
	 * </tr>
	 * </table>
	 */
	public void Init(){
		// The handle is kept so that setEnabled(false) removes the wah from the stream it was
		// added to.
		currentStreamHandle = getApplicableAudioStream().getStreamHandle();
		// BASS_FX auto wah effect type
		mWahHandle = BASS.BASS_ChannelSetFX(currentStreamHandle, 65545, 0);
		// The read keeps the effect's current dry mix, feedback and channel, since they are not
		// assigned below.
		BASS.BASS_FXGetParameters(mWahHandle, mBassWah);
		// Rate, range and frequency come from the fields, so setter calls made before attach take
		// effect here.
		mBassWah.fRate = mRate;
		mBassWah.fWetMix = mWetMix;
		mBassWah.fRange = mRange;
		mBassWah.fFreq = mFreq;

		BASS.BASS_FXSetParameters(mWahHandle, mBassWah);
	}
	
	/**
	 * Set the Wet Mix percentage of the Wah Wah Effect
	 * @param newMix new value to set the Mix percent to
	 */
	public void setMix(float newMix){
		// The mix is stored before the effect is updated, so getMix and a later Init both see the
		// new value.
		this.mWetMix = newMix;
		BASS.BASS_FXGetParameters(mWahHandle,mBassWah);
		mBassWah.fWetMix = this.mWetMix;
		BASS.BASS_FXSetParameters(mWahHandle, mBassWah);
	}
	
	/**
	 * Set the Press Heaviness of the Wa Wa Effect
	 * @param newRate new value to set the Rate to
	 */
	public void setRate(float newRate){
		// Read, change one field, write: the other wah parameters keep the values the effect
		// already holds.
		this.mRate = newRate;
		BASS.BASS_FXGetParameters(mWahHandle,mBassWah);
		mBassWah.fRate   = this.mRate;
		BASS.BASS_FXSetParameters(mWahHandle, mBassWah);
	}
	
	/**
	 * Set the Range of frequency connector  
	 * @param newRange new combined range width
	 */
	public void setRange(float newRange){
		// The range is stored first and is reapplied by Init whenever the wah is attached again
		// after a disable.
		this.mRange = newRange;
		BASS.BASS_FXGetParameters(mWahHandle,mBassWah);
		mBassWah.fRange   = this.mRange;
		BASS.BASS_FXSetParameters(mWahHandle, mBassWah);
	}
	
	/**
	 * Set the Frequency, connector between range cut off
	 * @param newFreq new frequency point
	 */
	public void setFrequency(float newFreq){
		// The frequency is stored first, so the value survives a disable and enable cycle through
		// Init.
		this.mFreq = newFreq;
		BASS.BASS_FXGetParameters(mWahHandle,mBassWah);
		mBassWah.fFreq = this.mFreq;
		BASS.BASS_FXSetParameters(mWahHandle, mBassWah);
	}
	
	/**
	 * Get the Mix Percentage of the WaWa Effect
	 * @return returns the Mix Percentage of the WaWa Effect in Play
	 */
	public float getMix(){
		return this.mWetMix;
	}
	
	/**
	 * Get the Rate of the WaWa Effect
	 * @return returns the Rate of the WaWa Effect in Play
	 */
	public float getRate(){
		return this.mRate;
	}
	
	/**
	 * Get the Range of the WaWa Effect
	 * @return returns the Range of the WaWa Effect in Play
	 */
	public float getRange(){
		return this.mRange;
	}
	
	/**
	 * Get the Frequency of the WaWa Effect
	 * @return returns the Frequency of the WaWa Effect in Play
	 */
	public float getFreq(){
		return this.mFreq;
	}
	
	/**
	 * Attaches or Detaches this effect to the applicable audio stream
	 * 
	 *  @param newState <b>true</b>: Adds this effect to the stream, <b>false</b>: Detaches the effect if any and it was already attached to the selected stream 
	 */
	@Override
	public void setEnabled(boolean newState) {
		if(newState){
			// A nonzero handle means the wah is already attached, so enabling twice never adds a
			// second effect.
			if(mWahHandle == 0)
				Init();
		}else{
			if(mWahHandle != 0){
				BASS.BASS_ChannelRemoveFX(currentStreamHandle, mWahHandle);
				// Zeroing the handle lets the next enable attach a new wah that uses all four
				// stored values.
				mWahHandle = 0;
			}
		}
		isEnabled = newState;
	}
	
}
