/*
 * Wraps one BASS decoding channel for a single track file. open() frees the earlier channel,
 * creates a decode-only stream with the first loader that accepts the path and announces the new
 * handle. A poller calls getPosition() every second, which fires TRACK_ENDED once per track,
 * latched by hasEnded and cleared by play() and open(). Other calls act on the inherited
 * streamHandle, so setPath() and open() must come first.
 */
package com.cyretro.synchrotone.core;

import android.util.Log;

import com.cyretro.synchrotone.models.AudioFxPosition;
import com.cyretro.synchrotone.models.AudioFxType;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSALAC;
import com.un4seen.bass.BASSDSD;
import com.un4seen.bass.BASSFLAC;
import com.un4seen.bass.BASSMIDI;
import com.un4seen.bass.BASSOPUS;
import com.un4seen.bass.BASS_AAC;
import com.un4seen.bass.BASS_APE;
import com.un4seen.bass.BASS_MPC;
import com.un4seen.bass.BASS_TTA;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AudioStream extends IAudioStream {

    private static final String TAG = "AudioStream";

    /**
     * Listeners run on the thread that fires the event, which for TRACK_ENDED can be the polling
     * thread.
     */
    private final PropertyChangeSupport propChanged = new PropertyChangeSupport(this);

    private AudioFxType audioFxType;
    private AudioFxPosition audioFxPosition;
    /**
     * Set true only in the constructor, so the fade-in in play() happens once per AudioStream
     * object, not once per opened track.
     */
    private boolean mIsFirstPlay;
    /**
     * Latches so the one-second poll fires TRACK_ENDED only once per track.
     */
    private boolean hasEnded;

    public AudioStream() {
        mIsFirstPlay = true;

        //poll the position every second so the end of the track is detected
        final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        // The first poll runs one second after construction, on the executor's own thread.
        scheduler.scheduleAtFixedRate(
                new Runnable() {
                    public void run() {
                        getPosition();
                    }
                }, 1, 1, TimeUnit.SECONDS);
    }

    @Override
    public void play() {
        // Read before setVolume(0) overwrites the stored volume, so it keeps the slide's target
        // level.
        final float nextVolume = getVolume();
        // The first play starts silent and slides back to the stream's volume over 100 ms, which
        // makes a fade-in. Later plays keep the current volume.
        if (mIsFirstPlay) {
            setVolume(0);
        }

        if (BASS.BASS_ChannelPlay(streamHandle, false)) {
            streamStatus = StreamStatus.Playing;
        }

        hasEnded = false;

        //slide the volume to next volume
        if (mIsFirstPlay) {
            BASS.BASS_ChannelSlideAttribute(
                    streamHandle, BASS.BASS_ATTRIB_VOL, nextVolume, 100);
            // Undoes the stored 0 from setVolume(0) without touching the channel, so getVolume()
            // reports the target, not 0.
            super.setVolume(nextVolume);
        }
        mIsFirstPlay = false;
    }

    @Override
    public void pause() {
        // pause playing
        if (BASS.BASS_ChannelPause(streamHandle)) {
            streamStatus = StreamStatus.Paused;
        }
    }

    @Override
    public void stop() {

    }

    @Override
    public void open() {
        // Any failure, including no loader accepting the file, lands in the catch, which logs the
        // BASS error code and leaves streamHandle 0 with no event.
        try {
            //free the stream
            BASS.BASS_StreamFree(streamHandle);

            //Decoded Stream
            streamHandle = BASS.BASS_StreamCreateFile(path, 0, 0,
                    BASS.BASS_SAMPLE_FLOAT | BASS.BASS_STREAM_DECODE);

            if (streamHandle == 0) {
                streamHandle = BASS_AAC.BASS_AAC_StreamCreateFile(path, 0, 0,
                        BASS_AAC.BASS_AAC_STEREO | BASS.BASS_STREAM_DECODE);
            }

            if (streamHandle == 0) {
                streamHandle = BASS_AAC.BASS_MP4_StreamCreateFile(path, 0, 0,
                        BASS_AAC.BASS_AAC_STEREO | BASS.BASS_STREAM_DECODE);
            }

            if (streamHandle == 0) {
                streamHandle = BASSALAC.BASS_ALAC_StreamCreateFile(path, 0, 0,
                        BASS.BASS_SAMPLE_FLOAT | BASS.BASS_STREAM_DECODE);
            }

            if (streamHandle == 0) {
                streamHandle = BASSFLAC.BASS_FLAC_StreamCreateFile(path, 0, 0,
                        BASS.BASS_SAMPLE_FLOAT | BASS.BASS_STREAM_DECODE);
            }

            if (streamHandle == 0) {
                streamHandle = BASS_TTA.BASS_TTA_StreamCreateFile(path, 0, 0,
                        BASS.BASS_SAMPLE_FLOAT | BASS.BASS_STREAM_DECODE);
            }

            if (streamHandle == 0) {
                streamHandle = BASS_MPC.BASS_MPC_StreamCreateFile(path, 0, 0,
                        BASS.BASS_SAMPLE_FLOAT | BASS.BASS_STREAM_DECODE);
            }

            if (streamHandle == 0) {
                streamHandle = BASS_APE.BASS_APE_StreamCreateFile(path, 0, 0,
                        BASS.BASS_SAMPLE_FLOAT | BASS.BASS_STREAM_DECODE);
            }

            if (streamHandle == 0) {
                // MIDI and DSD loaders also take a sample rate, 44100 here.
                streamHandle = BASSMIDI.BASS_MIDI_StreamCreateFile(path, 0, 0,
                        BASS.BASS_SAMPLE_FLOAT | BASS.BASS_STREAM_DECODE,
                        44100);
            }

            if (streamHandle == 0) {
                streamHandle = BASSDSD.BASS_DSD_StreamCreateFile(path, 0, 0,
                        BASS.BASS_SAMPLE_FLOAT | BASS.BASS_STREAM_DECODE,
                        44100);
            }

            if (streamHandle == 0) {
                streamHandle = BASSOPUS.BASS_OPUS_StreamCreateFile(path, 0, 0,
                        BASS.BASS_SAMPLE_FLOAT | BASS.BASS_STREAM_DECODE);
            }

            if (streamHandle == 0) {
                throw new Exception("Stream Create Failed");
            }

            // The handle event that follows passes 0 as old value; a created handle is never 0
            // here, so the int overload always fires it.
            hasEnded = false;

            //notify new stream handle to ui level
            propChanged.firePropertyChange(EVENTS.STREAM_HANDLE_CHANGED, 0, streamHandle);

        } catch (Exception ex) {
            int errCode = BASS.BASS_ErrorGetCode();
            Log.d(TAG, "Stream Create Failed " + errCode);
        }
    }

    /**
     * Bytes to seconds uses the channel's own format: 10,584,000 bytes of 44.1 kHz stereo float is
     * 30 s, returned as 30000.0 ms.
     */
    @Override
    public double getDuration() {
        //get the total bytes
        long length = BASS.BASS_ChannelGetLength(streamHandle, BASS.BASS_POS_BYTE);

        //get the total seconds
        double lengthSeconds = BASS.BASS_ChannelBytes2Seconds(streamHandle, length);

        return lengthSeconds * 1000.0f;
    }

    @Override
    public double getPosition() {
        //Get the played bytes
        long positionBytes = BASS.BASS_ChannelGetPosition(streamHandle,
                BASS.BASS_POS_BYTE);

        //Get the played seconds
        double positionSeconds = BASS.BASS_ChannelBytes2Seconds(streamHandle,
                positionBytes);

        //Calculate the pending time
        double pendingMillis = (getDuration() - (positionSeconds * 1000.0d));

        // E.g. duration 30000 and position 30.0 s leave 0 pending and fire the event; the last
        // check skips negative positions.
        if (pendingMillis <= 0.0d && !hasEnded && positionSeconds > -1) {
            hasEnded = true;
            propChanged.firePropertyChange(EVENTS.TRACK_ENDED, false, true);
        }

        return positionSeconds * 1000.0d;
    }

    /**
     * E.g. 90500 ms becomes 90.5 s before BASS maps it to bytes.
     */
    @Override
    public void setPosition(long milliSeconds) {
        //get the position of the stream in bytes from milliseconds
        long length = BASS.BASS_ChannelSeconds2Bytes(streamHandle, milliSeconds / 1000.0d);

        //set the position
        BASS.BASS_ChannelSetPosition(streamHandle, length, BASS.BASS_POS_BYTE);
    }

    /**
     * Unlike the base setter, this also applies the level to the channel.
     */
    @Override
    public void setVolume(float volume) {
        super.setVolume(volume);
        BASS.BASS_ChannelSetAttribute(streamHandle, BASS.BASS_ATTRIB_VOL, volume);
    }

    public AudioFxType getAudioFxType() {
        return audioFxType;
    }

    public void setAudioFxType(AudioFxType audioFxType) {
        this.audioFxType = audioFxType;
    }

    public AudioFxPosition getAudioFxPosition() {
        return audioFxPosition;
    }

    public void setAudioFxPosition(AudioFxPosition audioFxPosition) {
        this.audioFxPosition = audioFxPosition;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propChanged.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propChanged.removePropertyChangeListener(listener);
    }
}
