/*
 * Supplies the point list for the digit five through one shared Figure instance that getInstance
 * returns.
 */
package com.cyretro.synchrotone.timely.model.number;

import com.cyretro.synchrotone.timely.model.core.Figure;

public class Five extends Figure {

    /**
     * Thirteen x,y pairs, one M and twelve Cx. Two y values, 1.0110497 and 1.0939226, go past 1,
     * so coordinates here are not capped at 1.
     */
    private static final float[][] POINTS = new float[][] { { 0.80662984f, 0.110497236f }, // M
            { 0.50276244f, 0.110497236f }, // Cx
            { 0.50276244f, 0.110497236f }, // Cx
            { 0.50276244f, 0.110497236f }, // Cx
            { 0.39779004f, 0.43093923f }, // Cx
            { 0.39779004f, 0.43093923f }, // Cx
            { 0.39779004f, 0.43093923f }, // Cx
            { 0.5359116f, 0.3646409f }, // Cx
            { 0.80110496f, 0.46961325f }, // Cx
            { 0.80110496f, 0.71270716f }, // Cx
            { 0.77348065f, 1.0110497f }, // Cx
            { 0.3756906f, 1.0939226f }, // Cx
            { 0.24861878f, 0.8508287f }, // Cx
    };

    private static Five INSTANCE = new Five();

    /**
     * Protected, so further instances can come only from this package or subclasses.
     */
    protected Five() {
        super(POINTS);
    }

    public static Five getInstance() {
        return INSTANCE;
    }
}
