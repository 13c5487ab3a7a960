/*
 * Holds a figure's control points; the constructor keeps the given array itself and
 * getControlPoints returns it, so a change through either reaches every user of the figure.
 */
package com.cyretro.synchrotone.timely.model.core;

/**
 * A figure drawn as one path: a start point followed by cubic Bezier control points, all in the
 * unit square. Every figure has the same number of points so one can morph into another.
 */
public class Figure {

    private final float[][] controlPoints;

    public Figure(float[][] controlPoints) {
        this.controlPoints = controlPoints;
    }

    public float[][] getControlPoints() {
        return controlPoints;
    }
}
