package com.cyretro.synchrotone.core.fx;

import com.cyretro.synchrotone.core.SynchrotonePlayer;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

/**
 * This class is meant for providing a Phaser Effect to the attached audio streams
 *        The phaser combines the original sound with a "phase shifted" copy of it.
 * 
 *        <b>Default Pseudo Phaser Level</b>:<br/>
 *          Pseudo Phaser Set at <b>Range 0.5</b>  and <b>Wet 1</b>
 */


public class Phaser extends BaseFx {
	

	/** Pseudo Phaser Effect Handle BASS_FX_***  */
	private int mPhaserHandle;
	
	/** Wet Mix amount of the Phaser, 1 = heavy phasing, 0 = no phasing  */
	private float mWetMix 	= 1.0f;
	/** Range of the phase shift  */
	private float mRange = 0.5f;
	/** BASS_FX Pseudo Phaser Object  */
	public BASS_FX.BASS_BFX_PHASER mBassPhaser = new BASS_FX.BASS_BFX_PHASER(); 
	
	/**
	 * create a Pseudo Phaser initialize an instance of SynchrotonePlayer  	  <br/>
	 * @param  pl instance of an SynchrotonePlayer Class
	 * @see 	SynchrotonePlayer
	 */
	public Phaser(SynchrotonePlayer pl){
		super(pl);
	}
	
	/**
	 * Attaches and initializes the Phaser to the attached streams player.
	 * You also change the default values
	 * <table>
	 * <tr>
	 * <td>Feedback</td>
	 * <td> 0.4</td>
	 * </tr>
	 * <tr>
	 * <td>WetMix</td>
	 * <td> 1</td>
	 * </tr>
	 * <tr>
	 * <td>Frequency</td>
	 * <td> 400</td>
	 * </tr>
	 * <tr>
	 * <td>Rate</td>
	 * <td> 0.5</td>
	 * </tr>
	 * <tr>
	 * <td>Range</td>
	 * <td> 0.5</td>
	 * </tr>
	 * </table>
	 */
	
	public void initPhaser(){
		this.currentStreamHandle = this.getApplicableAudioStream().getStreamHandle();
		// BASS_FX phaser effect type
		mPhaserHandle = BASS.BASS_ChannelSetFX(currentStreamHandle, 65547, 0);
		// The read keeps the effect's current values for any field not assigned below.
		BASS.BASS_FXGetParameters(mPhaserHandle,mBassPhaser);
		mBassPhaser.fRange 		= mRange;
		// Feedback, frequency and rate have no setters. They are reset to these values each time
		// initPhaser runs.
		mBassPhaser.fFeedback 	= 0.4f;
		mBassPhaser.fWetMix 	= mWetMix;
		mBassPhaser.fFreq 		= 400;
		mBassPhaser.fRate 		= 0.5f;
		// 0xffffffff is -1 as an int, the same all-channels value PeakingEq uses.
		mBassPhaser.lChannel = 0xffffffff;
		BASS.BASS_FXSetParameters(mPhaserHandle, mBassPhaser);
	}
	/**
	 * Set the Wet Mix percentage of the Pseudo Phaser Effect
	 */
	public void setMix(float newMix){
		this.mWetMix = newMix;
		// Reading before writing keeps the other fields as the effect holds them, so only the wet
		// mix changes.
		BASS.BASS_FXGetParameters(mPhaserHandle,mBassPhaser);
		mBassPhaser.fWetMix = this.mWetMix;
		BASS.BASS_FXSetParameters(mPhaserHandle, mBassPhaser);
	}
	
	/**
	 * Set the Phase shift LEVEL (AMOUNT)
	 */
	
	public void setRange(float newRange){
		// The range is stored first, so a later initPhaser attaches with it.
		this.mRange = newRange;
		BASS.BASS_FXGetParameters(mPhaserHandle,mBassPhaser);
		mBassPhaser.fRange = this.mRange;
		BASS.BASS_FXSetParameters(mPhaserHandle, mBassPhaser);
	}
	
	/**
	 *  Get the Wet Mix
	 */
	public float getMix(){
		return this.mWetMix;
	}
	
	/**
	 *  Get the PhaseShift level
	 */
	public float getRange(){
		return this.mRange;
	}
	

	@Override
	public void setEnabled(boolean newState) {
		if(newState){
			// A nonzero handle means the phaser is already attached, so enabling twice never adds
			// a second one.
			if(mPhaserHandle == 0)
				initPhaser();
		}else{
			if(mPhaserHandle != 0){
				BASS.BASS_ChannelRemoveFX(currentStreamHandle, mPhaserHandle);
				// Zeroing the handle lets the next enable attach a new phaser with the stored
				// range and mix.
				mPhaserHandle = 0;
			}
		}
		this.isEnabled = newState;
	}
}
