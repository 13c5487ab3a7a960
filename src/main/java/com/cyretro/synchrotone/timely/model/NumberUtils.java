/*
 * Maps a digit, or -1, to the control-point array of the matching singleton figure in the number
 * package, returning whatever that instance's getControlPoints gives.
 */
package com.cyretro.synchrotone.timely.model;

import com.cyretro.synchrotone.timely.model.number.Eight;
import com.cyretro.synchrotone.timely.model.number.Five;
import com.cyretro.synchrotone.timely.model.number.Four;
import com.cyretro.synchrotone.timely.model.number.Nine;
import com.cyretro.synchrotone.timely.model.number.Null;
import com.cyretro.synchrotone.timely.model.number.One;
import com.cyretro.synchrotone.timely.model.number.Seven;
import com.cyretro.synchrotone.timely.model.number.Six;
import com.cyretro.synchrotone.timely.model.number.Three;
import com.cyretro.synchrotone.timely.model.number.Two;
import com.cyretro.synchrotone.timely.model.number.Zero;

import java.security.InvalidParameterException;

public class NumberUtils {

    /**
     * Accepts only -1 and 0 through 9, and -1 selects the Null figure. For 7, Seven.getInstance()
     * is fetched and its getControlPoints result is returned as is.
     */
    public static float[][] getControlPointsFor(int number) {
        switch (number) {
            case -1:
                return Null.getInstance().getControlPoints();
            case 0:
                return Zero.getInstance().getControlPoints();
            case 1:
                return One.getInstance().getControlPoints();
            case 2:
                return Two.getInstance().getControlPoints();
            case 3:
                return Three.getInstance().getControlPoints();
            case 4:
                return Four.getInstance().getControlPoints();
            case 5:
                return Five.getInstance().getControlPoints();
            case 6:
                return Six.getInstance().getControlPoints();
            case 7:
                return Seven.getInstance().getControlPoints();
            case 8:
                return Eight.getInstance().getControlPoints();
            case 9:
                return Nine.getInstance().getControlPoints();
        }

        // Reached for any other value, such as 10 or -2, so callers must keep input between -1 and
        // 9 or catch InvalidParameterException.
        throw new InvalidParameterException("Unsupported number requested");
    }


}
