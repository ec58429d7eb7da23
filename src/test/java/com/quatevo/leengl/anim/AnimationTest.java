/*
 * Unit tests for the animation classes and drift groups, run under Robolectric, whose clock the
 * drift test advances by hand. Each animation test calls update with the current and the previous
 * frame time, then checks the returned finish flag and the value.
 */
package com.quatevo.leengl.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.quatevo.leengl.geom.Point;
import com.quatevo.wallpaper.lion.lite.LionScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AnimationTest {

	@Test
	public void rotationWaitsForItsStartThenTurnsToTheTargetWithoutPassingIt() {
		RotationAnimation ear = new RotationAnimation(0f, 0.15f);
		ear.setTo(-6f);
		// Set directly so that the first update, at 900, falls before the start and leaves the
		// value at 0.
		ear.startTime = 1000;
		assertFalse(ear.update(900, 884));
		assertEquals(0f, ear.value, 0f);
		assertFalse(ear.update(1016, 1000));
		// 16 ms at 0.15 a millisecond moves the value 2.4 toward -6.
		assertEquals(-2.4f, ear.value, 0.0001f);
		// Another 32 ms would reach -7.2, so the value stops at the target and update reports that
		// it is done.
		assertTrue(ear.update(1048, 1016));
		assertEquals(-6f, ear.value, 0f);
	}

	@Test
	public void scaleWithReverseBreathesOutAndBackForever() {
		ScaleAnimation torso = new ScaleAnimation(0.001f);
		torso.setTo(1.012f);
		torso.setReverse(true);
		// A repeat count of -1 has no end, so every update in the loop must return false.
		torso.setRepeatCount(-1);
		float max = 1f;
		float min = 2f;
		for (long t = 16; t < 1000; t += 16) {
			assertFalse(torso.update(t, t - 16));
			max = Math.max(max, torso.value);
			min = Math.min(min, torso.value);
		}
		// One 16 ms step covers 0.016, more than the 0.012 span, so both ends are expected to be
		// reached exactly.
		assertEquals(1.012f, max, 0f);
		assertEquals(1f, min, 0f);
	}

	@Test
	public void scaleWithoutReverseStaysAtItsTarget() {
		ScaleAnimation pupil = new ScaleAnimation(0.003f);
		pupil.setTo(0.5f);
		assertFalse(pupil.update(16, 0));
		for (long t = 32; t < 400; t += 16) pupil.update(t, t - 16);
		assertTrue(pupil.update(416, 400));
		assertEquals(0.5f, pupil.value, 0f);
	}

	@Test
	public void driftersMoveBackAndForthWithinTheirRanges() {
		LionScene scene = new LionScene();
		FrameClock.tick();
		DriftGroup clouds = DriftGroup.create("clouds", scene, 2, 130f, -65f, 20f, 40f, 0.004f);
		clouds.setRange(0, -65f, 43.3f);
		clouds.setRange(1, -65f, 86.7f);
		float y = DriftGroup.getPosition("clouds", scene, 0).y;
		float min = Float.MAX_VALUE;
		float max = -Float.MAX_VALUE;
		for (int frame = 0; frame < 3000; frame++) {
			// Each frame first advances the shadow clock 50 ms, then ticks FrameClock, then
			// updates the group; 3000 frames make 150 s.
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			FrameClock.tick();
			DriftGroup.update("clouds", scene);
			Point p = DriftGroup.getPosition("clouds", scene, 0);
			assertTrue(p.x >= -65f && p.x <= 43.3f);
			assertTrue(DriftGroup.getPosition("clouds", scene, 1).x <= 86.7f);
			assertEquals(y, p.y, 0f);
			min = Math.min(min, p.x);
			max = Math.max(max, p.x);
		}
		// 150 s at 0.004 a millisecond covers the 108 wide range several times.
		assertEquals(-65f, min, 0f);
		assertEquals(43.3f, max, 0f);
		DriftGroup.releaseAll(scene);
		// After releaseAll the group is gone, and a lookup gives the zero point.
		assertEquals(Point.zero(), DriftGroup.getPosition("clouds", scene, 0));
		assertTrue(SystemClock.uptimeMillis() > 150000);
	}
}
