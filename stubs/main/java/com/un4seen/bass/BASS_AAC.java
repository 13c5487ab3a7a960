// Stand-in for the BASS_AAC add-on of the BASS audio library (native, not served by any registry).
// It decodes nothing here: opening returns 0 with an error code, as on a device without it.
package com.un4seen.bass;

public class BASS_AAC {

    public static final int BASS_AAC_STEREO = 0x400000;

    public static int BASS_AAC_StreamCreateFile(String file, long offset, long length, int flags) {
        return BASS.fail(BASS.ERROR_FILEFORM);
    }

    public static int BASS_MP4_StreamCreateFile(String file, long offset, long length, int flags) {
        return BASS.fail(BASS.ERROR_FILEFORM);
    }
}
