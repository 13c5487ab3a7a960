package com.cyretro.synchrotone.core.fx;

import com.cyretro.synchrotone.core.SynchrotonePlayer;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

/**
 * This class is meant for providing a Reverb Effect to the attached audio streams
 *        The reverberation: The echoes and other reflections of a sound are so 
 *        numerous that they cannot be distinguished as separate signals or echoes but instead 
 *        merge into one prolonged sound.
 * 
 *        <b>Default Reverb Level</b>:<br/>
 *          Reverb Set at <b>Room Size 0.4</b> and <b>Wet 1</b>
 */
public class Reverb extends BaseFx {


	/** Reverb handle BASS_FX_***  */
	private int mReverbHandle;
	
	/** Wet Mix the amount of Reverb, 1 = heavy reverb, 0 = no reverb  */
	private float mWetMix 	= 1.0f;
	/** Room size of the reverb  */
	private float mRoomSize = 0.4f;
	/** BASS_FX Reverb Object  */
	public BASS_FX.BASS_BFX_FREEVERB mBassReverb = new BASS_FX.BASS_BFX_FREEVERB(); 
	
	
	/**
	 * create an reverb initialize an instance of SynchrotonePlayer  	  <br/>
	 * @param  pl instance of an SynchrotonePlayer Class
	 * @see 	SynchrotonePlayer
	 */
	public Reverb(SynchrotonePlayer pl){
		super(pl);
	}
	
	/**
	 * Attaches and initializes the reverb to the attached streams player.
	 * You also change the default values
	 * <table>
	 * <tr>
	 * <td>Damp</td>
	 * <td> 0.5</td>
	 * </tr>
	 * <tr>
	 * <td>Dry Mix</td>
	 * <td> 0.5</td>
	 * </tr>
	 * <tr>
	 * <td>RoomSize</td>
	 * <td> 0.4</td>
	 * </tr>
	 * <tr>
	 * <td>WetMix</td>
	 * <td> 1</td>
	 * </tr>
	 * </table>
	 */
	public void InitReverb(){
		// The handle is kept so that setEnabled(false) removes the reverb from the same stream it
		// was added to.
		currentStreamHandle = getApplicableAudioStream().getStreamHandle();
		// BASS_FX freeverb effect type
		mReverbHandle = BASS.BASS_ChannelSetFX(currentStreamHandle, 65558, 0);
		// Reading first preserves any field not assigned below, such as the channel, when the set
		// call writes the object back.
		BASS.BASS_FXGetParameters(mReverbHandle, mBassReverb);
		// Damp and dry mix are fixed here and have no setters. Unlike Echo, the dry signal is kept
		// at half level.
		mBassReverb.fDamp 	  = 0.5f;
		mBassReverb.fDryMix   = 0.5f;
		mBassReverb.fRoomSize = mRoomSize;
		mBassReverb.fWetMix   = this.mWetMix;
		BASS.BASS_FXSetParameters(mReverbHandle, mBassReverb);
	}
	
	/**
	 * Set the Wet Mix percentage of the Reverb Effect
	 * @param newMix new value to set the Mix percent to
	 */
	public void setMix(float newMix){
		// The value is stored first, so InitReverb uses it if the reverb is attached later.
		this.mWetMix = newMix;
		BASS.BASS_FXGetParameters(mReverbHandle, mBassReverb);
		mBassReverb.fWetMix = this.mWetMix;
		BASS.BASS_FXSetParameters(mReverbHandle, mBassReverb);
	}
	
	/**
	 * Set the Room Size of the Reverberation
	 * @param newRoomSize new room size to set
	 */
	public void setRoomSize(float newRoomSize){
		// The room size is kept here and also written to the live effect, so getRoomSize matches
		// what is playing.
		this.mRoomSize = newRoomSize;
		BASS.BASS_FXGetParameters(mReverbHandle, mBassReverb);
		mBassReverb.fRoomSize = this.mRoomSize;
		BASS.BASS_FXSetParameters(mReverbHandle, mBassReverb);
	}
	
	/**
	 * Get the Mix Percentage of the Reverb Effect
	 * @return returns the Mix Percentage of the Reverb Effect in Play
	 */
	public float getMix(){
		return this.mWetMix;
	}
	
	/**
	 * Get the Room size of the Reverb Effect
	 * @return returns the Room size of the Reverb in Play
	 */
	public float getRoomSize(){
		return this.mRoomSize;
	}
	
	
	/**
	 * Attaches or Detaches this effect to the applicable audio stream
	 * 
	 *  @param newState <b>true</b>: Adds this effect to the stream, <b>false</b>: Detaches the effect if any and it was already attached to the selected stream 
	 */
	@Override
	public void setEnabled(boolean newState){
		if(newState){
			// A nonzero handle means the reverb is attached. A repeated enable leaves it and its
			// settings unchanged.
			if(mReverbHandle == 0)
				InitReverb();
		}else{
			if(mReverbHandle != 0){
				BASS.BASS_ChannelRemoveFX(currentStreamHandle, mReverbHandle);
				// Zeroing the handle lets the next enable attach a new reverb with the stored room
				// size and mix.
				mReverbHandle = 0;
			}
		}
		isEnabled = newState;
	}
}
