package com.quatevo.leengl.anim;

/**
 * A scale factor moving from 1 toward a target at speed per millisecond. With reverse it heads back
 * to 1 on arrival, and repeats that out-and-back cycle repeatCount more times (-1: forever).
 */
public class ScaleAnimation {
	public float value = 1.0f;

	private final float speed;
	private float target = 1.0f;
	private float goal = 1.0f;
	private boolean reverse;
	private boolean returning;
	private int repeatCount;

	public ScaleAnimation(float speed) {
		this.speed = speed;
	}

	public void setTo(float to) {
		target = to;
		goal = to;
		returning = false;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	/**
	 * Returns true when the animation has come to rest.
	 */
	public boolean update(long now, long lastFrame) {
		float step = speed * Math.max(0, now - lastFrame);
		if (value < goal) {
			value = Math.min(goal, value + step);
		} else if (value > goal) {
			value = Math.max(goal, value - step);
		}
		if (value != goal) {
			return false;
		}
		if (!returning) {
			if (reverse && target != 1.0f) {
				returning = true;
				goal = 1.0f;
				return false;
			}
			return true;
		}
		if (repeatCount != 0) {
			if (repeatCount > 0) {
				repeatCount--;
			}
			returning = false;
			goal = target;
			return false;
		}
		return true;
	}
}
