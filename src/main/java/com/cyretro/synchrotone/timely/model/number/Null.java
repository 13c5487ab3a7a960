/*
 * Supplies the figure shown when there is no digit, as one shared object.
 */
package com.cyretro.synchrotone.timely.model.number;

import com.cyretro.synchrotone.timely.model.core.Figure;

/**
 * Keeps the thirteen-point count of the digits, since a morph pairs points one to one and a
 * different count would leave points unmatched.
 */
public class Null extends Figure {

    /**
     * The blank figure for -1: all thirteen points collapse to one spot in the middle, so a digit
     * shrinks into it and grows out of it.
     */
    private static final float[][] POINTS = new float[][] { { 0.5f, 0.5f }, // M
            { 0.5f, 0.5f }, // Cx
            { 0.5f, 0.5f }, // Cx
            { 0.5f, 0.5f }, // Cx
            { 0.5f, 0.5f }, // Cx
            { 0.5f, 0.5f }, // Cx
            { 0.5f, 0.5f }, // Cx
            { 0.5f, 0.5f }, // Cx
            { 0.5f, 0.5f }, // Cx
            { 0.5f, 0.5f }, // Cx
            { 0.5f, 0.5f }, // Cx
            { 0.5f, 0.5f }, // Cx
            { 0.5f, 0.5f }, // Cx
    };

    /**
     * Built once when the class loads; getInstance always returns this object.
     */
    private static Null INSTANCE = new Null();

    /**
     * Protected, so getInstance's shared object is the usual one, though subclasses can still
     * build more.
     */
    protected Null() {
        super(POINTS);
    }

    public static Null getInstance() {
        return INSTANCE;
    }
}
