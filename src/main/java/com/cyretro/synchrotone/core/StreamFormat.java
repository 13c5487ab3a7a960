/*
 * Formats SynchrotonePlayer resolves from a file extension; unmatched extensions are UNSUPPORTED.
 */
package com.cyretro.synchrotone.core;

public enum StreamFormat {
    MP3,
    FLAC,
    AAC,
    WMA,
    OGG,
    WAVE,
    ALAC,
    M4A,
    MIDI,
    UNSUPPORTED
}
