// Stand-in for the BASS_TTA add-on of the BASS audio library (native, not served by any registry).
// It decodes nothing here: opening returns 0 with an error code, as on a device without it.
package com.un4seen.bass;

public class BASS_TTA {

    public static int BASS_TTA_StreamCreateFile(String file, long offset, long length, int flags) {
        return BASS.fail(BASS.ERROR_FILEFORM);
    }
}
