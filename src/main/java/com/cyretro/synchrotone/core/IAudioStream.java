/*
 * Holds the state shared by audio streams: a BASS handle, file path, volume, status, format and
 * pan. The fields are package-private, so subclasses in this package assign them directly,
 * bypassing the setters. The setters here only store values; subclasses override setVolume and
 * setPan when the change must also reach the BASS channel. The abstract transport, open and timing
 * methods leave all BASS work to subclasses.
 */
package com.cyretro.synchrotone.core;

public abstract class IAudioStream {

    int streamHandle;
    String path;
    float volume;
    StreamStatus streamStatus;
    StreamFormat streamFormat;
    float pan;

    public int getStreamHandle() {
        return streamHandle;
    }

    public void setStreamHandle(int streamHandle) {
        this.streamHandle = streamHandle;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public StreamStatus getStreamStatus() {
        return streamStatus;
    }

    public void setStreamStatus(StreamStatus streamStatus) {
        this.streamStatus = streamStatus;
    }

    public StreamFormat getStreamFormat() {
        return streamFormat;
    }

    public void setStreamFormat(StreamFormat streamFormat) {
        this.streamFormat = streamFormat;
    }

    public float getPan() {
        return pan;
    }

    public void setPan(float pan) {
        this.pan = pan;
    }

    public abstract void play();

    public abstract void pause();

    public abstract void stop();

    public abstract void open();

    public abstract double getDuration();

    public abstract double getPosition();

    public abstract void setPosition(long milliSeconds);
}
