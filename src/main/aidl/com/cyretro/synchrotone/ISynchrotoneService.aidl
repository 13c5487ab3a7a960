package com.cyretro.synchrotone;

interface ISynchrotoneService
{
    void open(in long [] list, int position, long sourceId, int sourceType);
    void stop();
    void pause();
    void play();
    long seek(long pos);
    void seekRelative(long deltaInMs);
    long position();
    long duration();
    boolean isPlaying();
    float[] getFFT();
    boolean getFxEnabled(String audioFxType);
    void enableFx(String audioFxType, boolean enabled);
    float getAudioFxValue(String audioFxType, String audioFxParameter);
    void setAudioFxValue(String audioFxType, String audioFxParameter, float value);
    float[] getAudioFxValues(String audioFxType, String audioFxParameter);
    void setAudioFxValues(String audioFxType, String audioFxParameter, in float[] values);
    String getAudioFxPosition(String audioFxType);
    void setAudioFxPosition(String audioFxType, String audioFxPosition);
    float getPan();
    void setPan(float val);
}
