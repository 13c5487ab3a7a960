/*
 * Runs Integrate_and_Dump at 44100 Hz over one second of a sine and counts how many output samples
 * are not zero. A 100 Hz tone must give output almost throughout. A 5 Hz tone must be zeroed for
 * more than half the second.
 */
package com.cyretro.synchrotone.core.fx;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IntegrateAndDumpTest {

    /** How many of one second's output samples are not zero, for a sine at 44100 Hz. */
    private static int nonZero(double frequency) {
        float[] in = new float[44100], out = new float[44100];
        for (int i = 0; i < in.length; i++) {
            in[i] = (float) Math.sin(2 * Math.PI * frequency * i / 44100);
        }
        // All 44100 samples go through a single Run call. For the 5 Hz case a period is 44100 / 5
        // = 8820 samples, over three times the 44100 / 16 ≈ 2756 in the comment below.
        new Integrate_and_Dump(44100).Run(in, out, in.length);
        int count = 0;
        for (float sample : out) {
            count += sample != 0 ? 1 : 0;
        }
        return count;
    }

    @Test
    public void integratesABassToneAndResetsBelowTheCutoff() {
        // 100 Hz lies above the 16 Hz cutoff: the output follows the integral all the time.
        assertTrue(nonZero(100) > 40000);
        // A 5 Hz period outlasts 44100 / 16 samples, so most of it is reset to zero.
        assertTrue(nonZero(5) < 22050);
    }
}
