/*
 * A mutable 2D point with distance, value equality and a test for having passed a target along a
 * direction.
 */
package com.quatevo.leengl.geom;

public class Point {
	public float x;
	public float y;

	public Point() {
	}

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Point(Point other) {
		this(other.x, other.y);
	}

	public static Point zero() {
		return new Point();
	}

	public void set(Point other) {
		x = other.x;
		y = other.y;
	}

	public float distance(Point other) {
		float dx = other.x - x;
		float dy = other.y - y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * True when this point is at target or beyond it, seen along dir.
	 */
	public boolean reached(Point target, Vector dir) {
		// The dot product of the remaining offset with dir is zero or negative once at or past the
		// target; e.g. target (2,0), dir (1,0), point (3,0) gives (2-3)*1 = -1, so true.
		return (target.x - x) * dir.x + (target.y - y) * dir.y <= 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Point)) {
			return false;
		}
		Point other = (Point) o;
		// Float.compare treats NaN as equal to NaN and tells 0.0 from -0.0, which keeps equals
		// consistent with hashCode.
		return Float.compare(x, other.x) == 0 && Float.compare(y, other.y) == 0;
	}

	@Override
	public int hashCode() {
		return 31 * Float.hashCode(x) + Float.hashCode(y);
	}
}
