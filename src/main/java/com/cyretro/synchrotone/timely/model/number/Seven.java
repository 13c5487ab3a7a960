/*
 * Defines the digit seven as a single shared Figure made of four straight segments.
 */
package com.cyretro.synchrotone.timely.model.number;

import com.cyretro.synchrotone.timely.model.core.Figure;

/**
 * The bar is horizontal at y 0.1215 from x 0.2652 to 0.8564; the stem's three pieces move left by
 * 0.1547, 0.1326 and 0.0994 while dropping about 0.28 to 0.30 each, so the stroke steepens toward
 * the bottom at (0.4696, 0.9890).
 */
public class Seven extends Figure {

    /**
     * One start point (M) plus twelve Cx points: the top bar, then the slanted stem in three
     * straight pieces. Each line repeats its ends as control points.
     */
    private static final float[][] POINTS = new float[][] { { 0.26519337f, 0.12154696f }, // M
            { 0.26519337f, 0.12154696f }, // Cx
            { 0.8563536f, 0.12154696f }, // Cx
            { 0.8563536f, 0.12154696f }, // Cx
            { 0.8563536f, 0.12154696f }, // Cx
            { 0.7016575f, 0.39779004f }, // Cx
            { 0.7016575f, 0.39779004f }, // Cx
            { 0.7016575f, 0.39779004f }, // Cx
            { 0.5690608f, 0.6906077f }, // Cx
            { 0.5690608f, 0.6906077f }, // Cx
            { 0.5690608f, 0.6906077f }, // Cx
            { 0.46961325f, 0.98895025f }, // Cx
            { 0.46961325f, 0.98895025f }, // Cx
    };

    /**
     * Built once when the class loads; getInstance always returns this object.
     */
    private static Seven INSTANCE = new Seven();

    /**
     * Protected; getInstance returns the one object built when the class loads.
     */
    protected Seven() {
        super(POINTS);
    }

    public static Seven getInstance() {
        return INSTANCE;
    }
}
