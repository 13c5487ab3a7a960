/*
 * Playback states that play, pause and stop record in streamStatus.
 */
package com.cyretro.synchrotone.core;

public enum StreamStatus {
    Playing,
    Paused,
    Stopped
}
