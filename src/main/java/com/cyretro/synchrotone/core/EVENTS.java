/*
 * Property names for the change events fired by AudioStream and SynchrotonePlayer.
 */
package com.cyretro.synchrotone.core;

public class EVENTS {

    public static final String TRACK_ENDED = "TrackEnded";
    public static final String STREAM_HANDLE_CHANGED = "ActiveStreamHandleChanged";

}
