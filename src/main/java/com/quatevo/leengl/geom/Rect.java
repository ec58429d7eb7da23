package com.quatevo.leengl.geom;

/**
 * An axis-aligned rectangle in scene units, where y grows upward, so top is above bottom.
 */
public class Rect {
	public float left;
	public float top;
	public float right;
	public float bottom;

	public Rect(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public Rect(Rect other) {
		this(other.left, other.top, other.right, other.bottom);
	}

	public float width() {
		return Math.abs(right - left);
	}

	public float height() {
		return Math.abs(top - bottom);
	}
}
