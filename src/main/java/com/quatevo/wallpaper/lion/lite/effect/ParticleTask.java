/*
 * Moves one particle per frame on a pool thread. When the particle reaches its target and at least
 * spawnInterval has passed since the owner's latest spawn, the task has the owner respawn its
 * slot; otherwise the particle keeps moving. update must run before each call to set the frame
 * time and delta.
 */
package com.quatevo.wallpaper.lion.lite.effect;

import java.util.concurrent.Callable;

class ParticleTask implements Callable {
	private final Particle particle;
	private final int index;
	final ParticleSystem owner;
	private long now;
	private long delta;

	public ParticleTask(ParticleSystem system, Particle particle, int index) {
		this.owner = system;
		this.particle = particle;
		this.index = index;
	}

	public Integer run() {
		if (particle.move(delta)) {
			boolean spawn = false;

			synchronized (owner.lock) {
				spawn = (now - owner.now) >= owner.spawnInterval;
			}
			
			if ( spawn ) owner.spawn(index);
		}
		// particle is final, so after a respawn this still rotates the replaced particle; the new
		// one has its own task.
		particle.rotate(delta);

		return 0;
	}
	

	public void update(long now, long delta) {
		this.now = now;
		this.delta = delta;
	}

	@Override
	public Object call() {
		return run();
	}
}
