/*
 * Provides one shared Figure built from a fixed table of thirteen points that traces the two bowls
 * of a three. Every point lies inside the unit square. The table goes to the Figure constructor
 * once, when the class loads, and every getInstance call returns that same object.
 */
package com.cyretro.synchrotone.timely.model.number;

import com.cyretro.synchrotone.timely.model.core.Figure;

public class Three extends Figure {

    /**
     * One start point (M) plus twelve Cx points: the upper bowl meets the lower bowl in a point at
     * the middle.
     */
    private static final float[][] POINTS = new float[][] { { 0.320442f, 0.24861878f }, // M
            { 0.34254143f, 0.055248618f }, // Cx
            { 0.80110496f, 0.044198897f }, // Cx
            { 0.7955801f, 0.2762431f }, // Cx
            { 0.7900553f, 0.4640884f }, // Cx
            { 0.6353591f, 0.5248619f }, // Cx
            { 0.5082873f, 0.53038675f }, // Cx
            { 0.6906077f, 0.53038675f }, // Cx
            { 0.839779f, 0.6353591f }, // Cx
            { 0.8287293f, 0.77348065f }, // Cx
            { 0.8232044f, 1.0f }, // Cx
            { 0.34254143f, 1.0f }, // Cx
            { 0.26519337f, 0.8287293f }, // Cx
    };

    /**
     * Built once when the class loads; getInstance always returns this object.
     */
    private static Three INSTANCE = new Three();

    /**
     * POINTS is declared above INSTANCE, and static fields initialize in that order, so POINTS is
     * already set when INSTANCE's initializer runs this.
     */
    protected Three() {
        super(POINTS);
    }

    public static Three getInstance() {
        return INSTANCE;
    }
}
