// Stand-in for the BASSmix add-on of the BASS audio library (native, not served by any registry).
// A mixer here is a BASS channel that plays its decode-stream sources; BASS holds the state.
package com.un4seen.bass;

public class BASSmix {

    public static int BASS_Mixer_StreamCreate(int freq, int chans, int flags) {
        return BASS.mixerCreate(freq, chans);
    }

    /**
     * The flags are ignored, while the real call honours its option flags.
     */
    public static boolean BASS_Mixer_StreamAddChannel(int handle, int channel, int flags) {
        return BASS.mixerAdd(handle, channel);
    }
}
