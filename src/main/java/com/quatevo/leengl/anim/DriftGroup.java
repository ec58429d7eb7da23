/*
 * Keeps named groups of points that sweep back and forth along x between their own bounds while y
 * stays where it started, with groups registered per scene. create builds a group and files it
 * under the scene's hashCode and the name. update and getPosition look the group up by the same
 * pair: update advances it by the FrameClock time since its last step, and getPosition hands out a
 * copy of a position. A missing group makes update do nothing and getPosition return the origin,
 * and releaseAll drops every group of a scene at once.
 */
package com.quatevo.leengl.anim;

import com.quatevo.leengl.geom.Point;
import com.quatevo.leengl.geom.Rand;
import com.quatevo.leengl.wallpaper.SceneBase;

import java.util.Hashtable;

/**
 * Points drifting back and forth along x, each within its own range, registered per scene and
 * name. Movement is measured against FrameClock.
 */
public class DriftGroup {
	/**
	 * Maps scene hashCode to name to group; create holds this table's lock so a scene's inner
	 * table is made only once.
	 */
	private static final Hashtable<Integer, Hashtable<String, DriftGroup>> groupsByScene = new Hashtable<>();

	private final Point[] positions;
	private final float[] mins;
	private final float[] maxes;
	private final float[] directions;
	private final float speed;
	/**
	 * FrameClock time of the last step, or of construction, so the first step moves by the time
	 * since the group was made.
	 */
	private long lastUpdate;

	private DriftGroup(int count, float width, float left, float bottom, float top, float speed) {
		this.speed = speed;
		positions = new Point[count];
		mins = new float[count];
		maxes = new float[count];
		directions = new float[count];
		for (int i = 0; i < count; i++) {
			positions[i] = new Point(Rand.range(left, left + width), Rand.range(bottom, top));
			mins[i] = left;
			maxes[i] = left + width;
			// Each drifter starts heading left or right at random, with even odds.
			directions[i] = Rand.index(2) == 0 ? -1 : 1;
		}
		lastUpdate = FrameClock.now();
	}

	/**
	 * Replaces any group of the same name in this scene.
	 */
	public static DriftGroup create(String name, SceneBase scene, int count, float width,
			float left, float bottom, float top, float speed) {
		DriftGroup group = new DriftGroup(count, width, left, bottom, top, speed);
		synchronized (groupsByScene) {
			Hashtable<String, DriftGroup> groups = groupsByScene.get(scene.hashCode());
			if (groups == null) {
				groups = new Hashtable<>();
				groupsByScene.put(scene.hashCode(), groups);
			}
			groups.put(name, group);
		}
		return group;
	}

	/**
	 * Drifter i then moves back and forth within [min, max], from a random x there.
	 */
	public synchronized void setRange(int i, float min, float max) {
		mins[i] = min;
		maxes[i] = max;
		// Only x is redrawn; y keeps the height chosen in the constructor.
		positions[i].x = Rand.range(min, max);
	}

	public static void update(String name, SceneBase scene) {
		DriftGroup group = find(name, scene);
		if (group != null) {
			group.step(FrameClock.now());
		}
	}

	public static Point getPosition(String name, SceneBase scene, int i) {
		DriftGroup group = find(name, scene);
		if (group == null) {
			return Point.zero();
		}
		return group.position(i);
	}

	public static void releaseAll(SceneBase scene) {
		// Dropping the inner table discards every group of this scene, so later lookups find
		// nothing until create runs again.
		groupsByScene.remove(scene.hashCode());
	}

	private static DriftGroup find(String name, SceneBase scene) {
		Hashtable<String, DriftGroup> groups = groupsByScene.get(scene.hashCode());
		if (groups == null) {
			return null;
		}
		return groups.get(name);
	}

	private synchronized Point position(int i) {
		return new Point(positions[i]);
	}

	private synchronized void step(long now) {
		// Worked: speed 0.01 with 16 ms since the last step moves a drifter 0.16 units; if
		// FrameClock has not ticked since, delta is 0 and nothing moves.
		long delta = now - lastUpdate;
		lastUpdate = now;
		for (int i = 0; i < positions.length; i++) {
			positions[i].x += directions[i] * speed * delta;
			// An overshoot is clamped back to the bound and the direction flipped; e.g. max 2 and
			// x 1.9 plus 0.16 ends at 2, heading left.
			if (positions[i].x >= maxes[i]) {
				positions[i].x = maxes[i];
				directions[i] = -1;
			}
			if (positions[i].x <= mins[i]) {
				positions[i].x = mins[i];
				directions[i] = 1;
			}
		}
	}
}
