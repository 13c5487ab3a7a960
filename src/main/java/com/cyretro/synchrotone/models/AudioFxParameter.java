/*
 * These values travel as strings, so renaming a constant breaks any caller that still sends the
 * old name.
 */
package com.cyretro.synchrotone.models;

/**
 * The effect parameters the service reads and writes. The binder passes these by name.
 */
public enum AudioFxParameter {
    GAIN,
    FREQUENCY,
    BANDWIDTH,
    THRESHOLD,
    RATIO,
    LOWGAIN,
    MIDGAIN,
    HIGHGAIN,
    MIX,
    ROOMSIZE,
    WIDTH,
    DELAY,
    RATE,
    RANGE,
    DEPTH
}
