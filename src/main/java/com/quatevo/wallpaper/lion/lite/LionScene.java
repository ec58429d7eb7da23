/*
 * Builds and runs a layered, animated wallpaper scene. create sets the hue key colours, then adds
 * the base, cloud, sky, middle and foreground layers, and then the lion and its paws.
 * applyPreferences reads SharedPreferences and adds or removes the foreground grass and
 * butterflies, reloading layer assets only when a setting has changed or a forced update asks for
 * it. Each render calls update, which advances the clock, drift groups, butterfly effects and hue
 * cycle, then runs one UpdateTask per object on the executor and waits for all of them before
 * drawing the visible objects in list order. The list of objects, the name cache and the task list
 * are kept in step by addObject and removeObject. create must run before applyPreferences, because
 * applyLayers dereferences the named layers without checking for null.
 */
package com.quatevo.wallpaper.lion.lite;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.os.SystemClock;

import com.quatevo.leengl.anim.DriftGroup;
import com.quatevo.leengl.anim.FrameClock;
import com.quatevo.leengl.anim.task.UpdateTask;
import com.quatevo.leengl.anim.task.UpdateTaskList;
import com.quatevo.leengl.geom.Point;
import com.quatevo.leengl.geom.Rand;
import com.quatevo.leengl.geom.Rect;
import com.quatevo.leengl.shader.ShaderLoader;
import com.quatevo.leengl.wallpaper.SceneBase;
import com.quatevo.leengl.wallpaper.SceneObject;
import com.quatevo.leengl.wallpaper.SceneObjectList;
import com.quatevo.leengl.wallpaper.SceneView;
import com.quatevo.wallpaper.lion.lite.effect.EffectManager;
import com.quatevo.wallpaper.lion.lite.effect.ParticleSystem;
import com.quatevo.wallpaper.lion.lite.effect.SparkSystem;
import com.quatevo.wallpaper.lion.lite.effect.color.ColorKey;
import com.quatevo.wallpaper.lion.lite.effect.color.HueCycle;
import com.quatevo.wallpaper.lion.lite.scene.BaseLayer;
import com.quatevo.wallpaper.lion.lite.scene.ButterflyGroup;
import com.quatevo.wallpaper.lion.lite.scene.GrassForeground;
import com.quatevo.wallpaper.lion.lite.scene.LargeClouds;
import com.quatevo.wallpaper.lion.lite.scene.LionCallback;
import com.quatevo.wallpaper.lion.lite.scene.LionCharacter;
import com.quatevo.wallpaper.lion.lite.scene.MiddleLayer;
import com.quatevo.wallpaper.lion.lite.scene.MovingGrass;
import com.quatevo.wallpaper.lion.lite.scene.SkyLayer;
import com.quatevo.wallpaper.lion.lite.scene.SmallClouds;
import com.quatevo.wallpaper.lion.lite.scene.StillGrass;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LionScene extends SceneBase {
	/**
	 * These are indexes into shaderPrograms; slot 2 has no constant, and the getters never fill
	 * slots 6 and 7.
	 */
	private static final int PROGRAM_SINGLE_TEX = 0;
	private static final int PROGRAM_MULTI_TEX = 1;
	private static final int PROGRAM_HUE_COLOR = 3;
	private static final int PROGRAM_HUE_COLOR_OPACITY = 4;
	private static final int PROGRAM_TWO_TEX_BLEND = 5;
	/**
	 * A value of -1 marks a program that has not been loaded yet; each getter fills its slot the
	 * first time it is called, and destroy(true) resets the slot to -1.
	 */
	private int[] shaderPrograms = new int[]{
			-1, // single tex
			-1, // multi tex
			-1, // unused
			-1, // hue color
			-1, // hue color + opacity
			-1, // two tex blend
			-1, // unused
			-1  // unused
	};
	/**
	 * Chooses between the wide and the narrow geometry, cloud ranges and look rectangles
	 * everywhere below.
	 */
	private boolean wide;
	/**
	 * These stay null until onMatricesChanged runs, and they are handed to objects that are added
	 * after that call.
	 */
	private float[] viewMatrix;
	private float[] projectionMatrix;
	private SceneObjectList sceneObjects = new SceneObjectList();
	/**
	 * This is a lazy cache of findObject results, emptied by removeObject and destroy; only
	 * non-null lookups are stored.
	 */
	private Hashtable objectsByName = new Hashtable();
	/**
	 * Holds one UpdateTask per object, added by addObject and removed by removeObject, so the
	 * tasks match sceneObjects.
	 */
	private UpdateTaskList updateTasks = new UpdateTaskList();
	/**
	 * After destroy(true) sets this to null, create builds a new pool.
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();
	private LionCharacter lion;
	private LionCallback paws;
	/**
	 * getScene returns null before the first create or once the view has been collected, and
	 * several callers check for that.
	 */
	private WeakReference sceneRef;
	/**
	 * Because this starts at 0, the first update reseeds as soon as uptime reaches 10000 ms.
	 */
	private long lastCleanupMillis = 0;

	private String timeOfDay = "day";
	/**
	 * Null means the season layers have never been loaded, which forces applyLayers to load them.
	 */
	private String appliedSeason = null;
	private String season = "field";
	// Foreground leaves
	private boolean foregroundLeaves = true;
	// Butterflies
	private boolean butterfliesEnabled = true;
	/**
	 * This stays -1 until applyButterflies first gets past its early return, so the first call
	 * always builds the butterflies.
	 */
	private int appliedButterflyCount = -1;
	private int butterflyCount = 5;
	/**
	 * Set when new butterfly objects have been added and cleared by applyLayers once each has been
	 * given its asset number.
	 */
	private boolean butterfliesPending = false;
	// Eyes
	private String appliedEyeColor = null;
	private String eyeColor = "iris_amber";

	/**
	 * Returns null when no scene has been attached or the weak reference has been cleared.
	 */
	private SceneView getScene() {
		if (sceneRef == null) return null;
		return (SceneView) sceneRef.get();
	}

	/**
	 * Looks the object up through the name cache and delegates to removeObject, which also drops
	 * the cache entry; returns false when nothing has that name.
	 */
	protected boolean removeNamedObject(String name) {
		SceneObject obj = findObject(name);
		if (obj == null) return false;
		return removeObject(obj);
	}

	@Override
	protected int getSingleTexProgram(Context context) {
		// The program is loaded once and its id is reused until destroy(true) deletes it and
		// resets the slot.
		if (shaderPrograms[PROGRAM_SINGLE_TEX] == -1) {
			shaderPrograms[PROGRAM_SINGLE_TEX] = ShaderLoader.loadProgram(
					context, R.raw.single_tex_vs, R.raw.single_tex_fs);
		}
		return shaderPrograms[PROGRAM_SINGLE_TEX];
	}

	@Override
	protected int getMultiTexProgram(Context context) {
		if (shaderPrograms[PROGRAM_MULTI_TEX] == -1) {
			shaderPrograms[PROGRAM_MULTI_TEX] = ShaderLoader.loadProgram(
					context, R.raw.multi_tex_vs, R.raw.multi_tex_fs);
		}
		return shaderPrograms[PROGRAM_MULTI_TEX];
	}

	/**
	 * Reuses the multi-tex vertex shader with a different fragment shader, and links the pair into
	 * its own slot.
	 */
	protected int getTwoTexBlendProgram(Context context) {
		if (shaderPrograms[PROGRAM_TWO_TEX_BLEND] == -1) {
			shaderPrograms[PROGRAM_TWO_TEX_BLEND] = ShaderLoader.loadProgram(
					context, R.raw.multi_tex_vs, R.raw.two_tex_blend_fs);
		}
		return shaderPrograms[PROGRAM_TWO_TEX_BLEND];
	}

	protected int getHueColorProgram(Context context) {
		if (shaderPrograms[PROGRAM_HUE_COLOR] == -1) {
			shaderPrograms[PROGRAM_HUE_COLOR] = ShaderLoader.loadProgram(
					context, R.raw.multi_tex_vs, R.raw.multi_tex_hue_color_fs);
		}
		return shaderPrograms[PROGRAM_HUE_COLOR];
	}

	protected int getHueOpacityProgram(Context context) {
		if (shaderPrograms[PROGRAM_HUE_COLOR_OPACITY] == -1) {
			shaderPrograms[PROGRAM_HUE_COLOR_OPACITY] = ShaderLoader.loadProgram(
					context, R.raw.multi_tex_vs, R.raw.multi_tex_hue_color_opacity_fs);
		}
		return shaderPrograms[PROGRAM_HUE_COLOR_OPACITY];
	}

	@Override
	protected SceneObject findObject(String name) {
		// On a cache miss the list is searched by name; a hit is cached, but a name that is absent
		// is searched again on every call.
		if (!objectsByName.containsKey(name)) {
			SceneObject obj = sceneObjects.findByName(name);
			if (obj != null) objectsByName.put(name, obj);
			return obj;
		}
		return (SceneObject) objectsByName.get(name);
	}

	@Override
	protected void addObject(SceneObject object) {
		// The object is not cached by name here; findObject fills the cache the first time it is
		// looked up.
		sceneObjects.add(object);
		updateTasks.add(new UpdateTask(object));
	}

	@Override
	protected void applyPreferences(SharedPreferences prefs, boolean forceUpdate) {
		SceneView scene = getScene();
		if (scene == null) return;

		resetTimeOfDay(prefs);

		applySettings(prefs);
		applyForegroundLeaves(prefs, forceUpdate);
		applyButterflies(prefs, forceUpdate);
		refreshObjects();
		applyLayers(prefs, false, forceUpdate);
	}

	private void applySettings(SharedPreferences prefs) {
		// season is set to "field" on every call.
		season = "field";
		butterflyCount = prefs.getInt("butterflies_count", 5);
		eyeColor = prefs.getString("eye_color", "iris_blue");
		// Sound and sleep settings reach the lion only after create has built it.
		if (lion != null) {
			lion.setSoundEnabled(prefs.getBoolean("sound", true));
			// Apply sleep behavior to the state machine
			String sleepMode = prefs.getString("sleep_mode", "often");
			boolean allNight = prefs.getBoolean("all_night", false);
			lion.getStateMachine().configure(false, allNight, sleepMode, false, false);
		}
	}

	private void applyForegroundLeaves(SharedPreferences prefs, boolean forceUpdate) {
		boolean newValue = prefs.getBoolean("foreground_leaves", true);
		// On the first call appliedSeason is still null, so the grass is always built then; later
		// calls return early unless forced, unless the flag changed, or unless the season differs
		// from the one last applied.
		if (!forceUpdate && foregroundLeaves == newValue && appliedSeason != null && appliedSeason.equals(season)) return;
		// Removal depends on the old flag, which is read before newValue replaces it.
		if (foregroundLeaves) {
			// remove only if currently visible
			removeNamedObject("ForegroundLeaves1");
			removeNamedObject("ForegroundLeaves2");
		}
		foregroundLeaves = newValue;
		if (!foregroundLeaves) return;
		// Create only if field is active
		SceneObject grass1 = null, grass2 = null;
		// Grass objects are created only for the "field" season; for any other season the flag is
		// stored but nothing is added.
		if (season.equals("field")) {
			grass1 = new StillGrass(getScene(), getHueColorProgram(getScene().getContext()), wide);
			grass2 = new MovingGrass(getScene(), getHueColorProgram(getScene().getContext()), wide);
		}
		if (grass1 != null) {
			// New objects need the stored matrices, because onMatricesChanged only updated the
			// objects that existed when it ran.
			grass1.setMatrices(viewMatrix, projectionMatrix);
			addObject(grass1);
		}
		if (grass2 != null) {
			grass2.setMatrices(viewMatrix, projectionMatrix);
			addObject(grass2);
		}
	}

	private void resetTimeOfDay(SharedPreferences prefs) {
		SceneView scene = getScene();
		if (scene == null) return;
		// Time of day is fixed to "day" whenever a scene is attached.
		timeOfDay = "day";
	}

	@Override
	protected void applyLayers(SharedPreferences prefs, boolean pauseAnimation, boolean forceUpdate) {
		// While the hue cycle is active the sky reloads on every preference apply; otherwise it
		// reloads only on a forced update.
		if (forceUpdate || HueCycle.isActive()) {
			findObject("Sky").loadAssets(timeOfDay, true);
		}

		// The sun's assets reload on every call, whatever the flags.
		findObject("Sun").loadAssets(null, false);

		// appliedSeason is recorded before loading, so the same season is not loaded again on the
		// next call.
		if (forceUpdate || appliedSeason == null || !appliedSeason.equals(season)) {
			appliedSeason = season;
			findObject("MiddleBackground").loadAssets(appliedSeason, false);
			findObject("Foreground").loadAssets(appliedSeason, false);
		}

		if (butterfliesPending) {
			// Number the butterflies 1..8 cyclically, counting up or down at random
			int roll = Rand.rangeInt(1, 100);
			int first, last, step;
			if (roll > 50) {
				first = 8; last = 1; step = -1;
			} else {
				first = 1; last = 8; step = 1;
			}
			int n = first;
			Iterator it = getObjectsNamed("Butterfly").iterator();
			while (it.hasNext()) {
				SceneObject o = (SceneObject) it.next();
				// Descending with three butterflies gives assets 8, 7 and 6. After 1 the counter
				// drops to 0, which is below last, so it wraps back to 8. Ascending wraps from 9
				// back to 1.
				if (roll > 50) {
					if (n < last) n = first;
				} else {
					if (n > last) n = first;
				}
				o.loadAssets("" + n, false);
				n += step;
			}
			// Cleared so the numbering happens only once for each rebuild done by
			// applyButterflies.
			butterfliesPending = false;
		}

		if (forceUpdate || appliedEyeColor == null || !appliedEyeColor.equals(eyeColor)) {
			appliedEyeColor = eyeColor;
			findObject("Lion").loadAssets(appliedEyeColor, false);
		}
		// Paws assets reload only on a forced update.
		if (forceUpdate) findObject("Paws").loadAssets("", false);

		// Re-evaluated after every apply, because applyButterflies may have changed
		// butterfliesEnabled.
		updateButterflyVisibility();
	}

	public void setLookTarget(Point target) {
		// Does nothing until create has built the lion.
		if (lion != null) lion.lookAt(target);
	}

	@Override
	protected void destroy(boolean renderOnly) {
		// Releases every object, empties the list, the name cache and the task list, and frees the
		// drift, effect, spark and particle registries kept for this scene.
		if (!isCreated()) return;
		updateTasks.clear();
		Iterator it = sceneObjects.iterator();
		while (it.hasNext()) {
			SceneObject obj = (SceneObject) it.next();
			if (obj != null) obj.release();
		}
		sceneObjects.clear();
		objectsByName.clear();
		DriftGroup.releaseAll(this);
		EffectManager.disposeAll(this);
		SparkSystem.releaseAll(this);
		ParticleSystem.releaseAll(this);

		// The executor and shader slots are kept unless renderOnly is set. After the reset, each
		// getter loads its program again, and create starts a new executor.
		if (renderOnly) {
			if (executor != null) {
				// shutdown accepts no new tasks but lets running ones finish; create makes a new
				// pool when the scene is built again.
				executor.shutdown();
				executor = null;
			}
			// Only slots 0..5 are ever filled
			for (int i = 0; i < 6; i++) {
				// Deletes each loaded GL program before its slot is marked free, so the next
				// getter call links it again.
				if (shaderPrograms[i] != -1) GLES20.glDeleteProgram(shaderPrograms[i]);
				shaderPrograms[i] = -1;
			}
		}
	}

	@Override
	protected void create(SceneView scene, boolean isWide) {
		// sceneRef must be set before the layers are built, because every add method reads the
		// scene through getScene.
		wide = isWide;
		if (executor == null) executor = Executors.newCachedThreadPool();
		if (sceneRef != null) sceneRef.clear();
		sceneRef = new WeakReference(scene);

		// Colours are RGB triples with each component from 0 to 1.
		HueCycle.setKeyColor(ColorKey.NIGHT_SKY, new float[]{0.125f, 0.235f, 0.369f});
		HueCycle.setKeyColor(ColorKey.SUN_LIGHT, new float[]{0.92f, 0.91f, 0.48f});
		HueCycle.setKeyColor(ColorKey.SUN_GLOW, new float[]{0.92f, 0.91f, 0.48f});
		HueCycle.setKeyColor(ColorKey.CLOUD_LIGHT, new float[]{1.0f, 1.0f, 1.0f});
		HueCycle.setKeyColor(ColorKey.CLOUD_GLOW, new float[]{1.0f, 1.0f, 1.0f});
		HueCycle.setKeyColor(ColorKey.SUNSET_LIGHT, new float[]{0.99f, 0.7f, 0.17f});
		HueCycle.setKeyColor(ColorKey.SUNSET_GLOW, new float[]{0.99f, 0.7f, 0.17f});
		HueCycle.setKeyColor(ColorKey.NIGHT_LIGHT, new float[]{0.125f, 0.235f, 0.369f});

		HueCycle.setKeyEnabled(ColorKey.CLOUD_LIGHT, true);
		HueCycle.advance(0);

		FrameClock.tick();
		addBaseLayers();
		addMiddleLayer();
		addForegroundLayer();
		createLion();
	}

	private void addBaseLayers() {
		// Objects are drawn in the order they are added, until refreshObjects sorts the list: base
		// layer, clouds, sky, middle, foreground and then the lion.
		addObject(new BaseLayer(getScene(), getSingleTexProgram(getScene().getContext()), getTwoTexBlendProgram(getScene().getContext()), wide));
		addLargeClouds(getScene(), wide);
		addSmallClouds(getScene(), wide);
		addSkyLayer();
	}

	private void addSkyLayer() {
		addObject(new SkyLayer(getScene(), getMultiTexProgram(getScene().getContext()), wide));
	}

	private void addMiddleLayer() {
		addObject(new MiddleLayer(getScene(), getHueColorProgram(getScene().getContext()), wide));
	}

	private void addForegroundLayer() {
		addObject(new GrassForeground(getScene(), getHueColorProgram(getScene().getContext()), wide));
	}

	private void addLargeClouds(SceneView scene, boolean isWide) {
		DriftGroup clouds;
		if (isWide) {
			clouds = DriftGroup.create("large_clouds", this, 3, 280.0f, -140.0f, 0.0f, 20.0f, 0.002f);
			// Wide layout: with a range of 280 split in two, the step is 140, so slot 0 spans -140
			// to 140 and slot 1 spans -140 to 280.
			positionClouds(clouds, 2, 280.0f, -140.0f);
		} else {
			clouds = DriftGroup.create("large_clouds", this, 3, 140.0f, -70.0f, 0.0f, 20.0f, 0.001f);
			positionClouds(clouds, 2, 140.0f, -70.0f);
		}
		for (int i = 0; i < 2; i++) {
			// Cloud objects take 1-based indexes and find their drift group through the name
			// "large_clouds".
			addObject(new LargeClouds(scene, this, getHueColorProgram(scene.getContext()), isWide, i + 1, "large_clouds"));
		}
	}

	private void addSmallClouds(SceneView scene, boolean isWide) {
		DriftGroup clouds;
		if (isWide) {
			clouds = DriftGroup.create("small_clouds", this, 3, 240.0f, -120.0f, 20.0f, 50.0f, 0.007f);
			positionClouds(clouds, 3, 230.0f, -115.0f);
		} else {
			clouds = DriftGroup.create("small_clouds", this, 3, 130.0f, -65.0f, 20.0f, 40.0f, 0.004f);
			positionClouds(clouds, 3, 130.0f, -65.0f);
		}
		for (int i = 0; i < 3; i++) {
			addObject(new SmallClouds(scene, this, getHueOpacityProgram(scene.getContext()), isWide, i + 1, "small_clouds"));
		}
	}

	/**
	 * Slot i runs from offset up to (i + 1) * range / count. For the wide small clouds, 230 / 3 is
	 * about 76.67, so the slots end near 76.67, 153.33 and 230. A count of zero returns before any
	 * division.
	 */
	private void positionClouds(DriftGroup clouds, int count, float range, float offset) {
		if (count == 0) return;
		float step = range / count;
		for (int i = 0; i < count; i++) {
			clouds.setRange(i, offset, (i + 1) * step);
		}
	}

	private void createLion() {
		Rect virtualRect;
		if (wide) {
			// The wide look area spans -10.5 to 10.5 horizontally, against -6.5 to 6.5 for the
			// narrow one; the vertical values differ only at -2.2 versus -2.4.
			virtualRect = new Rect(-10.5f, 3.5f, 10.5f, -2.2f);
		} else {
			virtualRect = new Rect(-6.5f, 3.5f, 6.5f, -2.4f);
		}
		lion = new LionCharacter(getScene(), this, getHueColorProgram(getScene().getContext()), wide);
		// The paws wrap the lion and become its callback; both objects are added, so each gets an
		// update task and is drawn, the paws after the lion.
		paws = new LionCallback(lion, getScene(), getHueColorProgram(getScene().getContext()), wide);
		lion.setLookArea(virtualRect, 0.02f);
		lion.setCallback(paws);
		addObject(lion);
		addObject(paws);
	}

	@Override
	protected void update() {
		FrameClock.tick();
		DriftGroup.update("large_clouds", this);
		DriftGroup.update("small_clouds", this);
		EffectManager.update("butterflies_far", this);
		EffectManager.update("butterflies_near", this);
		long now = SystemClock.uptimeMillis();
		// Rand is reseeded at most once every 10 seconds of uptime.
		if (now - lastCleanupMillis >= 10000) {
			Rand.reseed();
			lastCleanupMillis = now;
		}
		// lion is used without a null check here, so update depends on create having run.
		if (HueCycle.isActive()) lion.triggerAction();
		// The same colorsChanged flag and timestamp go to every task before they run, so all
		// objects see one consistent frame.
		boolean colorsChanged = HueCycle.advance(0);
		if (colorsChanged) updateButterflyVisibility();
		Iterator it = updateTasks.iterator();
		while (it.hasNext()) {
			UpdateTask t = (UpdateTask) it.next();
			t.setColorsChanged(colorsChanged);
			t.setTime(now);
		}
		try {
			// invokeAll blocks until every task has finished, so drawing never overlaps updates.
			// On interrupt the frame is still drawn, and the thread stays interrupted.
			executor.invokeAll(updateTasks);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	protected ArrayList getObjectsNamed(String name) {
		// Returns every object with that name; applyLayers and applyButterflies both use it to
		// reach all the butterflies.
		return sceneObjects.findAllByName(name);
	}

	public Point getNearButterflyAt(int i) {
		// A disabled scene reports the zero point instead of querying the effect.
		if (!butterfliesEnabled) return Point.zero();
		return EffectManager.getPoint("butterflies_near", this, i);
	}

	private void updateButterflyVisibility() {
		// Butterflies pause while they are disabled, during sunset glow, and under either night
		// key; otherwise both effects resume.
		if (!butterfliesEnabled || HueCycle.currentKey().equals(ColorKey.SUNSET_GLOW)
				|| HueCycle.currentKey().equals(ColorKey.NIGHT_LIGHT) || HueCycle.currentKey().equals(ColorKey.NIGHT_SKY)) {
			EffectManager.pause("butterflies_far", this);
			EffectManager.pause("butterflies_near", this);
		} else {
			EffectManager.resume("butterflies_far", this);
			EffectManager.resume("butterflies_near", this);
		}
	}

	public int getButterflyFrame() {
		// Picks an index with Rand.index over the near count; returns 0 when butterflies are off.
		if (butterfliesEnabled) return Rand.index(getNearButterflyCount());
		return 0;
	}

	public int getNearButterflyCount() {
		EffectManager nb = EffectManager.find("butterflies_near", this);
		// Returns 0 when the near effect does not exist, either because butterflies are disabled
		// or because applyButterflies has not run yet.
		if (nb != null) return nb.getTaskCount();
		return 0;
	}

	public boolean hasNearButterflies() {
		EffectManager nb = EffectManager.find("butterflies_near", this);
		if (nb != null) return nb.isRunning();
		return false;
	}

	@Override
	public boolean render() {
		// update runs before any object is drawn, so every object renders with this frame's state;
		// null entries and invisible objects are skipped.
		if (isCreated() && sceneObjects.isReady()) {
			update();
			Iterator it = sceneObjects.iterator();
			while (it.hasNext()) {
				SceneObject o = (SceneObject) it.next();
				if (o != null && o.visible) o.render();
			}
			return true;
		}
		return false;
	}

	@Override
	protected boolean removeObject(SceneObject object) {
		if (object == null) return false;
		// The cache entry is dropped even if the list did not hold the object; the task is removed
		// and the object released only when the list removal succeeds.
		boolean r = sceneObjects.remove(object);
		objectsByName.remove(object.getName());
		if (r) {
			updateTasks.removeFor(object);
			object.release();
		}
		return r;
	}

	@Override
	protected boolean isCreated() {
		return sceneObjects != null;
	}

	@Override
	protected void onMatricesChanged(float[] viewMatrix, float[] projMatrix) {
		// The arrays are stored as given, so that objects added later by applyForegroundLeaves or
		// applyButterflies get the same matrices.
		this.viewMatrix = viewMatrix;
		this.projectionMatrix = projMatrix;
		Iterator it = sceneObjects.iterator();
		while (it.hasNext()) {
			SceneObject o = (SceneObject) it.next();
			if (o != null) o.setMatrices(viewMatrix, projMatrix);
		}
	}

	private void applyButterflies(SharedPreferences prefs, boolean forceUpdate) {
		// Cleared first, so that an early return leaves no stale numbering request for
		// applyLayers.
		butterfliesPending = false;
		boolean enabled = prefs.getBoolean("butterflies", true);
		if (season.equals("autumn")) enabled = false;
		if (!forceUpdate && butterfliesEnabled == enabled && appliedButterflyCount == butterflyCount) return;

		// Removal depends on the old enabled flag, so the butterflies and both effects are torn
		// down only if they were built.
		if (butterfliesEnabled) {
			ArrayList<SceneObject> old = getObjectsNamed("Butterfly");
			for (SceneObject obj : old) removeObject(obj);
			EffectManager.dispose("butterflies_far", this);
			EffectManager.dispose("butterflies_near", this);
		}

		// The count is recorded even when butterflies end up disabled, so turning them back on
		// with the same count still rebuilds, because the enabled flag differs.
		appliedButterflyCount = butterflyCount;
		butterfliesEnabled = enabled;
		if (!butterfliesEnabled) return;

		Rect virtualRect;
		if (wide) {
			virtualRect = new Rect(-8.0f, 1.8f, 8.0f, -1.8f);
		} else {
			virtualRect = new Rect(-4.0f, 2.0f, 4.0f, -2.0f);
		}
		// The far set gets the floor of half the count and the near set gets the rest: 5 gives 2
		// far and 3 near, and 1 gives 0 far and 1 near.
		int maxFar = appliedButterflyCount / 2;
		int maxNear = appliedButterflyCount - maxFar;

		EffectManager.create("butterflies_far", this, virtualRect, maxFar, 0.008f);
		EffectManager.create("butterflies_near", this, virtualRect, maxNear, 0.008f);

		for (int i = 0; i < maxFar; i++) {
			// Each group takes a 1-based index and the name of its effect; the far set passes
			// -11.0 and the near set passes -4.7.
			ButterflyGroup b = new ButterflyGroup(getScene(), this, getHueColorProgram(getScene().getContext()), wide, i + 1, -11.0f, "butterflies_far");
			b.setMatrices(viewMatrix, projectionMatrix);
			addObject(b);
		}
		for (int i = 0; i < maxNear; i++) {
			ButterflyGroup b = new ButterflyGroup(getScene(), this, getHueColorProgram(getScene().getContext()), wide, i + 1, -4.7f, "butterflies_near");
			b.setMatrices(viewMatrix, projectionMatrix);
			addObject(b);
		}
		// applyLayers reads this flag later in the same applyPreferences call and gives each new
		// butterfly its asset number.
		butterfliesPending = true;
	}

	public void refreshObjects() {
		// The sort holds the lock on the list object itself.
		synchronized (sceneObjects) {
			sceneObjects.sortObjects();
		}
	}

	public void resumeLion() {
		// Both lion sound calls do nothing until create has built the lion.
		if (lion != null) lion.resumeSound();
	}

	public void pauseLion() {
		if (lion != null) lion.suspendSound();
	}
}
