/*
 * Runs playback through one BASS mixer: the constructor initialises BASS at the device output
 * rate, makes a float mixer whose handle becomes this object's streamHandle, and builds a main
 * AudioStream plus a list of effect objects. open() hands the path to the main stream, adds its
 * decode channel to the mixer and rebalances levels; play, pause, stop, volume and pan then act on
 * the mixer. Duration and position come from the main stream, while seeks go to the main stream
 * and each effect stream. Events from the main stream are re-fired to this object's own listeners.
 */
package com.cyretro.synchrotone.core;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.cyretro.synchrotone.core.fx.BaseFx;
import com.cyretro.synchrotone.core.fx.BassBoost;
import com.cyretro.synchrotone.core.fx.Chorus;
import com.cyretro.synchrotone.core.fx.Compressor;
import com.cyretro.synchrotone.core.fx.DynamicAmp;
import com.cyretro.synchrotone.core.fx.Echo;
import com.cyretro.synchrotone.core.fx.PeakingEq;
import com.cyretro.synchrotone.core.fx.Phaser;
import com.cyretro.synchrotone.core.fx.Reverb;
import com.cyretro.synchrotone.core.fx.StereoEnhancer;
import com.cyretro.synchrotone.core.fx.ThreeBandEq;
import com.cyretro.synchrotone.core.fx.Wah;
import com.cyretro.synchrotone.models.AudioFxPosition;
import com.cyretro.synchrotone.models.AudioFxType;
import com.cyretro.synchrotone.utils.SynchrotoneUtils;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSmix;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

public class SynchrotonePlayer extends IAudioStream implements PropertyChangeListener {

    private static final String TAG = "SynchrotonePlayer";
    private static SynchrotonePlayer mInstance;
    /**
     * Device output rate from AudioManager, or 44100; used for both BASS_Init and the mixer.
     */
    public int SamplingRate;

    private final PropertyChangeSupport propChanged = new PropertyChangeSupport(this);
    /**
     * Kept in insertion order; getFx returns the first match, while autoAdjustLevel and
     * setPosition walk every entry.
     */
    private List<BaseFx> audioFxList;

    /**
     * Decodes the opened track; it is the only channel this class adds to the mixer.
     */
    private AudioStream mainStream;


