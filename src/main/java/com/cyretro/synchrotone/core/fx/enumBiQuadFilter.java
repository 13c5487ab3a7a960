/*
 * Picks which BiQuadFilter factory Filter uses: high-pass, low-pass or band-pass.
 */
package com.cyretro.synchrotone.core.fx;

public enum enumBiQuadFilter {
	HP,LP,BP
}
