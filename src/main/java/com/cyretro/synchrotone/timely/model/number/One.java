/*
 * Defines the digit one as a single shared Figure made of four straight segments.
 */
package com.cyretro.synchrotone.timely.model.number;

import com.cyretro.synchrotone.timely.model.core.Figure;

/**
 * Straight lines use cubic form so that One keeps the thirteen-point layout; e.g. the flag runs
 * from (0.3425, 0.2652) to (0.6188, 0.1105), its controls on its ends, and the stem then drops
 * from y 0.1105 to 0.9890 in three equal steps of about 0.293.
 */
public class One extends Figure {

    /**
     * One start point (M) plus twelve Cx points: the short flag, then the stem in three straight
     * pieces. Each line repeats its ends as control points.
     */
    private static final float[][] POINTS = new float[][] { { 0.34254143f, 0.26519337f }, // M
            { 0.34254143f, 0.26519337f }, // Cx
            { 0.61878455f, 0.110497236f }, // Cx
            { 0.61878455f, 0.110497236f }, // Cx
            { 0.61878455f, 0.110497236f }, // Cx
            { 0.61878455f, 0.40331492f }, // Cx
            { 0.61878455f, 0.40331492f }, // Cx
            { 0.61878455f, 0.40331492f }, // Cx
            { 0.61878455f, 0.6961326f }, // Cx
            { 0.61878455f, 0.6961326f }, // Cx
            { 0.61878455f, 0.6961326f }, // Cx
            { 0.61878455f, 0.98895025f }, // Cx
            { 0.61878455f, 0.98895025f }, // Cx
    };

    /**
     * Built once when the class loads; getInstance always returns this object.
     */
    private static One INSTANCE = new One();

    /**
     * Protected; getInstance returns the one object built when the class loads.
     */
    protected One() {
        super(POINTS);
    }

    public static One getInstance() {
        return INSTANCE;
    }
}
