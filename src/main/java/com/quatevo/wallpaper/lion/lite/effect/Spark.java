/*
 * A short-lived spark of a SparkSystem that travels along velocity at the owner's speed while
 * alpha fades in and out over duration.
 */
package com.quatevo.wallpaper.lion.lite.effect;

import com.quatevo.leengl.geom.Point;
import com.quatevo.leengl.geom.Vector;
import com.quatevo.leengl.math.MathUtil;

class Spark {
	public Point start;
	public Point position;
	public float scale;
	public Vector velocity;
	public Point end;
	public long startTime;
	public long endTime;
	public long duration;
	public float alpha;
	public float[] color;
	final SparkSystem owner;
	
	Spark(SparkSystem system) {
		this.owner = system;
		alpha = 1.0f;
	}

	// fades in after start and out before end; true once the lifetime is over
	public boolean move(long now, long delta) {
		if (endTime - now <= duration)
			alpha = (float) (endTime - now) / duration;

		// Fade-in is checked second, so it wins when both apply; duration 300, startTime 1000 and
		// endTime 3000 give alpha 0.5 at 1150 and again at 2850.
		if (now - startTime <= duration)
			alpha = Math.min((float) (now - startTime) / duration, 1.0f);

		// Once its lifetime ends the spark stops moving, and true asks the owner to respawn its
		// slot.
		if (now >= endTime)
			return true;

		position = MathUtil.translate(position, velocity, owner.speed * delta);

		return false;
	}
}
