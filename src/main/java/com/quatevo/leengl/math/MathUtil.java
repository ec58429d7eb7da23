package com.quatevo.leengl.math;

import com.quatevo.leengl.geom.Point;
import com.quatevo.leengl.geom.Vector;

public final class MathUtil {

	/**
	 * The vector from a to b.
	 */
	public static Vector direction(Point a, Point b) {
		return new Vector(b.x - a.x, b.y - a.y);
	}

	/**
	 * A new unit vector along v; a zero vector stays zero.
	 */
	public static Vector normalize(Vector v) {
		float length = (float) Math.sqrt(v.x * v.x + v.y * v.y);
		if (length == 0) {
			return new Vector();
		}
		return new Vector(v.x / length, v.y / length);
	}

	public static float clamp(float value, float lo, float hi) {
		return Math.max(lo, Math.min(hi, value));
	}

	/**
	 * A new point at p moved by v scaled by distance.
	 */
	public static Point translate(Point p, Vector v, float distance) {
		return new Point(p.x + v.x * distance, p.y + v.y * distance);
	}
}
