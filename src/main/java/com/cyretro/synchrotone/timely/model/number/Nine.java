/*
 * Defines the digit nine as one shared Figure whose thirteen fixed points lie in the unit square.
 */
package com.cyretro.synchrotone.timely.model.number;

import com.cyretro.synchrotone.timely.model.core.Figure;

/**
 * The twelve points after M form four cubic segments of three points each; the first three return
 * to the start (0.8508, 0.4199) and close the loop, and the fourth ends the tail at (0.3204,
 * 0.9116).
 */
public class Nine extends Figure {

    /**
     * One start point (M) plus twelve Cx points: the loop from its right side round and back,
     * then the tail down to the left.
     */
    private static final float[][] POINTS = new float[][] { { 0.8508287f, 0.4198895f }, // M
            { 0.8508287f, 0.7845304f }, // Cx
            { 0.25414366f, 0.7845304f }, // Cx
            { 0.25414366f, 0.41436464f }, // Cx
            { 0.25414366f, 0.24861878f }, // Cx
            { 0.38674033f, 0.12154696f }, // Cx
            { 0.5524862f, 0.12154696f }, // Cx
            { 0.71823204f, 0.12154696f }, // Cx
            { 0.8508287f, 0.24861878f }, // Cx
            { 0.8508287f, 0.4198895f }, // Cx
            { 0.86187845f, 0.8287293f }, // Cx
            { 0.61878455f, 0.9944751f }, // Cx
            { 0.320442f, 0.9116022f }, // Cx
    };

    /**
     * Built once when the class loads; getInstance always returns this object.
     */
    private static Nine INSTANCE = new Nine();

    /**
     * Protected, so getInstance's shared object is the usual one, though subclasses can still
     * build more.
     */
    protected Nine() {
        super(POINTS);
    }

    public static Nine getInstance() {
        return INSTANCE;
    }
}
