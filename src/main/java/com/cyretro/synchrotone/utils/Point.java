package com.cyretro.synchrotone.utils;

/**
 * Wrapper class for a Point
 * 
 */
public class Point {
	/** The x coordinate. */
	public float x = 0;
	/** The y positon. */
	public float y = 0;
	/** The x rate of change */
	public float dx = 0;
	/** The y rate of change */
	public float dy = 0;
	
	@Override
	public String toString() {
		// Prints only the position; dx and dy are left out.
		return x + ", " + y;
	}

}
