/*
 * Checks the control points NumberUtils returns for each value from -1 to 9. Each value gives
 * thirteen points forming four joined cubic Bézier curves. Every curve, sampled at 21 steps, must
 * stay inside the unit square, and no two values may share the same points. Values outside the
 * range must throw InvalidParameterException.
 */
package com.cyretro.synchrotone.timely.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.security.InvalidParameterException;
import java.util.Arrays;

import org.junit.Test;

public class NumberUtilsTest {

    @Test
    public void everyDigitIsADistinctPathOfFourCurvesInsideTheUnitSquare() {
        // Slot n + 1 holds the points for value n, so -1 lands in slot 0.
        float[][][] figures = new float[11][][];
        for (int n = -1; n <= 9; n++) {
            float[][] p = NumberUtils.getControlPointsFor(n);
            assertEquals(13, p.length);
            // Five's control points reach past 1, so check the drawn curves rather than the points.
            for (int s = 0; s < 12; s += 3) {
                for (int i = 0; i <= 20; i++) {
                    float t = i / 20f, u = 1f - t;
                    for (int c = 0; c < 2; c++) {
                        // Cubic Bézier in Bernstein form, evaluated separately for each coordinate
                        // c at t = i / 20.
                        float v = u * u * u * p[s][c] + 3 * u * u * t * p[s + 1][c]
                                + 3 * u * t * t * p[s + 2][c] + t * t * t * p[s + 3][c];
                        assertTrue(n + " leaves the square: " + v, v >= 0f && v <= 1f);
                    }
                }
            }
            // Compares the new points with those of every lower value already stored in figures.
            for (int m = -1; m < n; m++) {
                assertFalse(m + " and " + n + " are the same figure", Arrays.deepEquals(figures[m + 1], p));
            }
            figures[n + 1] = p;
        }
    }

    @Test
    public void valuesOutsideMinusOneToNineThrow() {
        assertThrows(InvalidParameterException.class, () -> NumberUtils.getControlPointsFor(10));
        assertThrows(InvalidParameterException.class, () -> NumberUtils.getControlPointsFor(-2));
    }
}