    /**
     * Synchronized so concurrent first calls create a single player; only the first call's context
     * is used.
     */
    public static synchronized SynchrotonePlayer getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SynchrotonePlayer(context);
        }
        return mInstance;
    }

    /**
     * A device that reports no output rate gets 44100. A failed device init is only logged, and
     * the streams and effects are still made, so their calls fail in BASS and not with null.
     */
    public SynchrotonePlayer(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            try {
                // getProperty can return null or non-numeric text, and both make parseInt throw
                // NumberFormatException.
                SamplingRate = Integer.parseInt(audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));
            } catch (NumberFormatException e) {
                SamplingRate = 44100;
            }
            // Device -1 selects the default output device.
            if (!BASS.BASS_Init(-1, SamplingRate, 0)) {
                Log.d(TAG, "BASS Initialization Failed");
            }

            // Makes BASS hand DSP and effect callbacks 32-bit float samples.
            BASS.BASS_SetConfig(BASS.BASS_CONFIG_FLOATDSP, 1);

            // create a mixer so that we can dynamically add FX streams
            streamHandle = BASSmix.BASS_Mixer_StreamCreate(SamplingRate, 8, BASS.BASS_SAMPLE_FLOAT);
            if (streamHandle == 0) {
                // error creating mixer!
            }

            mainStream = new AudioStream();
            mainStream.setAudioFxType(AudioFxType.DIRECT);
            // Registers this player so TRACK_ENDED and handle events from the main stream reach
            // propertyChange().
            mainStream.addPropertyChangeListener(this);

            audioFxList = new ArrayList<>();

            // Each effect gets this player and starts as INSERT, so once open() runs
            // autoAdjustLevel every effect stream gets volume 0 and the main stream 1 until some
            // effect is switched to SEND.
            StereoEnhancer fxStereoEnhancer = new StereoEnhancer(this);
            fxStereoEnhancer.setAudioFxType(AudioFxType.STEREOENHANCER);
            fxStereoEnhancer.setAudioFxPosition(AudioFxPosition.INSERT);
            addFx(fxStereoEnhancer);

            Reverb fxReverb = new Reverb(this);
            fxReverb.setAudioFxType(AudioFxType.REVERB);
            fxReverb.setAudioFxPosition(AudioFxPosition.INSERT);
            addFx(fxReverb);

            PeakingEq fxEq = new PeakingEq(this);
            fxEq.setAudioFxType(AudioFxType.EQ);
            fxEq.setAudioFxPosition(AudioFxPosition.INSERT);
            addFx(fxEq);

            Compressor fxCompressor = new Compressor(this);
            fxCompressor.setAudioFxType(AudioFxType.COMPRESSOR);
            fxCompressor.setAudioFxPosition(AudioFxPosition.INSERT);
            addFx(fxCompressor);

            Echo fxEcho = new Echo(this);
            fxEcho.setAudioFxType(AudioFxType.ECHO);
            fxEcho.setAudioFxPosition(AudioFxPosition.INSERT);
            addFx(fxEcho);

            Phaser fxPhaser = new Phaser(this);
            fxPhaser.setAudioFxType(AudioFxType.PHASER);
            fxPhaser.setAudioFxPosition(AudioFxPosition.INSERT);
            addFx(fxPhaser);

            Chorus fxChorus = new Chorus(this);
            fxChorus.setAudioFxType(AudioFxType.CHORUS);
            fxChorus.setAudioFxPosition(AudioFxPosition.INSERT);
            addFx(fxChorus);

            Wah fxWah = new Wah(this);
            fxWah.setAudioFxType(AudioFxType.WAH);
            fxWah.setAudioFxPosition(AudioFxPosition.INSERT);
            addFx(fxWah);

            ThreeBandEq fxThreeBandEq = new ThreeBandEq(this);
            fxThreeBandEq.setAudioFxType(AudioFxType.THREEBANDEQ);
            fxThreeBandEq.setAudioFxPosition(AudioFxPosition.INSERT);
            addFx(fxThreeBandEq);

            DynamicAmp fxDynamicAmp = new DynamicAmp(this);
            fxDynamicAmp.setAudioFxType(AudioFxType.DYNAMICAMP);
            fxDynamicAmp.setAudioFxPosition(AudioFxPosition.INSERT);
            addFx(fxDynamicAmp);

            BassBoost fxBassBoost = new BassBoost(this);
            fxBassBoost.setAudioFxType(AudioFxType.BASSBOOST);
            fxBassBoost.setAudioFxPosition(AudioFxPosition.INSERT);
            addFx(fxBassBoost);

        } catch (Exception ignored) {
            Log.d(TAG, "BASS Initialization Failed");
        }
    }

    /**
     * Duplicates are allowed; removeFx removes only the first equal entry.
     */
    public void addFx(BaseFx fx) {
        audioFxList.add(fx);
    }

    public void removeFx(BaseFx fx) {
        audioFxList.remove(fx);
    }

    /**
     * Changes every effect of the given type, not just the first, refreshes each, then rebalances
     * since the count of SEND effects may have changed.
     */
    public void setAudioFxPosition(AudioFxType audioFxType, AudioFxPosition audioFxPosition) {
        for (BaseFx fx : audioFxList) {
            if (fx.getAudioFxType() == audioFxType) {
                fx.setAudioFxPosition(audioFxPosition);
                fx.refreshFx();
            }
        }
        autoAdjustLevel();
    }

    /**
     * Returns the first effect of that type, or null if none.
     */
    public BaseFx getFx(AudioFxType audioFxType) {
        BaseFx selectedFx = null;
        for (BaseFx fx : audioFxList) {
            if (fx.getAudioFxType() == audioFxType) {
                selectedFx = fx;
                break;
            }
        }
        return selectedFx;
    }

    @Override
    public void play() {
        // play the sample stream
        if (!BASS.BASS_ChannelPlay(streamHandle, false)) {
            Log.d(TAG, "Failed play");
        }

        // Status becomes Playing even when BASS refuses to play; the failure is only logged.
        setStreamStatus(StreamStatus.Playing);
    }

    @Override
    public void pause() {
        // Only a nonzero handle recorded as Playing is paused in BASS; the status is set to Paused
        // either way.
        if (streamHandle != 0 && getStreamStatus() == StreamStatus.Playing) {
            if (!BASS.BASS_ChannelPause(streamHandle)) {
                Log.d(TAG, "Failed pause");
            }
        }
        setStreamStatus(StreamStatus.Paused);
    }

    @Override
    public void open() {
        //resolve the format from the file extension
        streamFormat = getStreamFormat(path);

        //add the track to default audio stream
        mainStream.setPath(path);
        // The format is only recorded on the main stream; AudioStream.open() tries every loader
        // regardless of it.
        mainStream.setStreamStatus(StreamStatus.Stopped);
        mainStream.setStreamFormat(streamFormat);
        mainStream.open();

        //add the stream to mixer
        BASSmix.BASS_Mixer_StreamAddChannel(streamHandle, mainStream.getStreamHandle(), 0);

        autoAdjustLevel();
    }

    /**
     * Splits output evenly between the main stream and every SEND effect and silences INSERT
     * effect streams. The count starts at 1 for the main stream: with two SEND effects it is 3, so
     * the main stream and both SEND streams get 1/3, about 0.333, and the rest get 0; with no SEND
     * effects the main stream gets 1.0.
     */
    public void autoAdjustLevel() {
        int numOfActiveChannels = 1;
        //set the volumes
        for (BaseFx fx : audioFxList) {
            if (fx.getAudioFxPosition() == AudioFxPosition.SEND) {
                numOfActiveChannels++;
            }
        }

        for (BaseFx fx : audioFxList) {
            if (fx.getAudioFxPosition() == AudioFxPosition.SEND) {
                fx.getAudioStream().setVolume(1f / numOfActiveChannels);
            } else {
                fx.getAudioStream().setVolume(0);
            }
        }

        //set the volume for default stream
        mainStream.setVolume(1f / numOfActiveChannels);
    }

    public AudioStream getDefaultAudioStream() {
        return mainStream;
    }

    /**
     * Only records the format; extensions such as OPUS or APE map to UNSUPPORTED though
     * AudioStream.open() still tries their loaders.
     */
    private StreamFormat getStreamFormat(String filePath) {
        StreamFormat format;
        // Matching ignores case.
        switch (SynchrotoneUtils.getFileExtension(filePath).toUpperCase()) {
            case "MP3":
                format = StreamFormat.MP3;
                break;
            case "AAC":
                format = StreamFormat.AAC;
                break;
            case "WMA":
                format = StreamFormat.WMA;
                break;
            case "WAVE":
            case "WAV":
                format = StreamFormat.WAVE;
                break;
            case "M4A":
                format = StreamFormat.M4A;
                break;
            case "FLAC":
                format = StreamFormat.FLAC;
                break;
            case "ALAC":
                format = StreamFormat.ALAC;
                break;
            case "MIDI":
                format = StreamFormat.MIDI;
                break;
            case "OGG":
                format = StreamFormat.OGG;
                break;
            default:
                format = StreamFormat.UNSUPPORTED;
        }

        return format;
    }

    @Override
    public void stop() {
        if (BASS.BASS_ChannelStop(streamHandle)) {
            streamStatus = StreamStatus.Stopped;
        }
    }

    /**
     * Pan and volume go to the mixer handle, so they scale the whole mix on top of the per-stream
     * levels set by autoAdjustLevel.
     */
    @Override
    public void setPan(float pan) {
        super.setPan(pan);
        BASS.BASS_ChannelSetAttribute(streamHandle, BASS.BASS_ATTRIB_PAN, pan);
    }

    @Override
    public void setVolume(float volume) {
        super.setVolume(volume);
        BASS.BASS_ChannelSetAttribute(streamHandle, BASS.BASS_ATTRIB_VOL, volume);
    }

    /*
     * below actions are delegated to the default stream and the fx streams
     * */
    @Override
    public double getDuration() {
        return mainStream.getDuration();
    }

    /**
     * Also lets the main stream fire TRACK_ENDED if it has reached its end.
     */
    @Override
    public double getPosition() {
        return mainStream.getPosition();
    }

    /**
     * Seeks the main stream and every effect stream to the same time so they stay aligned.
     */
    @Override
    public void setPosition(long milliSeconds) {
            mainStream.setPosition(milliSeconds);
            for (BaseFx fx : audioFxList) {
                fx.getAudioStream().setPosition(milliSeconds);
            }
    }

    /**
     * Relays main-stream events under the same names and ignores other names. The handle event
     * carries the mixer's handle, not the new decode handle, with 0 as old value, so it is not
     * fired when the mixer handle is 0, because the int overload skips equal values.
     */
    public void propertyChange(PropertyChangeEvent propChangedEvent) {
        // event is propagating from default audio stream
        switch (propChangedEvent.getPropertyName()) {
            case EVENTS.TRACK_ENDED:
                propChanged.firePropertyChange(EVENTS.TRACK_ENDED, false, true);
                break;
            case EVENTS.STREAM_HANDLE_CHANGED:
                propChanged.firePropertyChange(EVENTS.STREAM_HANDLE_CHANGED, 0, streamHandle);
                break;
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propChanged.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propChanged.removePropertyChangeListener(listener);
    }
}
