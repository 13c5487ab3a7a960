/*
 * Supplies the point list for the digit four through one shared Figure instance that getInstance
 * returns.
 */
package com.cyretro.synchrotone.timely.model.number;

import com.cyretro.synchrotone.timely.model.core.Figure;

public class Four extends Figure {

    /**
     * Thirteen pairs, one M and twelve Cx. Several points repeat three times in a row, such as
     * (0.71270716, 0.13812155), so consecutive entries may coincide.
     */
    private static final float[][] POINTS = new float[][] { { 0.8563536f, 0.80662984f }, // M
            { 0.8563536f, 0.80662984f }, // Cx
            { 0.23756906f, 0.80662984f }, // Cx
            { 0.23756906f, 0.80662984f }, // Cx
            { 0.23756906f, 0.80662984f }, // Cx
            { 0.71270716f, 0.13812155f }, // Cx
            { 0.71270716f, 0.13812155f }, // Cx
            { 0.71270716f, 0.13812155f }, // Cx
            { 0.71270716f, 0.80662984f }, // Cx
            { 0.71270716f, 0.80662984f }, // Cx
            { 0.71270716f, 0.80662984f }, // Cx
            { 0.71270716f, 0.98895025f }, // Cx
            { 0.71270716f, 0.98895025f }, // Cx
    };

    private static Four INSTANCE = new Four();

    protected Four() {
        super(POINTS);
    }

    /**
     * Returns the same object on every call.
     */
    public static Four getInstance() {
        return INSTANCE;
    }
}
