/*
 * Supplies the point list for the digit two through one shared Figure instance that getInstance
 * returns.
 */
package com.cyretro.synchrotone.timely.model.number;

import com.cyretro.synchrotone.timely.model.core.Figure;

public class Two extends Figure {

    /**
     * Thirteen pairs, one M and twelve Cx. The last four share y 0.97790056 and form two repeated
     * pairs.
     */
    private static final float[][] POINTS = new float[][] { { 0.30939227f, 0.3314917f }, // M
            { 0.32596686f, 0.011049724f }, // Cx
            { 0.7900553f, 0.022099448f }, // Cx
            { 0.7983425f, 0.33701658f }, // Cx
            { 0.7983425f, 0.43093923f }, // Cx
            { 0.71823204f, 0.5414365f }, // Cx
            { 0.5966851f, 0.67403316f }, // Cx
            { 0.519337f, 0.76243097f }, // Cx
            { 0.4088398f, 0.8563536f }, // Cx
            { 0.31491712f, 0.97790056f }, // Cx
            { 0.31491712f, 0.97790056f }, // Cx
            { 0.8121547f, 0.97790056f }, // Cx
            { 0.8121547f, 0.97790056f }, // Cx
    };

    /**
     * Created during class initialization, after POINTS is set. It is not final, though nothing in
     * this class reassigns it.
     */
    private static Two INSTANCE = new Two();

    protected Two() {
        super(POINTS);
    }

    public static Two getInstance() {
        return INSTANCE;
    }
}
