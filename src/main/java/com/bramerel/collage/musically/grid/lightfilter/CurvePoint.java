package com.bramerel.collage.musically.grid.lightfilter;

/**
 * One knot of a tone curve: input level x (0..255) and its output level y.
 */
public class CurvePoint {
	public int x;
	public float y;

	public CurvePoint(int x, float y) {
		this.x = x;
		this.y = y;
	}
}
