// Stand-in for a device's audio output: Robolectric's AudioManager answers
// getProperty(PROPERTY_OUTPUT_SAMPLE_RATE) with null, a device with its output rate. Everything
// else is Robolectric's ShadowAudioManager (audio focus, volumes) and the real getProperty.
package com.cyretro.synchrotone.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(AudioManager.class)
public class ShadowOutputRateAudioManager extends ShadowAudioManager {

    /** The output rate the device reports, in Hz. */
    public static final int OUTPUT_SAMPLE_RATE = 44100;

    @RealObject
    private AudioManager realManager;

    @Implementation
    protected String getProperty(String key) {
        if (AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE.equals(key)) {
            return String.valueOf(OUTPUT_SAMPLE_RATE);
        }
        return reflector(AudioManagerReflector.class, realManager).getProperty(key);
    }

    @ForType(AudioManager.class)
    interface AudioManagerReflector {
        @Direct
        String getProperty(String key);
    }
}
