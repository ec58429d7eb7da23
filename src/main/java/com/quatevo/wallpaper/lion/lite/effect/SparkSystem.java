/*
 * Keeps up to count sparks, each flying from a random point of area toward another, with a random
 * scale, color and lifetime. update passes every SparkTask the frame time and delta, runs them on
 * executor and waits, then fills one empty slot whenever nextSpawn has passed. When no slot is
 * empty, full stops that path, and slots are refilled only as their sparks expire. A listener
 * registered for a slot index is told each new scale in that slot.
 */
package com.quatevo.wallpaper.lion.lite.effect;

import android.os.SystemClock;

import com.quatevo.leengl.geom.Point;
import com.quatevo.leengl.geom.Rand;
import com.quatevo.leengl.geom.Rect;
import com.quatevo.leengl.math.MathUtil;
import com.quatevo.leengl.wallpaper.SceneBase;
import com.quatevo.leengl.wallpaper.Updatable;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;

public class SparkSystem implements Updatable {
	private static Hashtable systemsByScene = new Hashtable();
	
	private int count;

	float speed;
	private int lifetime;
	private float minScale;
	private float maxScale;
	private boolean active;
	private Rect area;
	private float[][] colors;
	private Spark[] sparks;
	private ExecutorService executor;
	private Hashtable tasks;
	private long nextSpawn;
	private long lastFrame;
	private boolean full;
	/**
	 * Maps a slot index to a WeakReference of a ValueListener; a listener that has been collected
	 * is skipped.
	 */
	private Hashtable listeners;

	void spawn(int dstIndex) {
		if (dstIndex == -1) {
			if (sparks == null)
				sparks = new Spark[count];
			for (int i = 0; i < sparks.length; i++) {
				if (sparks[i] == null) {
					dstIndex = i;
					break;
				}
			}
		}

		// Reached only when the search found no empty slot.
		if (dstIndex == -1) {
			full = true;
			return;
		}
		
		long time = SystemClock.uptimeMillis();

		Spark spark = new Spark(this);
		sparks[dstIndex] = spark;
		tasks.put(dstIndex, new SparkTask(this, spark, dstIndex));
		spark.start = new Point(Rand.range(area.left, area.right), Rand.range(area.bottom, area.top));
		spark.end = new Point(Rand.range(area.left, area.right), Rand.range(area.bottom, area.top));
		spark.velocity = MathUtil.normalize(MathUtil.direction(spark.start, spark.end));
		spark.position = new Point(spark.start);
		spark.scale = Rand.range(minScale, maxScale);
		WeakReference wr = (WeakReference)listeners.get(dstIndex);
		if ( wr != null ) {
			ValueListener listener = (ValueListener)wr.get();
			if ( listener != null ) listener.onValueChanged(spark.scale);
		}
		spark.startTime = time;
		// For example, lifetime 3000 gives an end 2000 to 4000 ms after spawn, within the bounds
		// Rand.rangeInt applies.
		spark.endTime = time + Rand.rangeInt(lifetime - lifetime / 3, lifetime + lifetime / 3);
		// Length in ms of the fade at each end of the lifetime.
		spark.duration = 300;
		spark.color = colors.length > 1 ? colors[Rand.index(colors.length)] : colors[0];
		// Starts invisible; Spark.move raises alpha during the fade-in.
		spark.alpha = 0;

		// Spawns made by tasks also reset this, so empty slots fill one at a time, 300 to 600 ms
		// apart.
		nextSpawn = time + Rand.rangeInt(300, 600);
	}

	public static void releaseAll(SceneBase scene) {
		Hashtable systemsByScene =(Hashtable) SparkSystem.systemsByScene.get(scene.hashCode());
		if ( systemsByScene == null ) return;
		
		for ( Object o : systemsByScene.values() ) {
			SparkSystem system = (SparkSystem)o;
			system.shutdown();
		}
		
		systemsByScene.clear();
	}

	protected void deactivate() {
		if (!active)
			return;
		
		active = false;
		sparks = null;
		// Clearing full lets update fill slots again after reactivation.
		full = false;
		tasks.clear();
	}

	@Override
	public void update(long time, boolean detailChanged) {
		if (!active)
			return;

		if (lastFrame == 0)
			lastFrame = time;
		// The first frame gets a delta of 0.
		long delta = time - lastFrame;

		for (int i = 0; i < sparks.length; i++) {
			if (sparks[i] != null) {
				SparkTask task = (SparkTask)tasks.get(i);
				task.update(time, delta);
			}
		}

		try {
			executor.invokeAll(tasks.values());
		} catch (InterruptedException ignored) {
			Thread.currentThread().interrupt();
		}

		if (!full && time >= nextSpawn)
			spawn(-1);

		lastFrame = time;
	}

	protected void shutdown() {
		deactivate();
		// Listeners are dropped here, unlike in deactivate.
		listeners.clear();
		executor.shutdown();
	}

}
