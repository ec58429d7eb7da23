/*
 * Integration tests that build the wallpaper through WallpaperHost on a simulated surface and play
 * frames. They then inspect private state by reflection: scene objects, drift groups, the lion's
 * parts and animations, the rumble player and effects. Settings are changed through the default
 * shared preferences, and several tests check that a change takes effect on the next frame. Some
 * tests drive the state machine or the lion's callbacks directly instead of playing frames.
 */
package com.quatevo.wallpaper.lion.lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.quatevo.leengl.anim.DriftGroup;
import com.quatevo.leengl.anim.FrameClock;
import com.quatevo.leengl.anim.RotationAnimation;
import com.quatevo.leengl.anim.ScaleAnimation;
import com.quatevo.leengl.geom.Point;
import com.quatevo.leengl.geom.Rect;
import com.quatevo.leengl.wallpaper.SceneObject;
import com.quatevo.leengl.wallpaper.SceneObjectList;
import com.quatevo.wallpaper.lion.lite.effect.BezierPath;
import com.quatevo.wallpaper.lion.lite.effect.EffectManager;
import com.quatevo.wallpaper.lion.lite.effect.Oscillator;
import com.quatevo.wallpaper.lion.lite.motion.WallpaperStateMachine;
import com.quatevo.wallpaper.lion.lite.scene.LionCharacter;
import com.quatevo.wallpaper.lion.lite.scene.Mood;
import com.quatevo.wallpaper.lion.lite.scene.MovingGrass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * The wallpaper's jobs, run through the service as the system starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class LionWallpaperServiceTest {

	/**
	 * The wallpaper reads these preferences; writing them with commit makes a change visible to
	 * the next frame.
	 */
	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static SceneObjectList objects(WallpaperHost host) {
		// The scene's object list is private, so it is read by reflection.
		return ReflectionHelpers.getField(host.scene, "sceneObjects");
	}

	/**
	 * Names come in list order, which after a sort is drawing order from back to front.
	 */
	private static ArrayList<String> names(WallpaperHost host) {
		ArrayList<String> names = new ArrayList<String>();
		for (SceneObject o : objects(host)) names.add(o.getName());
		return names;
	}

	private static MediaPlayer rumble(WallpaperHost host) {
		return ReflectionHelpers.getField(host.lion(), "mediaPlayer");
	}

	/** Plays frames a second at a time until the lion's machine is in the given state. */
	private static void untilState(WallpaperHost host, Object state) {
		// Gives up after 600 simulated seconds, and the assert then fails showing the state
		// actually reached; states are compared by identity.
		for (int s = 0; s < 600 && host.lion().getStateMachine().getCurrent() != state; s++) host.frames(1000);
		assertEquals(state, host.lion().getStateMachine().getCurrent());
	}

	@Test
	public void startsAndDrawsEveryObject() {
		WallpaperHost host = new WallpaperHost().surface(720, 1280).frames(500);
		ArrayList<String> names = names(host);
		String[] expected = {"Sky", "Sun", "LargeCloud1", "LargeCloud2", "SmallCloud1", "SmallCloud2",
				"SmallCloud3", "MiddleBackground", "Foreground", "ForegroundLeaves1", "ForegroundLeaves2",
				"Lion", "Paws", "butterflies_farButterfly1", "butterflies_nearButterfly1"};
		for (String name : expected) assertTrue(name, names.contains(name));
		// There are 18 objects against 15 listed names: each listed name is checked for presence,
		// and only the total covers the rest.
		assertEquals(18, names.size());
		// Back to front: the sky first, the near butterflies last.
		assertEquals("Sky", names.get(0));
		// The paws are drawn after the lion, so they appear over it.
		assertTrue(names.indexOf("Lion") < names.indexOf("Paws"));
		assertTrue(objects(host).isReady());
		// Playing frames ticks FrameClock to the Robolectric uptime.
		assertEquals(SystemClock.uptimeMillis(), FrameClock.now());
	}

	@Test
	public void cloudsDriftWithinTheirRanges() {
		WallpaperHost host = new WallpaperHost().surface(720, 1280);
		// Read before any frame, so any later difference proves the group moves.
		Point before = DriftGroup.getPosition("large_clouds", host.scene, 0);
		boolean moved = false;
		for (int s = 0; s < 60; s++) {
			host.frames(1000);
			Point large = DriftGroup.getPosition("large_clouds", host.scene, 0);
			Point small = DriftGroup.getPosition("small_clouds", host.scene, 2);
			moved |= !large.equals(before);
			// Large clouds stay within -70..70 by 0..20, and small ones within -65..130 by 20..40.
			assertTrue(large.x >= -70f && large.x <= 70f && large.y >= 0f && large.y <= 20f);
			assertTrue(small.x >= -65f && small.x <= 130f && small.y >= 20f && small.y <= 40f);
		}
		assertTrue(moved);
		// Every large cloud's range starts at the group's left edge.
		Hashtable groups = (Hashtable) ReflectionHelpers.<Hashtable>getStaticField(DriftGroup.class, "groupsByScene").get(host.scene.hashCode());
		float[] mins = ReflectionHelpers.getField(groups.get("large_clouds"), "mins");
		// There are three large clouds, all with left edge -70.
		assertArrayEquals(new float[]{-70f, -70f, -70f}, mins, 0f);
	}

	@Test
	public void movingGrassSways() {
		WallpaperHost host = new WallpaperHost().surface(720, 1280);
		// Sway state is private, so the swayer for sprite "1" is read by reflection.
		Hashtable swayers = ReflectionHelpers.getField(host.scene.findObject("ForegroundLeaves2"), "swayers");
		Oscillator swayer = (Oscillator) swayers.get("1");
		float first = swayer.getValue();
		float min = first;
		float max = first;
		for (int s = 0; s < 20; s++) {
			host.frames(1000);
			min = Math.min(min, swayer.getValue());
			max = Math.max(max, swayer.getValue());
		}
		// Bounds of -0.9..0.9, give or take a third, times the display density.
		float scale = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
		assertTrue(min < 0f && max > 0f);
		// For example, at density 2 the accepted range is -2.4 to 2.4.
		assertTrue(min >= -1.2f * scale && max <= 1.2f * scale);
		// Each frame turns the grass sprite by its swayer's angle.
		float[] rotation = ReflectionHelpers.getField(((MovingGrass) host.scene.findObject("ForegroundLeaves2")).getChild("1"), "rotation");
		// rotation holds pivot x, pivot y and angle, so index 2 is the angle set through
		// setRotation.
		assertEquals(swayer.getValue(), rotation[2], 0f);
	}

	@Test
	public void butterfliesFly() {
		WallpaperHost host = new WallpaperHost().surface(720, 1280).frames(100);
		// Two far and three near tasks make five in all, matching the five butterfly textures
		// loaded out of the eight variants.
		assertEquals(2, EffectManager.find("butterflies_far", host.scene).getTaskCount());
		assertEquals(3, EffectManager.find("butterflies_near", host.scene).getTaskCount());
		Map textures = ReflectionHelpers.getField(host.view, "textures");
		int variants = 0;
		for (int n = 1; n <= 8; n++) if (textures.containsKey("Butterflies/butterfly" + n + "_left.pkm")) variants++;
		assertEquals(5, variants);
		Point before = new Point(host.scene.getNearButterflyAt(0));
		host.frames(2000);
		Point after = host.scene.getNearButterflyAt(0);
		assertNotEquals(before, after);
		// The first near butterfly stays within a box 8 wide and 4 high around the origin.
		assertTrue(after.x >= -4f && after.x <= 4f && after.y >= -2f && after.y <= 2f);
	}

	@Test
	public void lionIdlesBlinksBreathesTurnsAndWatchesButterflies() {
		// Set before the host is built, so the scene starts with eight butterflies.
		prefs().edit().putInt("butterflies_count", 8).commit();
		WallpaperHost host = new WallpaperHost().surface(720, 1280);
		LionCharacter lion = host.lion();
		boolean blinked = false, breathed = false, turned = false, watched = false;
		Point wanderStart = new Point(lion.getLookPath().getCurrent());
		boolean wandered = false;
		// Stops as soon as all five behaviours have been seen; the frame cap only ends a failing
		// run.
		for (int f = 0; f < 300 * 60 && !(blinked && breathed && turned && watched && wandered); f++) {
			host.frames(WallpaperHost.FRAME_MS);
			blinked |= ReflectionHelpers.<Boolean>getField(lion.getPart("closed_eyes"), "visible");
			// Breathing and head turns are checked only while the mood is Active.
			if (ReflectionHelpers.getField(lion, "state") == Mood.Active) {
				Hashtable scales = ReflectionHelpers.getField(lion, "scaleFilters");
				breathed |= ((ScaleAnimation) scales.get("torso")).value > 1.005f;
				Hashtable motions = ReflectionHelpers.getField(lion, "activeMotions");
				turned |= ((RotationAnimation) motions.get("head")).value != 0f;
			}
			BezierPath path = lion.getLookPath();
			int pending = ReflectionHelpers.getField(lion, "watchedButterfly");
			// A value of -1 means no butterfly is being watched; otherwise, while the look path
			// runs, its current point must sit on that butterfly.
			if (path.isRunning() && pending != -1) {
				assertEquals(host.scene.getNearButterflyAt(pending), path.getCurrent());
				watched = true;
			}
			// Wandering counts only once the path has stopped at a point other than its start.
			wandered |= !path.isRunning() && !path.getCurrent().equals(wanderStart);
		}
		assertTrue(blinked);
		assertTrue(breathed);
		assertTrue(turned);
		assertTrue(watched);
		assertTrue(wandered);
	}

	@Test
	public void lionCrouchesAngryWithTheRumbleAndRisesAwake() {
		WallpaperHost host = new WallpaperHost().surface(720, 1280);
		WallpaperStateMachine machine = host.lion().getStateMachine();
		untilState(host, machine.getShortPauseState());
		// Crouched in the short pause, the lion sits at y -2.4, angry, with the rumble playing.
		assertEquals(-2.4f, machine.getMotion().y, 0.0001f);
		assertEquals(Mood.Angry, ReflectionHelpers.getField(host.lion(), "state"));
		assertTrue(rumble(host).isPlaying());
		host.frames(1000);
		Hashtable scales = ReflectionHelpers.getField(host.lion(), "scaleFilters");
		// One second later the pupils have shrunk to half their size.
		assertEquals(0.5f, ((ScaleAnimation) scales.get("pupil_left")).value, 0.0001f);
		untilState(host, machine.getRotateState());
		// Back in the rotate state, the lion is up at y -0.4, in the Active mood, and the rumble
		// has stopped.
		assertEquals(-0.4f, machine.getMotion().y, 0.0001f);
		assertEquals(Mood.Active, ReflectionHelpers.getField(host.lion(), "state"));
		assertFalse(rumble(host).isPlaying());
	}

	@Test
	public void touchMakesTheLionLookAtTheTouchedPoint() {
		WallpaperHost host = new WallpaperHost().surface(720, 1280).frames(100);
		// Pixel (0, 0) is the top-left corner of the surface.
		host.engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0));
		host.frames(1000);
		BezierPath path = host.lion().getLookPath();
		// After one second the look path has stopped at the touched point.
		assertTrue(path.isStopped());
		// The top-left pixel lies on the lion's plane 5 away, under an 80 degree view.
		float halfHeight = (float) (5 * Math.tan(Math.toRadians(40)));
		assertEquals(-halfHeight * 720 / 1280, path.getCurrent().x, 0.001f);
		assertEquals(halfHeight, path.getCurrent().y, 0.001f);
	}

	@Test
	public void settingsApplyOnTheNextFrame() {
		WallpaperHost host = new WallpaperHost().surface(720, 1280).frames(100);
		LionCharacter lion = host.lion();
		Map textures = ReflectionHelpers.getField(host.view, "textures");
		int[] irisTextures = ReflectionHelpers.getField(lion.getPart("iris_left"), "textures");
		// The iris sprite's first texture slot holds the id that the view's texture table stores
		// for that file.
		assertEquals(textures.get("Lion/Iris/iris_blue.pkm"), irisTextures[0]);
		prefs().edit().putString("eye_color", "iris_amber").commit();
		// One frame is enough for each settings change to apply.
		host.frames(WallpaperHost.FRAME_MS);
		assertEquals(textures.get("Lion/Iris/iris_amber.pkm"), irisTextures[0]);

		prefs().edit().putBoolean("butterflies", false).commit();
		host.frames(WallpaperHost.FRAME_MS);
		assertFalse(names(host).toString().contains("Butterfly"));
		assertNull(EffectManager.find("butterflies_near", host.scene));
		prefs().edit().putBoolean("butterflies", true).putInt("butterflies_count", 8).commit();
		host.frames(WallpaperHost.FRAME_MS);
		// With eight butterflies, the far and near effects get four tasks each.
		assertEquals(4, EffectManager.find("butterflies_far", host.scene).getTaskCount());
		assertEquals(4, EffectManager.find("butterflies_near", host.scene).getTaskCount());
		assertEquals(8, host.scene.getObjectsNamed("Butterfly").size());

		prefs().edit().putBoolean("foreground_leaves", false).commit();
		host.frames(WallpaperHost.FRAME_MS);
		assertNull(host.scene.findObject("ForegroundLeaves1"));
		assertNull(host.scene.findObject("ForegroundLeaves2"));
		prefs().edit().putBoolean("foreground_leaves", true).commit();
		host.frames(WallpaperHost.FRAME_MS);
		assertNotNull(host.scene.findObject("ForegroundLeaves1"));
		assertNotNull(host.scene.findObject("ForegroundLeaves2"));

		prefs().edit().putBoolean("sound", false).commit();
		host.frames(WallpaperHost.FRAME_MS);
		WallpaperStateMachine machine = lion.getStateMachine();
		// This is the call that starts the rumble in the visibility test; with sound off, the
		// player must stay silent.
		lion.onStateExited(machine.getSlowDropState(), machine.getShortPauseState());
		assertFalse(rumble(host).isPlaying());

		// A new sleep mode enters the idle state again, which restarts its timers.
		host.frames(20000);
		long changedAt = machine.getTime();
		prefs().edit().putString("sleep_mode", "always").commit();
		host.frames(WallpaperHost.FRAME_MS);
		assertEquals(machine.getRotateState(), machine.getCurrent());
		// The rotate state's swap time equals the machine time read just before the change.
		assertEquals(changedAt, (long) ReflectionHelpers.getField(machine.getRotateState(), "lastSwapTime"));
	}

	@Test
	public void hiddenTheRumblePausesAndVisibleItResumes() {
		WallpaperHost host = new WallpaperHost().surface(720, 1280).frames(100);
		WallpaperStateMachine machine = host.lion().getStateMachine();
		// Leaving the slow drop for the short pause starts the rumble directly, without waiting
		// for any frames.
		host.lion().onStateExited(machine.getSlowDropState(), machine.getShortPauseState());
		assertTrue(rumble(host).isPlaying());
		host.engine.onVisibilityChanged(false);
		assertFalse(rumble(host).isPlaying());
		host.engine.onVisibilityChanged(true);
		assertTrue(rumble(host).isPlaying());
	}

	@Test
	public void wideSurfaceBuildsTheWideScene() {
		// A landscape surface switches the scene to the wide layout's sizes and positions.
		WallpaperHost host = new WallpaperHost().surface(1920, 1080).frames(100);
		assertEquals(4.87f, (Float) host.lion().getPart("torso").getSize().first, 0.0001f);
		assertEquals(21f, host.lion().getLookPath().getArea().width(), 0.0001f);
		Rect butterflyArea = ReflectionHelpers.getField(EffectManager.find("butterflies_near", host.scene), "bounds");
		assertEquals(16f, butterflyArea.width(), 0.0001f);
		assertEquals(0.75f, host.lion().getStateMachine().getMotion().y, 0.0001f);
	}

	@Test
	public void pawsHideWhileTheLionIsDownUntilItIsAwakeAgain() {
		WallpaperHost host = new WallpaperHost().surface(720, 1280).frames(100);
		// The paws are updated by hand here, because the machine is ticked directly rather than
		// through frames.
		SceneObject paws = host.scene.findObject("Paws");
		WallpaperStateMachine machine = host.lion().getStateMachine();
		// Bounces are off in the wallpaper's own settings: allow them to send the lion down.
		machine.configure(false, false, "often", false, true);
		long time = machine.getTime();
		// Steps machine time 100 ms at a time, for up to six hours, until a bounce starts.
		for (long t = 0; t < 6 * 3600000 && machine.getCurrent() != machine.getBounceState(); t += 100) {
			machine.tick(time += 100);
			paws.update(time, false);
			// Whenever the machine is in its rotate state, the paws must be visible.
			assertTrue(paws.visible || machine.getCurrent() != machine.getRotateState());
		}
		assertTrue(paws.visible);
		while (machine.getCurrent() != machine.getShortPauseState()) machine.tick(time += 100);
		paws.update(time, false);
		assertFalse(paws.visible);
		while (machine.getCurrent() != machine.getRotateState()) machine.tick(time += 100);
		paws.update(time, false);
		assertTrue(paws.visible);
	}

	@Test
	public void settingsScreenShowsEverySettingAndStoresTheCountAsInt() {
		// setup runs the activity through its lifecycle, so the preferences screen exists.
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		String[] keys = {"sound", "foreground_leaves", "butterflies", "butterflies_count", "eye_color",
				"sleep_mode", "all_night"};
		for (String key : keys) assertNotNull(key, activity.findPreference(key));
		((ListPreference) activity.findPreference("butterflies_count")).setValue("7");
		// getInt throws ClassCastException on a stored string, so this check passes only if the
		// list value is saved as an int.
		assertEquals(7, prefs().getInt("butterflies_count", 5));
		assertEquals("7", ((ListPreference) activity.findPreference("butterflies_count")).getValue());
	}

	@Test
	public void destroyingTheEngineReleasesTheScene() {
		WallpaperHost host = new WallpaperHost().surface(720, 1280).frames(100);
		host.engine.onDestroy();
		assertTrue(objects(host).isEmpty());
		assertNull(EffectManager.find("butterflies_near", host.scene));
		assertEquals(Point.zero(), DriftGroup.getPosition("large_clouds", host.scene, 0));
		assertNull(ReflectionHelpers.getField(host.lion().getStateMachine(), "listeners"));
		// A new surface after the end builds and draws the scene again.
		host.surface(720, 1280).frames(100);
		// The rebuilt scene has the same 18 objects as a fresh start.
		assertEquals(18, objects(host).size());
	}
}
