/*
 * Renaming a constant breaks any caller that still sends the old name as a string.
 */
package com.cyretro.synchrotone.models;

/**
 * The kinds of audio effect the player holds. DIRECT marks the main stream, PAN the mixer's pan.
 * The binder passes these by name.
 */
public enum AudioFxType {
    DIRECT,
    STEREOENHANCER,
    REVERB,
    EQ,
    COMPRESSOR,
    ECHO,
    PHASER,
    CHORUS,
    WAH,
    THREEBANDEQ,
    DYNAMICAMP,
    BASSBOOST,
    PAN
}
