/*
 * Provides one shared Figure built from a fixed table of points that traces a closed oval, created
 * once at class load and returned by every getInstance call. The oval is symmetric: its sides sit
 * 0.3038674 either side of x = 0.5524862, and its top 0.110497 and bottom 0.983425 average to the
 * middle row at 0.5469613.
 */
package com.cyretro.synchrotone.timely.model.number;

import com.cyretro.synchrotone.timely.model.core.Figure;

public class Zero extends Figure {

    /**
     * One start point (M) at the top plus twelve Cx points: four quarter arcs of an oval, ending
     * where it started.
     */
    private static final float[][] POINTS = new float[][] { { 0.5524862f, 0.110497236f }, // M
            { 0.71823204f, 0.110497236f }, // Cx
            { 0.8563536f, 0.3038674f }, // Cx
            { 0.8563536f, 0.5469613f }, // Cx
            { 0.8563536f, 0.7900553f }, // Cx
            { 0.71823204f, 0.98342544f }, // Cx
            { 0.5524862f, 0.98342544f }, // Cx
            { 0.38674033f, 0.98342544f }, // Cx
            { 0.24861878f, 0.7900553f }, // Cx
            { 0.24861878f, 0.5469613f }, // Cx
            { 0.24861878f, 0.3038674f }, // Cx
            { 0.38674033f, 0.110497236f }, // Cx
            { 0.5524862f, 0.110497236f }, // Cx
    };

    /**
     * Built once when the class loads; getInstance always returns this object.
     */
    private static Zero INSTANCE = new Zero();

    /**
     * Runs from INSTANCE's initializer, after POINTS, which is declared above it and so is already
     * set.
     */
    protected Zero() {
        super(POINTS);
    }

    public static Zero getInstance() {
        return INSTANCE;
    }
}
