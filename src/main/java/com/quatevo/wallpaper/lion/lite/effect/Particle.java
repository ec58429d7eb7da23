/*
 * One particle of a ParticleSystem: move slides origin along direction at the owner's speed until
 * it reaches target, while position keeps the spawn point. rotate spins angle at a rate built from
 * the owner's spread plus a random per-particle offset.
 */
package com.quatevo.wallpaper.lion.lite.effect;

import com.quatevo.leengl.display.Screen;
import com.quatevo.leengl.geom.Point;
import com.quatevo.leengl.geom.Rand;
import com.quatevo.leengl.geom.Vector;

class Particle {
	public Point position;
	public Point target;
	public Point origin;
	public Vector direction;
	final ParticleSystem owner;
	private float spinRate;
	public float angle;
	
	Particle(ParticleSystem system) {
		this.owner = system;
		spinRate = Rand.range(-owner.spread / 3, owner.spread / 3);
		angle = 0.0f;
	}

	public boolean move(long delta) {
		origin.x = origin.x + owner.speed * delta * direction.x;
		origin.y = origin.y + owner.speed * delta * direction.y;

		// Arrival is decided by Point.reached, given the travel direction.
		return origin.reached(target, direction);
	}
	
	public void rotate(long delta) {
		// Adds at least 0.08 per call; spread 0.01, spinRate 0.002, delta 16 and scale 1 give
		// 0.012 * 16 * 1.5 = 0.288.
		angle += Math.max((owner.spread + spinRate) * delta * Screen.scale() * 1.5f, 0.08f);
		if ( angle >= 360.0f ) angle = 0.0f;
		if ( angle < 0.0f ) angle = 360.0f;
	}
}
