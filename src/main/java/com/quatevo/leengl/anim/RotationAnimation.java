package com.quatevo.leengl.anim;

import com.quatevo.leengl.geom.Point;

/**
 * An angle in degrees turning toward a target at speed degrees per millisecond, from startTime on.
 */
public class RotationAnimation {
	public float value;
	public String tag;
	public long startTime;
	public Point pivot = Point.zero();

	private final float speed;
	private float target;

	public RotationAnimation(float from, float speed) {
		this.speed = speed;
		value = from;
		target = from;
	}

	public void setFrom(float from) {
		value = from;
	}

	public void setTo(float to) {
		target = to;
	}

	/**
	 * Returns true once value has reached the target; false, with nothing changed, before
	 * startTime.
	 */
	public boolean update(long now, long lastFrame) {
		if (now < startTime) {
			return false;
		}
		float step = speed * Math.max(0, now - lastFrame);
		if (value < target) {
			value = Math.min(target, value + step);
		} else if (value > target) {
			value = Math.max(target, value - step);
		}
		return value == target;
	}
}
