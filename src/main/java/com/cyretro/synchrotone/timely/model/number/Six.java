/*
 * Defines the digit six as a single shared Figure of four cubic segments in the unit square.
 */
package com.cyretro.synchrotone.timely.model.number;

import com.cyretro.synchrotone.timely.model.core.Figure;

/**
 * The first segment runs from (0.7845, 0.1934) down to (0.2652, 0.6354); the next two pass the
 * bottom at (0.5525, 0.9834) and reach (0.8508, 0.6851); the last ends on (0.2652, 0.6354) again,
 * closing the loop.
 */
public class Six extends Figure {

    /**
     * One start point (M) plus twelve Cx points: the stroke falls down the left side, then the
     * loop closes back on it.
     */
    private static final float[][] POINTS = new float[][] { { 0.7845304f, 0.19337016f }, // M
            { 0.6077348f, 0.027624309f }, // Cx
            { 0.2762431f, 0.16574585f }, // Cx
            { 0.26519337f, 0.6353591f }, // Cx
            { 0.25414366f, 0.8563536f }, // Cx
            { 0.38674033f, 0.98342544f }, // Cx
            { 0.5524862f, 0.98342544f }, // Cx
            { 0.71823204f, 0.98342544f }, // Cx
            { 0.8508287f, 0.8563536f }, // Cx
            { 0.8508287f, 0.68508285f }, // Cx
            { 0.8508287f, 0.2872928f }, // Cx
            { 0.26519337f, 0.2872928f }, // Cx
            { 0.26519337f, 0.6353591f }, // Cx
    };

    /**
     * Built once when the class loads; getInstance always returns this object.
     */
    private static Six INSTANCE = new Six();

    /**
     * Protected; getInstance returns the one object built when the class loads.
     */
    protected Six() {
        super(POINTS);
    }

    public static Six getInstance() {
        return INSTANCE;
    }
}
