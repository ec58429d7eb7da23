/*
 * A mutable 2D direction or offset with public x and y.
 */
package com.quatevo.leengl.geom;

public class Vector {
	public float x;
	public float y;

	public Vector() {
	}

	public Vector(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
