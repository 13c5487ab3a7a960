/*
 * Feeds a one-second 44100 Hz sine through a low-pass BiQuadFilter at 1000 Hz with Q 0.707 and
 * measures the output peak. A 100 Hz tone must pass at full amplitude, and a 10000 Hz tone must be
 * cut to almost nothing, each within 0.02.
 */
package com.cyretro.synchrotone.core.fx;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BiQuadFilterTest {

    /** Peak output over the second half of one second of a sine at 44100 Hz. */
    private static double peak(BiQuadFilter filter, double frequency) {
        double max = 0;
        for (int i = 0; i < 44100; i++) {
            float out = filter.Transform((float) Math.sin(2 * Math.PI * frequency * i / 44100));
            // Only the second half counts, so the filter's start-up transient cannot set the peak.
            if (i >= 22050) {
                max = Math.max(max, Math.abs(out));
            }
        }
        return max;
    }

    @Test
    public void lowPassPassesALowToneAndCutsAHighOne() {
        assertEquals(1, peak(BiQuadFilter.LowPassFilter(44100, 1000, 0.707f), 100), 0.02);
        assertEquals(0, peak(BiQuadFilter.LowPassFilter(44100, 1000, 0.707f), 10000), 0.02);
    }
}
