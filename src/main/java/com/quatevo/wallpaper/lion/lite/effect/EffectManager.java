/*
 * Keeps a registry of effect managers, keyed first by the scene's hashCode and then by a wallpaper
 * string, and drives each manager's BezierTask points. create builds a manager with size tasks
 * numbered from 0. Each update call stamps one shared time on every task, runs them all on the
 * manager's cached thread pool and waits until all finish. pause and resume switch whether update
 * moves anything, and getPoint reads a task's live current point. dispose and disposeAll shut
 * managers down and drop them from the registry.
 */
package com.quatevo.wallpaper.lion.lite.effect;

import android.os.SystemClock;

import com.quatevo.leengl.geom.Point;
import com.quatevo.leengl.geom.Rand;
import com.quatevo.leengl.geom.Rect;
import com.quatevo.leengl.wallpaper.SceneBase;

import java.util.Collection;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EffectManager {
	/**
	 * Maps a scene hashCode to a Hashtable from wallpaper string to EffectManager; scenes with
	 * equal hash codes share one inner table.
	 */
	private static Hashtable managersByScene = new Hashtable();
	
	private ExecutorService executor = Executors.newCachedThreadPool();
	private Hashtable tasks;
	private boolean running = true; 
	float speed;
	Rect bounds;

	public static Point getPoint(String wallpaper, SceneBase scene, int id) {
		EffectManager manager = find(wallpaper, scene);
		// An unknown scene or wallpaper yields Point.zero() rather than null.
		if ( manager == null ) return Point.zero();
		// The Point returned is the task's own current object, so later steps keep changing it.
		return manager.getPosition(id);
	}
	
	public static EffectManager create(String wallpaper, SceneBase scene, Rect bounds, int size, float speed) {
		// The inner table is created on first use for each scene; a second create with the same
		// wallpaper replaces the stored manager.
		if ( !managersByScene.containsKey(scene.hashCode()) ) managersByScene.put(scene.hashCode(), new Hashtable());
		EffectManager manager = new EffectManager();
		manager.init(bounds, size, speed);
		((Hashtable)managersByScene.get(scene.hashCode())).put(wallpaper, manager);
		return manager;
	}
	
	private void initTask(int i) {
		// Without bounds no task is stored for this id.
		if ( bounds == null ) return;
		BezierTask task = new BezierTask(this);
		tasks.put(i, task);
		task.start = new Point(Rand.range(bounds.left, bounds.right), Rand.range(bounds.bottom, bounds.top));
		task.control = new Point(Rand.range(bounds.left, bounds.right), Rand.range(bounds.bottom, bounds.top));
		task.end = new Point(Rand.range(bounds.left, bounds.right), Rand.range(bounds.bottom, bounds.top));
		// Segment timing starts at creation, so the first update may already land partway along
		// the first curve.
		task.tick(SystemClock.uptimeMillis());
	}

	private void init(Rect bounds, int size, float speed) {
		tasks = new Hashtable(size);
		// bounds must be set before the loop because initTask reads it.
		this.bounds = bounds;
		this.speed = speed;
		for ( int i = 0; i < size; i++ ) {
			initTask(i);
		}
	}
	
	public static void disposeAll(SceneBase scene) {
		Hashtable pathsByScene = (Hashtable)managersByScene.get(scene.hashCode());
		if ( pathsByScene == null ) return;
		for ( Object o : pathsByScene.values() ) {
			EffectManager manager = (EffectManager)o;
			manager.shutdown();
		}
		// The scene's inner table stays registered but empty, so find then returns null for every
		// wallpaper.
		pathsByScene.clear();
	}
	
	public static void dispose(String wallpaper, SceneBase scene) {
		Hashtable pathsByScene = (Hashtable)managersByScene.get(scene.hashCode());
		if ( pathsByScene == null ) return;
		EffectManager manager = (EffectManager)pathsByScene.get(wallpaper);
		if ( manager != null ) {
			manager.shutdown();
			pathsByScene.remove(wallpaper);
		}
	}
	
	/**
	 * An id with no stored task makes the table return null, and the dereference throws
	 * NullPointerException.
	 */
	private Point getPosition(int id) {
		BezierTask task = (BezierTask)tasks.get(id);
		return task.current;
	}
	
	public static void resume(String wallpaper, SceneBase scene) {
		EffectManager manager = find(wallpaper, scene);
		if ( manager != null ) manager.enable();
	}
	
	private void step() {
		// A paused manager neither stamps times nor runs tasks.
		if ( !running ) return;
		long time = SystemClock.uptimeMillis();
		Collection currentTasks = tasks.values();
		for ( Object o : currentTasks ) {
			BezierTask task = (BezierTask)o;
			// Every task receives the same time before any of them runs, so all points are sampled
			// at one instant.
			task.setStepTime(time);
		}
		try {
			// Blocks until every task has run one step. On interrupt the frame simply ends, and the
			// thread stays interrupted.
			executor.invokeAll(currentTasks);
		} catch ( InterruptedException ex ) {
			Thread.currentThread().interrupt();
		}
	}
	
	public static void pause(String wallpaper, SceneBase scene) {
		EffectManager manager = find(wallpaper, scene);
		if ( manager != null ) manager.disable();
	}
	
	public static EffectManager find(String wallpaper, SceneBase scene) {
		Hashtable pathsByScene = (Hashtable)managersByScene.get(scene.hashCode());
		if ( pathsByScene == null ) return null;
		return (EffectManager)pathsByScene.get(wallpaper);
	}
	
	private void enable() {
		running = true;
	}
	
	private void disable() {
		running = false;
	}
	
	public static void update(String wallpaper, SceneBase scene) {
		EffectManager manager = find(wallpaper, scene);
		if ( manager != null ) manager.step();
	}
	
	/**
	 * Nulls executor and tasks, so step and getTaskCount must not run afterwards. dispose and
	 * disposeAll also remove the manager, so update and getPoint no longer find it.
	 */
	private void shutdown() {
		executor.shutdown();
		executor = null;
		tasks.clear();
		tasks = null;
	}
	
	public int getTaskCount() {
		return tasks.size();
	}
	
	public boolean isRunning() {
		return running;
	}
	
}
