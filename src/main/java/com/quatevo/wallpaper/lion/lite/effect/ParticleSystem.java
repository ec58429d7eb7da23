/*
 * Runs a fixed number of particle slots, each entering along the top edge of area and drifting
 * diagonally to the bottom. update hands each ParticleTask the frame time and delta, runs them all
 * on executor and waits. It then fills the next empty slot once nextSpawn has passed. Once every
 * slot is filled, a slot is refilled only by its own task, after its particle reaches its target.
 * lock guards now, the time of the latest spawn, which tasks read from pool threads.
 */
package com.quatevo.wallpaper.lion.lite.effect;

import android.os.SystemClock;

import com.quatevo.leengl.display.Screen;
import com.quatevo.leengl.geom.Point;
import com.quatevo.leengl.geom.Rand;
import com.quatevo.leengl.geom.Rect;
import com.quatevo.leengl.math.MathUtil;
import com.quatevo.leengl.wallpaper.SceneBase;
import com.quatevo.leengl.wallpaper.Updatable;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;

public class ParticleSystem implements Updatable {
	private static Hashtable systemsByScene = new Hashtable();
	
	private ExecutorService executor;
	private Hashtable tasks;

	private int count;

	float spread;
	float speed;
	long now;

	private long lastFrame;

	private boolean active;

	private Rect area;

	private Particle[] particles;

	/**
	 * Minimum gap between spawns, in SystemClock.uptimeMillis units.
	 */
	long spawnInterval;

	/**
	 * Time the next empty slot may be filled; 0 once all slots are full, which switches that path
	 * off in update.
	 */
	private long nextSpawn;

	Object lock;

	private void deactivate() {
		if (!active)
			return;
		
		active = false;
		// With the array gone, the next spawn(-1) allocates a fresh one of count empty slots.
		particles = null;
		tasks.clear();
	}
	
	void spawn(int dstIndex) {
		// -1 asks for the first empty slot; a real index replaces the particle already in that
		// slot.
		if (dstIndex == -1) {
			if (particles == null)
				particles = new Particle[count];
			for (int i = 0; i < particles.length; i++) {
				if (particles[i] == null) {
					dstIndex = i;
					break;
				}
			}
			
			if (dstIndex == -1)
				return;
		}

		// up to five tries to find an x position away from the other particles
		boolean free = false;
		int tries = 0;
		float x = Float.NaN;
		while (!free && tries < 5) {
			x = Rand.range(area.left, area.right);
			free = true;
			for (Particle p : particles) {
				if (p == null)
					continue;
				// A pick is rejected when it lies within a tenth of the area's width of another
				// particle's spawn x; after five rejections the last pick is used anyway.
				if (Math.abs(x - p.position.x) <= area.width() / 10) {
					free = false;
					tries++;
					break;
				}
			}
		}

		Particle particle = new Particle(this);
		particle.position = new Point(x, area.top);
		particle.origin = new Point(particle.position);
		// The target lies on the bottom edge, shifted right by 2 * height * scale * aspect, so
		// particles drift diagonally.
		particle.target = new Point(x
				+ (2 * area.height() * Screen.scale() * Screen.aspect()),
				area.bottom);
		particle.direction = MathUtil.normalize(MathUtil.direction(particle.position, particle.target));
		particles[dstIndex] = particle;
		// The new task replaces any old task under the same key, so each slot keeps one task.
		tasks.put(dstIndex, new ParticleTask(this, particle, dstIndex));

		synchronized (lock) {
			now = SystemClock.uptimeMillis();
		}
		// For example, spawnInterval 500 and now 10000 with a slot still empty set nextSpawn to
		// 10500.
		nextSpawn = allSpawned() ? 0 : now + spawnInterval;
	}

	public static void releaseAll(SceneBase scene) {
		// This local table shadows the static field and holds only this scene's systems.
		Hashtable systemsByScene = (Hashtable)ParticleSystem.systemsByScene.get(scene.hashCode());
		if ( systemsByScene == null ) return;
		
		for ( Object o : systemsByScene.values() ) {
			ParticleSystem system = (ParticleSystem)o;
			system.shutdown();
		}
		systemsByScene.clear();
	}

	private void shutdown() {
		deactivate();
		executor.shutdown();
	}
	
	private boolean allSpawned() {
		if (particles == null)
			return false;
		synchronized (particles) {
			for (int i = 0; i < particles.length; i++) {
				if (particles[i] == null)
					return false;
			}
		}
		return true;
	}

	@Override
	public void update(long time, boolean detailChanged) {
		if (!active)
			return;

		// The first frame gets a delta of 0.
		if (lastFrame == 0)
			lastFrame = time;
		long delta = time - lastFrame;

		for (int i = 0; i < particles.length; i++) {
			if (particles[i] != null) {
				ParticleTask task = (ParticleTask)tasks.get(i);
				task.update(time, delta);
			}
		}

		try {
			// Blocks until every particle has moved. On interrupt the thread stays interrupted.
			executor.invokeAll(tasks.values());
		} catch (InterruptedException ignored) {
			Thread.currentThread().interrupt();
		}
		
		if (nextSpawn != 0 && time >= nextSpawn)
			spawn(-1);

		lastFrame = time;
	}
}
