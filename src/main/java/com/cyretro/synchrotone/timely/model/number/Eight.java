/*
 * Supplies the point list for the digit eight through one shared Figure instance that getInstance
 * returns.
 */
package com.cyretro.synchrotone.timely.model.number;

import com.cyretro.synchrotone.timely.model.core.Figure;

public class Eight extends Figure {

    /**
     * Thirteen x,y pairs, one marked M and then twelve marked Cx. The first and last pairs are
     * equal.
     */
    private static final float[][] POINTS = new float[][] { { 0.55801105f, 0.53038675f }, // M
            { 0.24309392f, 0.5248619f }, // Cx
            { 0.24309392f, 0.10497238f }, // Cx
            { 0.55801105f, 0.10497238f }, // Cx
            { 0.8508287f, 0.10497238f }, // Cx
            { 0.8508287f, 0.53038675f }, // Cx
            { 0.55801105f, 0.53038675f }, // Cx
            { 0.24309392f, 0.53038675f }, // Cx
            { 0.19889502f, 0.98895025f }, // Cx
            { 0.55801105f, 0.98895025f }, // Cx
            { 0.8508287f, 0.98895025f }, // Cx
            { 0.8508287f, 0.53038675f }, // Cx
            { 0.55801105f, 0.53038675f }, // Cx
    };

    /**
     * Declared after POINTS because static fields initialize in textual order; placed earlier,
     * super would receive null.
     */
    private static Eight INSTANCE = new Eight();

    protected Eight() {
        super(POINTS);
    }

    public static Eight getInstance() {
        return INSTANCE;
    }
}
