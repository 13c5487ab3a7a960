/*
 * ServiceStub passes these as strings, so the constant names are part of its interface.
 */
package com.cyretro.synchrotone.models;

/**
 * INSERT applies an effect to the main stream; SEND applies it to the effect's own stream, which
 * plays beside the main stream.
 */
public enum AudioFxPosition {
    INSERT,
    SEND
}
